/*
 * Wraps three relation POST endpoints as RxJava Observables. Each public method builds a request
 * entity, fills its options inside apply, sends it through a RelationService proxy created from
 * getDefaultRetrofit, and composes RxSchedulersHelper.threadOnIOMain onto the result. The object
 * holds no state of its own, so the calls can come in any order. With Retrofit's Rx adapter,
 * nothing is sent until a caller subscribes.
 */
package com.bribemex.kisslive.net.apis

import com.bribemex.kisslive.net.bean.req.ReqRelationBuyEntity
import com.bribemex.kisslive.net.bean.req.ReqRelationInvite
import com.bribemex.kisslive.net.bean.req.ReqRoomConnectRelationInfo
import com.bribemex.kisslive.net.bean.resp.BaseResponseEntity
import com.bribemex.kisslive.net.bean.resp.RespRoomConnectRelationInfoEntity
import com.bribemex.kisslive.net.bean.resp.RespSendRelationInviteEntity
import com.bribemex.kisslive.net.okhttp.RxSchedulersHelper
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.POST

object RelationApi : BaseApi() {
    interface RelationService {
        @POST("/api/user/userRelationBuy")
        fun sendRelationInvite(@Body reqRelationBuyEntity: ReqRelationBuyEntity?): Observable<RespSendRelationInviteEntity>
        @POST("/api/user/progressRelationInvite")
        fun operateRelationInvite(@Body reqRelationInvite: ReqRelationInvite?): Observable<BaseResponseEntity>
        @POST("/api/user/chatRoomRelationInfo")
        fun roomConnectRelationInfo(@Body reqRelationInvite: ReqRoomConnectRelationInfo?): Observable<RespRoomConnectRelationInfoEntity>
    }

    /**
     * A new service proxy is created on every call. Both ids are copied into options in argument
     * order.
     */
    fun roomConnectRelationInfo(userIdA: String, userIdB: String): Observable<RespRoomConnectRelationInfoEntity> {
        return getDefaultRetrofit().create(RelationService::class.java).roomConnectRelationInfo(ReqRoomConnectRelationInfo().apply {
            options.userIdA = userIdA
            options.userIdB = userIdB
        }).compose(RxSchedulersHelper.threadOnIOMain())
    }

    fun operateRelationInvite(inviteId: String, isAccept: String): Observable<BaseResponseEntity> {
        return getDefaultRetrofit().create(RelationService::class.java).operateRelationInvite(ReqRelationInvite().apply {
            // isAccept is sent as the caller's String with no check here, so the caller must pass
            // a value the server accepts.
            options.inviteId = inviteId
            options.isAccept = isAccept
        }).compose(RxSchedulersHelper.threadOnIOMain())
    }

    fun sendRelationInvite(priceId: String, targetUserId: String): Observable<RespSendRelationInviteEntity> {
        return getDefaultRetrofit().create(RelationService::class.java).sendRelationInvite(ReqRelationBuyEntity().apply {
            options.priceId = priceId
            options.targetUserId = targetUserId
        }).compose(RxSchedulersHelper.threadOnIOMain())
    }
}
