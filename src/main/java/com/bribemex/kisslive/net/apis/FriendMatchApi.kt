/*
 * Wraps the friend-match and ring endpoints as RxJava calls. Each public method builds a request
 * object, copies its arguments into that object's options and creates a FriendMatchService proxy
 * from getDefaultRetrofit(). It then returns the proxy's Observable composed with
 * RxSchedulersHelper.threadOnIOMain(). Boolean arguments are sent as strings, "1" for true and "2"
 * for false.
 */
package com.bribemex.kisslive.net.apis

import com.bribemex.kisslive.net.bean.req.ReqFriendMatchList
import com.bribemex.kisslive.net.bean.req.ReqFriendMatchReply
import com.bribemex.kisslive.net.bean.req.ReqRingReply
import com.bribemex.kisslive.net.bean.req.ReqRingSetting
import com.bribemex.kisslive.net.bean.req.ReqRingTest
import com.bribemex.kisslive.net.bean.resp.RespFriendMatchList
import com.bribemex.kisslive.net.bean.resp.RespFriendMatchReply
import com.bribemex.kisslive.net.okhttp.RxSchedulersHelper

import io.reactivex.Observable

import retrofit2.http.Body
import retrofit2.http.POST

object FriendMatchApi : BaseApi() {

    /**
     * Retrofit maps each annotated method to a POST on its path and sends the request object as
     * the body; the three ring endpoints are declared as Observable<Any>, so callers get no typed
     * result from them.
     */
    interface FriendMatchService {

        @POST("/api/match/thumbList")
        fun getFriendMatchList(@Body body: ReqFriendMatchList): Observable<RespFriendMatchList>

        @POST("/api/match/thumbLike")
        fun replyFriendMatch(@Body body: ReqFriendMatchReply): Observable<RespFriendMatchReply>

        @POST("/api/ring/reply")
        fun ringReply(@Body body: ReqRingReply): Observable<Any>

        @POST("/api/ring/setting")
        fun ringSetting(@Body body: ReqRingSetting): Observable<Any>

        @POST("/api/ring/test")
        fun ringTest(@Body body: ReqRingTest): Observable<Any>

    }


    /**
     * The arguments come in the order rows then rowStart, which is the reverse of
     * MedalApi.medalRanking. Neither value is checked here, and sex may be null; it is stored as
     * given.
     */
    fun getFriendMatchList(rows: Int, rowStart: Int, timeStamp: Long, sex: String?): Observable<RespFriendMatchList> {
        val request = ReqFriendMatchList()
        request.options.rows = rows
        request.options.rowStart = rowStart
        request.options.timestamp = timeStamp
        request.options.sex = sex
        // A new service proxy is created on every call instead of being kept in a field.
        return getDefaultRetrofit().create(FriendMatchService::class.java)
            .getFriendMatchList(request)
            .compose(RxSchedulersHelper.threadOnIOMain())
    }

    /**
     * 点赞回复
     */
    fun replayFriendMatch(userId: String, like: Boolean): Observable<RespFriendMatchReply> {
        val request = ReqFriendMatchReply()
        request.options.userId = userId
        // Turns the flag into the string the body carries, for example like = true gives "1" and
        // like = false gives "2"; no third value can be produced.
        request.options.isLike = if (like) "1" else "2"
        return getDefaultRetrofit().create(FriendMatchService::class.java)
            .replyFriendMatch(request)
            .compose(RxSchedulersHelper.threadOnIOMain())
    }

    /**
     * 响铃应答
     */
    fun ringReply(userId: String, replyType: Boolean): Observable<Any> {
        val request = ReqRingReply()
        request.options.ringUserId = userId
        // Follows the same mapping as the like flag, so replyType = false is sent as "2".
        request.options.replyType = if (replyType) "1" else "2"
        return getDefaultRetrofit().create(FriendMatchService::class.java)
            .ringReply(request)
            .compose(RxSchedulersHelper.threadOnIOMain())
    }

    /**
     * 响铃设置
     */
    fun ringSetting(toggle: Boolean): Observable<Any> {
        val request = ReqRingSetting()
        // Switching the ring setting off sends isToggle = "2", not "0".
        request.options.isToggle = if (toggle) "1" else "2"
        return getDefaultRetrofit().create(FriendMatchService::class.java)
            .ringSetting(request)
            .compose(RxSchedulersHelper.threadOnIOMain())
    }

    /**
     * 响铃测试
     */
    fun ringTest(userId: String): Observable<Any> {
        val request = ReqRingTest()
        request.options.testUserId = userId
        return getDefaultRetrofit().create(FriendMatchService::class.java)
            .ringTest(request)
            .compose(RxSchedulersHelper.threadOnIOMain())
    }

}
