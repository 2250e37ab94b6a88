/*
 * Builds and sends the warm-up activity requests under /api/activityRoom. Each public method
 * copies its arguments into the options of a request entity, creates a WarmUpActivityService proxy
 * from getDefaultRetrofit() and returns that call composed with
 * RxSchedulersHelper.threadOnIOMain(). Several methods check their inputs first. They return null
 * instead of an Observable when a required id is null or blank or a paging value is null, so
 * callers must treat null as no request made. No state is kept between calls, so they can be made
 * in any order.
 */
package com.bribemex.kisslive.net.apis

import com.bribemex.kisslive.net.bean.req.BaseReqEntity
import com.bribemex.kisslive.net.bean.req.ReqWarmUpCancelEntity
import com.bribemex.kisslive.net.bean.req.ReqWarmUpChatRoomEntity
import com.bribemex.kisslive.net.bean.req.ReqWarmUpDetailsEntity
import com.bribemex.kisslive.net.bean.req.ReqWarmUpListEntity
import com.bribemex.kisslive.net.bean.req.ReqWarmUpRanking
import com.bribemex.kisslive.net.bean.req.ReqWarmUpSubscriptionEntity
import com.bribemex.kisslive.net.bean.req.ReqWarmUpUploadEntity
import com.bribemex.kisslive.net.bean.resp.BaseResponseEntity
import com.bribemex.kisslive.net.bean.resp.RespUpLoadConfig
import com.bribemex.kisslive.net.bean.resp.RespWarmUpChatRoom
import com.bribemex.kisslive.net.bean.resp.RespWarmUpDetails
import com.bribemex.kisslive.net.bean.resp.RespWarmUpList
import com.bribemex.kisslive.net.bean.resp.RespWarmUpRanking
import com.bribemex.kisslive.net.okhttp.RxSchedulersHelper
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.POST

object WarmUpActivityApi : BaseApi() {

    /**
     * A null or blank activityId, e.g. "  ", returns null before any request is built; otherwise
     * the id is posted to /api/activityRoom/cancel.
     */
    fun cancelWarmUp(
        activityId: String?
    ): Observable<BaseResponseEntity>? {
        if (activityId.isNullOrBlank()) return null
        val reqEntity = ReqWarmUpCancelEntity().apply {
            options.activityId = activityId
        }
        // The service methods are declared to return a nullable Observable, so compose is reached
        // through ?. and a null from the proxy comes back as null; every wrapper below follows the
        // same pattern.
        return getDefaultRetrofit().create(WarmUpActivityService::class.java)
            .cancelWarmUp(reqEntity)?.compose(RxSchedulersHelper.threadOnIOMain())
    }

    /**
     * Fetches the warm-up notice of one room from /api/activityRoom/notice, with the same
     * null-or-blank rule as cancelWarmUp applied to roomId.
     */
    fun getChatRoomWarmUp(
        roomId: String?
    ): Observable<RespWarmUpChatRoom>? {
        if (roomId.isNullOrBlank()) return null
        val reqEntity = ReqWarmUpChatRoomEntity().apply {
            options.roomId = roomId
        }
        return getDefaultRetrofit().create(WarmUpActivityService::class.java)
            .getChatRoomWarmUp(reqEntity)?.compose(RxSchedulersHelper.threadOnIOMain())
    }

    /**
     * Takes a non-null activityId with no blank check, so an empty string is still sent to
     * /api/activityRoom/get.
     */
    fun getWarmUpDetails(
        activityId: String
    ): Observable<RespWarmUpDetails>? {
        val reqEntity = ReqWarmUpDetailsEntity().apply {
            options.activityId = activityId
        }
        return getDefaultRetrofit().create(WarmUpActivityService::class.java)
            .getWarmUpDetails(reqEntity)?.compose(RxSchedulersHelper.threadOnIOMain())
    }

    /**
     * rowStart and rows are nullable only so a missing value can short-circuit: rowStart = 0 with
     * rows = null returns null and sends nothing. roomId is sent as given, and type is "1" unless
     * the caller passes another value.
     */
    fun getWarmUpList(
        rowStart: Int?,
        rows: Int?,
        roomId: String,
        type: String = "1",
        isReturnEnd: Boolean
    ): Observable<RespWarmUpList>? {

        if (rowStart == null || rows == null) return null
        val reqEntity = ReqWarmUpListEntity().apply {
            options.rowStart = rowStart
            options.rows = rows
            options.roomId = roomId
            options.type = type
            options.isReturnEnd = isReturnEnd
        }
        return getDefaultRetrofit().create(WarmUpActivityService::class.java)
            .getWarmUpList(reqEntity)?.compose(RxSchedulersHelper.threadOnIOMain())
    }

    /**
     * Uses the same entity as getWarmUpList but sets only the paging fields and isReturnEnd, so
     * roomId and type keep whatever defaults ReqWarmUpListEntity has; posted to
     * /api/activityRoom/myList.
     */
    fun getWarmUpMineList(
        rowStart: Int?,
        rows: Int?,
        isReturnEnd: Boolean
    ): Observable<RespWarmUpList>? {

        if (rowStart == null || rows == null) return null
        val reqEntity = ReqWarmUpListEntity().apply {
            options.rowStart = rowStart
            options.rows = rows
            options.isReturnEnd = isReturnEnd
        }
        return getDefaultRetrofit().create(WarmUpActivityService::class.java)
            .getWarmUpMineList(reqEntity)?.compose(RxSchedulersHelper.threadOnIOMain())
    }

    /**
     * Sends only rowStart and activityId, with no rows value and no argument checks, to
     * /api/activityRoom/listRanking.
     */
    fun getWarmUpRanking(
      rowStart: Int, activityId:String
    ): Observable<RespWarmUpRanking>? {
        val reqEntity = ReqWarmUpRanking().apply {
            options.rowStart = rowStart
            options.activityId = activityId
        }
        return getDefaultRetrofit().create(WarmUpActivityService::class.java)
            .getWarmUpRanking(reqEntity)?.compose(RxSchedulersHelper.threadOnIOMain())
    }

    /**
     * Same null rule and fields as getWarmUpMineList; only the path differs,
     * /api/activityRoom/listScheduled.
     */
    fun getWarmUpSubscriptionList(
        rowStart: Int?,
        rows: Int?,
        isReturnEnd: Boolean
    ): Observable<RespWarmUpList>? {

        if (rowStart == null || rows == null) return null
        val reqEntity = ReqWarmUpListEntity().apply {
            options.rowStart = rowStart
            options.rows = rows
            options.isReturnEnd = isReturnEnd
        }
        return getDefaultRetrofit().create(WarmUpActivityService::class.java)
            .getWarmUpSubscriptionList(reqEntity)?.compose(RxSchedulersHelper.threadOnIOMain())
    }

    fun subscriptionWarmUp(
        userId: String?,
        activityId: String?,
        roomId: String?
    ): Observable<BaseResponseEntity>? {

        // All three ids are required: if any one is null or blank, for example roomId = "", the
        // method returns null and the subscription is not sent.
        if (userId.isNullOrBlank()
            || activityId.isNullOrBlank() || roomId.isNullOrBlank()
        ) return null
        val reqEntity = ReqWarmUpSubscriptionEntity().apply {
            options.userId = userId
            options.activityId = activityId
            options.roomId = roomId
        }
        return getDefaultRetrofit().create(WarmUpActivityService::class.java)
            .subscriptionWarmUp(reqEntity)?.compose(RxSchedulersHelper.threadOnIOMain())
    }

    /**
     * Reuses ReqWarmUpDetailsEntity as its body, so the request carries just activityId, posted to
     * /api/activityRoom/cancelSub without a blank check.
     */
    fun unSubscribeWarmUp(
       activityId: String
    ): Observable<BaseResponseEntity>? {
        val reqEntity = ReqWarmUpDetailsEntity().apply {
            options.activityId = activityId
        }
        return getDefaultRetrofit().create(WarmUpActivityService::class.java)
            .unSubscribeWarmUp(reqEntity)?.compose(RxSchedulersHelper.threadOnIOMain())
    }

    fun uploadWarmUp(
        language: String?,
        startDt: Long?,
        roomId: String?,
        activityType: String?,
        activityName: String?,
        activityDesc: String?,
        activityImg: String?
    ): Observable<BaseResponseEntity>? {

        // roomId and the four activity fields must be non-blank or null is returned; language and
        // startDt are not checked and are copied as they are, null included.
        if (roomId.isNullOrBlank()
            || activityType.isNullOrBlank() || activityName.isNullOrBlank()
            || activityDesc.isNullOrBlank() || activityImg.isNullOrBlank()
        ) return null
        val reqEntity = ReqWarmUpUploadEntity().apply {
            options.language = language
            options.startDt = startDt
            options.roomId = roomId
            options.activityType = activityType
            options.activityName = activityName
            options.activityDesc = activityDesc
            options.activityImg = activityImg
        }
        return getDefaultRetrofit().create(WarmUpActivityService::class.java)
            .uploadWarmUp(reqEntity)?.compose(RxSchedulersHelper.threadOnIOMain())
    }


    /**
     * Takes no arguments and posts a BaseReqEntity with nothing set here to
     * /api/activityRoom/listActive; getUploadConfig does the same against
     * /api/activityRoom/baseData.
     */
    fun getHomeWorldWarmUpList(): Observable<RespWarmUpList>? {
        return getDefaultRetrofit().create(WarmUpActivityService::class.java)
            .getHomeWorldWarmUpList(BaseReqEntity())?.compose(RxSchedulersHelper.threadOnIOMain())
    }


    fun getUploadConfig(): Observable<RespUpLoadConfig>? {
        return getDefaultRetrofit().create(WarmUpActivityService::class.java)
            .getUploadConfig(BaseReqEntity())?.compose(RxSchedulersHelper.threadOnIOMain())
    }

    //预热Server
    interface WarmUpActivityService {

        /**
         * Every path starts with "/", so Retrofit resolves it against the host of the base URL and
         * drops any path part the base URL has; the body parameters are declared nullable, though
         * the wrappers above always pass an entity.
         */
        @POST("/api/activityRoom/sub")
        fun subscriptionWarmUp(@Body reqEntity: ReqWarmUpSubscriptionEntity?): Observable<BaseResponseEntity>?

        @POST("/api/activityRoom/cancel")
        fun cancelWarmUp(@Body reqEntity: ReqWarmUpCancelEntity?): Observable<BaseResponseEntity>?


        @POST("/api/activityRoom/cancelSub")
        fun unSubscribeWarmUp(@Body reqEntity: ReqWarmUpDetailsEntity?): Observable<BaseResponseEntity>?

        @POST("/api/activityRoom/listScheduled")
        fun getWarmUpSubscriptionList(@Body reqEntity: ReqWarmUpListEntity?): Observable<RespWarmUpList>?

        @POST("/api/activityRoom/myList")
        fun getWarmUpMineList(@Body reqEntity: ReqWarmUpListEntity?): Observable<RespWarmUpList>?

        @POST("/api/activityRoom/list")
        fun getWarmUpList(@Body reqEntity: ReqWarmUpListEntity?): Observable<RespWarmUpList>?

        @POST("/api/activityRoom/get")
        fun getWarmUpDetails(@Body reqEntity: ReqWarmUpDetailsEntity?): Observable<RespWarmUpDetails>?

        @POST("/api/activityRoom/notice")
        fun getChatRoomWarmUp(@Body reqEntity: ReqWarmUpChatRoomEntity?): Observable<RespWarmUpChatRoom>?

        @POST("/api/activityRoom/create")
        fun uploadWarmUp(@Body reqEntity: ReqWarmUpUploadEntity?): Observable<BaseResponseEntity>?

        @POST("/api/activityRoom/listActive")
        fun getHomeWorldWarmUpList(@Body reqEntity: BaseReqEntity?): Observable<RespWarmUpList>?

        @POST("/api/activityRoom/listRanking")
        fun getWarmUpRanking(@Body reqEntity: ReqWarmUpRanking?): Observable<RespWarmUpRanking>?

        @POST("/api/activityRoom/baseData")
        fun getUploadConfig(@Body reqEntity: BaseReqEntity?): Observable<RespUpLoadConfig>?

    }
}
