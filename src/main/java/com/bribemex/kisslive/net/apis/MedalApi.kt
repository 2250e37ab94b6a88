/*
 * Wraps the medal endpoints for listing the user's own medals, listing another user's medals, the
 * ranking, and removing, replacing or wearing a medal. Each method builds its body, creates a
 * MedalService proxy from getDefaultRetrofit() and returns the Observable composed with
 * RxSchedulersHelper.threadOnIOMain(). The list calls use the shared BaseReqEntity, ReqUserId and
 * BasePageReqEntity types. The three change calls build ReqMedal directly from their arguments.
 */
package com.bribemex.kisslive.net.apis

import com.bribemex.kisslive.net.bean.req.BasePageReqEntity
import com.bribemex.kisslive.net.bean.req.BaseReqEntity
import com.bribemex.kisslive.net.bean.req.ReqMedal
import com.bribemex.kisslive.net.bean.req.ReqUserId
import com.bribemex.kisslive.net.bean.resp.RespMedalRanking
import com.bribemex.kisslive.net.bean.resp.RespMyMedalList
import com.bribemex.kisslive.net.bean.resp.RespOtherMedalList
import com.bribemex.kisslive.net.okhttp.RxSchedulersHelper

import io.reactivex.Observable

import retrofit2.http.Body
import retrofit2.http.POST

object MedalApi : BaseApi() {

    /**
     * The remove, replace and wear endpoints all take a ReqMedal body and are typed
     * Observable<Any>, so success is seen only through the Observable's completion or error.
     */
    interface MedalService {
        @POST("/api/medal/selfMedalList")
        fun getMyMedalList(@Body body: BaseReqEntity): Observable<RespMyMedalList>

        @POST("/api/medal/otherMedalList")
        fun getOtherMedalList(@Body body: ReqUserId): Observable<RespOtherMedalList>

        @POST("/api/medal/medalRanking")
        fun medalRanking(@Body body: BasePageReqEntity): Observable<RespMedalRanking>

        @POST("/api/medal/removeMedal")
        fun removeMedal(@Body body: ReqMedal): Observable<Any>

        @POST("/api/medal/replaceMedal")
        fun replaceMedal(@Body body: ReqMedal): Observable<Any>

        @POST("/api/medal/useMedal")
        fun wearMedal(@Body body: ReqMedal): Observable<Any>
    }

    /**
     * 获取我的勋章列表
     */
    fun getMyMedalList(): Observable<RespMyMedalList> {
        // Asks for the user's own list with a bare BaseReqEntity; no user id is added here, unlike
        // getOtherMedalList.
        return getDefaultRetrofit().create(MedalService::class.java)
            .getMyMedalList(BaseReqEntity())
            .compose(RxSchedulersHelper.threadOnIOMain())
    }

    /**
     * 获取他人勋章列表
     */
    fun getOtherMedalList(userId: String): Observable<RespOtherMedalList> {
        // The target user is given only through options.userId on a ReqUserId request.
        val request = ReqUserId()
        request.options.userId = userId
        return getDefaultRetrofit().create(MedalService::class.java)
            .getOtherMedalList(request)
            .compose(RxSchedulersHelper.threadOnIOMain())
    }

    /**
     * 勋章排行榜
     */
    fun medalRanking(rowStart: Int, rows: Int): Observable<RespMedalRanking> {
        // The arguments come in the order rowStart then rows, the reverse of
        // FriendMatchApi.getFriendMatchList. For example, medalRanking(0, 20) sets rowStart = 0
        // and rows = 20, so swapped arguments would silently change the page.
        val request = BasePageReqEntity()
        request.options.rowStart = rowStart
        request.options.rows = rows
        return getDefaultRetrofit().create(MedalService::class.java)
            .medalRanking(request)
            .compose(RxSchedulersHelper.threadOnIOMain())
    }

    /**
     * 移除勋章
     */
    fun medalRemove(medalId: String): Observable<Any> {
        // ReqMedal is built from medalId alone, while the replace and wear calls also pass a
        // position.
        return getDefaultRetrofit().create(MedalService::class.java)
            .removeMedal(ReqMedal(medalId))
            .compose(RxSchedulersHelper.threadOnIOMain())
    }

    /**
     * 替换勋章
     */
    fun medalReplace(medalId: String, position: Int, oldMedalId: String): Observable<Any> {
        // The arguments go to ReqMedal in the order new medalId, position, oldMedalId, so the two
        // id strings must not be swapped. The compiler cannot catch that because both are String.
        return getDefaultRetrofit().create(MedalService::class.java)
            .replaceMedal(ReqMedal(medalId, position, oldMedalId))
            .compose(RxSchedulersHelper.threadOnIOMain())
    }

    /**
     * 佩戴勋章
     */
    fun medalWear(medalId: String, position: Int): Observable<Any> {
        // Wearing passes medalId and position but no old medal id; that is the only difference
        // from the replace body.
        return getDefaultRetrofit().create(MedalService::class.java)
            .wearMedal(ReqMedal(medalId, position))
            .compose(RxSchedulersHelper.threadOnIOMain())
    }

}
