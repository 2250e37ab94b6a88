/*
 * Exposes the chat-room theme endpoints as RxJava Observables. Each public method copies its
 * arguments into the options of a request entity, creates a RoomThemeService proxy from BaseApi's
 * default Retrofit instance, calls the matching POST method and composes
 * RxSchedulersHelper.threadOnIOMain() onto the result. No state is held between calls, so the
 * methods can be called in any order. The Observables Retrofit returns are cold, so nothing is
 * sent until a caller subscribes, and each subscription sends its own request.
 */
package com.elnedex.yuebaobao.net.apis

import com.bribemex.kisslive.net.apis.BaseApi
import com.bribemex.kisslive.net.bean.req.BaseReqEntity
import com.bribemex.kisslive.net.bean.req.ReqRoomThemeBuy
import com.bribemex.kisslive.net.bean.req.ReqRoomThemeBuyList
import com.bribemex.kisslive.net.bean.req.ReqRoomThemeChange
import com.bribemex.kisslive.net.bean.req.ReqRoomThemeList
import com.bribemex.kisslive.net.bean.req.ReqRoomThemeListV2
import com.bribemex.kisslive.net.bean.resp.BaseResponseEntity
import com.bribemex.kisslive.net.bean.resp.RespBuyAllRoomTheme
import com.bribemex.kisslive.net.bean.resp.RespRoomThemeBuy
import com.bribemex.kisslive.net.bean.resp.RespRoomThemeBuyList
import com.bribemex.kisslive.net.bean.resp.RespRoomThemeList
import com.bribemex.kisslive.net.bean.resp.RespRoomThemeListV2
import com.bribemex.kisslive.net.okhttp.RxSchedulersHelper
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * A singleton whose methods each ask BaseApi for the default Retrofit and build a fresh service
 * proxy on every call rather than caching one.
 */
object RoomThemeApi : BaseApi() {

    /**
     * Takes no arguments: the body is a bare BaseReqEntity, so only the fields the base entity
     * itself carries are sent.
     */
    fun buyAllRoomTheme(): Observable<RespBuyAllRoomTheme> {
        return BaseApi.getDefaultRetrofit().create(RoomThemeService::class.java)
            .buyAllRoomTheme(BaseReqEntity())
            .compose(RxSchedulersHelper.threadOnIOMain())
    }

    /**
     * The purchase is identified by a price id, not a theme id, and the value is copied into
     * options unchanged.
     */
    fun buyRoomTheme(topicPriceId: String): Observable<RespRoomThemeBuy> {
        val reqEntity = ReqRoomThemeBuy()
        reqEntity.options.topicPriceId = topicPriceId

        return BaseApi.getDefaultRetrofit().create(RoomThemeService::class.java)
            .getRoomThemeBuy(reqEntity)
            .compose(RxSchedulersHelper.threadOnIOMain())
    }

    fun getRoomThemeBuyList(topicId: String): Observable<RespRoomThemeBuyList> {
        val reqEntity = ReqRoomThemeBuyList()
        reqEntity.options.topicId = topicId

        return BaseApi.getDefaultRetrofit().create(RoomThemeService::class.java)
            .getRoomThemeBuyList(reqEntity)
            .compose(RxSchedulersHelper.threadOnIOMain())
    }

    /**
     * changeRoomTheme, unlockRoomTheme and randomWallpaper all send the same ReqRoomThemeChange
     * with topicId and roomId and differ only in the endpoint they call, so a field added to that
     * request class reaches all three.
     */
    fun changeRoomTheme(topicId: String, roomId: String): Observable<BaseResponseEntity> {
        val reqEntity = ReqRoomThemeChange()
        reqEntity.options.topicId = topicId
        reqEntity.options.roomId = roomId

        return BaseApi.getDefaultRetrofit().create(RoomThemeService::class.java)
            .getRoomThemeChange(reqEntity)
            .compose(RxSchedulersHelper.threadOnIOMain())
    }

    /**
     * Lists themes by room id alone, through the listTopic endpoint.
     */
    fun getRoomThemeListV2(roomId: String): Observable<RespRoomThemeListV2> {
        val reqEntity = ReqRoomThemeListV2()
        reqEntity.options.roomId = roomId

        return BaseApi.getDefaultRetrofit().create(RoomThemeService::class.java)
            .getRoomThemeListV2(reqEntity)
            .compose(RxSchedulersHelper.threadOnIOMain())
    }

    fun unlockRoomTheme(topicId: String, roomId: String): Observable<BaseResponseEntity> {
        val reqEntity = ReqRoomThemeChange()
        reqEntity.options.topicId = topicId
        reqEntity.options.roomId = roomId

        return BaseApi.getDefaultRetrofit().create(RoomThemeService::class.java)
            .getRoomThemeUnLock(reqEntity)
            .compose(RxSchedulersHelper.threadOnIOMain())
    }

    fun randomWallpaper(topicId: String, roomId: String): Observable<BaseResponseEntity> {
        val reqEntity = ReqRoomThemeChange()
        reqEntity.options.topicId = topicId
        reqEntity.options.roomId = roomId

        return BaseApi.getDefaultRetrofit().create(RoomThemeService::class.java)
            .randomWallpaper(reqEntity)
            .compose(RxSchedulersHelper.threadOnIOMain())
    }

    /**
     * Every path begins with a slash, so Retrofit resolves it against the host of the base URL and
     * drops any path the base URL carries.
     */
    interface RoomThemeService {
        @POST("/api/chatRoomTopic/buyVip") //购买所有房间主题
        fun buyAllRoomTheme(@Body baseReqEntity: BaseReqEntity): Observable<RespBuyAllRoomTheme>

        @POST("/api/chatRoomTopic/buy") //购买房间主题
        fun getRoomThemeBuy(@Body reqRoomThemeBuy: ReqRoomThemeBuy): Observable<RespRoomThemeBuy>

        @POST("/api/chatRoomTopicPrice/list")
        fun getRoomThemeBuyList(@Body reqRoomThemeBuyList: ReqRoomThemeBuyList): Observable<RespRoomThemeBuyList>

        @POST("/api/chatRoomTopic/change") //修改房间主题
        fun getRoomThemeChange(@Body reqRoomThemeChange: ReqRoomThemeChange): Observable<BaseResponseEntity>

        @POST("/api/chatRoomTopic/list")
        fun getRoomThemeList(@Body reqRoomThemeList: ReqRoomThemeList): Observable<RespRoomThemeList>

        @POST("/api/chatRoomTopic/listTopic")
        fun getRoomThemeListV2(@Body reqRoomThemeListV2: ReqRoomThemeListV2): Observable<RespRoomThemeListV2>

        @POST("/api/chatRoomTopicSeat/unlock")
        fun getRoomThemeUnLock(@Body reqRoomThemeChange: ReqRoomThemeChange): Observable<BaseResponseEntity>

        @POST("/api/chatRoomTopic/changeRandomBg")
        fun randomWallpaper(@Body reqRoomThemeChange: ReqRoomThemeChange): Observable<BaseResponseEntity>
    }
}
