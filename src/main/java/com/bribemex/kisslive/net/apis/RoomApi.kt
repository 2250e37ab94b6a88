/*
 * Exposes chat-room, loudspeaker, gift, kick-out log, network-detection and room-game POST
 * endpoints as RxJava Observables. Most public methods create a RoomService proxy from
 * getDefaultRetrofit, fill one request entity's options inside apply, and compose
 * RxSchedulersHelper.threadOnIOMain. domainTest instead picks between two other Retrofit
 * instances. Entities are built when a method is called, so values read from RoomDataCenter or
 * CommonInfoProvider are captured at that moment. sendHornMsg and getRoomCloseRecommend take the
 * room id from the RoomDataCenter singleton, so it must already hold a room; the other methods use
 * their arguments.
 */
package com.bribemex.kisslive.net.apis

import com.bribemex.kisslive.app.CommonInfoProvider
import com.bribemex.kisslive.net.bean.req.BaseReqEntity
import com.bribemex.kisslive.net.bean.req.ReqBuyHorn
import com.bribemex.kisslive.net.bean.req.ReqGiftId
import com.bribemex.kisslive.net.bean.req.ReqJoinChatRoom
import com.bribemex.kisslive.net.bean.req.ReqKickOutLogList
import com.bribemex.kisslive.net.bean.req.ReqLocalMicMuteChange
import com.bribemex.kisslive.net.bean.req.ReqOpenRoom
import com.bribemex.kisslive.net.bean.req.ReqRoomId
import com.bribemex.kisslive.net.bean.req.ReqRoomPlayingGame
import com.bribemex.kisslive.net.bean.req.ReqRoomVerifyJoin
import com.bribemex.kisslive.net.bean.req.ReqSendHornMsg
import com.bribemex.kisslive.net.bean.req.ReqUmeNetDetection
import com.bribemex.kisslive.net.bean.resp.BaseResponseEntity
import com.bribemex.kisslive.net.bean.resp.KickOutLogListRes
import com.bribemex.kisslive.net.bean.resp.ResLocalMicMuteChange
import com.bribemex.kisslive.net.bean.resp.RespChatRoom
import com.bribemex.kisslive.net.bean.resp.RespGiftRanking
import com.bribemex.kisslive.net.bean.resp.RespHornPrice
import com.bribemex.kisslive.net.bean.resp.RespRoomCloseRecommend
import com.bribemex.kisslive.net.bean.resp.RespRoomPlayingGame
import com.bribemex.kisslive.net.bean.resp.RespRoomVerifyJoin
import com.bribemex.kisslive.net.bean.resp.RespUserEntity
import com.bribemex.kisslive.net.okhttp.RxSchedulersHelper
import com.bribemex.kisslive.room.data.RoomDataCenter
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.POST

object RoomApi : BaseApi() {
    /**
     * Every path starts with a slash, so Retrofit resolves it against the host of the base URL.
     * buyHorn and sendHornMsg declare Observable<Any>, so callers get the body as an untyped
     * value.
     */
    interface RoomService {
        @POST("/api/chatRoom/openChatRoom")
        fun openChatRoom(@Body openRoom: ReqOpenRoom): Observable<RespChatRoom>
        @POST("/api/chatRoom/joinChatRoom")
        fun joinChatRoom(@Body joinChatRoom: ReqJoinChatRoom): Observable<RespChatRoom>
        @POST("/api/loudspeaker/price")
        fun getHornPrice(@Body reqEntity: BaseReqEntity) : Observable<RespHornPrice>
        @POST("/api/loudspeaker/buy")
        fun buyHorn(@Body reqBuyHorn: ReqBuyHorn) : Observable<Any>
        @POST("/api/loudspeaker/msg")
        fun sendHornMsg(@Body reqSendHornMsg: ReqSendHornMsg) : Observable<Any>
        @POST("/api/chatRoom/getKickOutLogList")
        fun getKickOutLogList(@Body reqKickOutLogList: ReqKickOutLogList): Observable<KickOutLogListRes>
        @POST("/api/more/networkDetection")
        fun netDetectionUme(@Body reqKickOutLogList: ReqUmeNetDetection): Observable<BaseResponseEntity>
        @POST("/api/gift/closeBanner")
        fun closeGiftBannerReq(@Body reqGiftId: ReqGiftId): Observable<BaseResponseEntity>
        @POST("/api/gift/header")
        fun getGiftCrown(@Body reqGiftId: ReqGiftId): Observable<RespUserEntity>
        @POST("/api/gift/ranking")
        fun getGiftRanking(@Body reqGiftId: ReqGiftId): Observable<RespGiftRanking>
        @POST("/api/chatRoom/closeRecommend")
        fun getCloseRecommend(@Body reqRoomId: ReqRoomId): Observable<RespRoomCloseRecommend>
        @POST("/api/chatRoom/localMicMute")
        fun changeLocalMicMute(@Body reqEntity: ReqLocalMicMuteChange): Observable<ResLocalMicMuteChange>
        @POST("/api/gameHallTable/listPageByRoom")
        fun getRoomPlayingGame(@Body reqRoomPlayingGame: ReqRoomPlayingGame): Observable<RespRoomPlayingGame>
        @POST("/api/chatRoom/verifyJoin")
        fun verifyJoin(@Body reqRoomVerifyJoin: ReqRoomVerifyJoin): Observable<RespRoomVerifyJoin>
    }

    fun netDetectionUme(detectionResult: String): Observable<BaseResponseEntity> {
        return getDefaultRetrofit().create(RoomService::class.java)
            .netDetectionUme(ReqUmeNetDetection().apply {
                // A blank result leaves detectionResult unassigned, so the entity keeps its
                // default. For example, a string of spaces is skipped, while any text with a
                // visible character is sent as given.
                if (detectionResult.isNotBlank()) {
                    options.detectionResult = detectionResult
                }
            })
            .compose(RxSchedulersHelper.threadOnIOMain())
    }

    fun openChatRoom(): Observable<RespChatRoom> {
        return getDefaultRetrofit().create(RoomService::class.java).openChatRoom(ReqOpenRoom().apply {
            // The country comes from CommonInfoProvider.countryId as it stands when this method
            // runs, not when the Observable is subscribed.
            options.country = CommonInfoProvider.countryId
        }).compose(RxSchedulersHelper.threadOnIOMain())
    }

    fun joinChatRoom(roomId: String, inviteId: String): Observable<RespChatRoom> {
        return getDefaultRetrofit().create(RoomService::class.java).joinChatRoom(ReqJoinChatRoom().apply {
            options.roomId = roomId
            // The invite id goes into invitationInRoomId. verifyJoin fills the same field the same
            // way, so both calls must get the same inviteId for one join.
            options.invitationInRoomId = inviteId
        }).compose(RxSchedulersHelper.threadOnIOMain())
    }

    fun getHornPrice(): Observable<RespHornPrice> {
        // The price query takes no parameters, so a bare BaseReqEntity is posted.
        return getDefaultRetrofit().create(RoomService::class.java).getHornPrice(BaseReqEntity())
            .compose(RxSchedulersHelper.threadOnIOMain())
    }

    fun buyHorn(price : Int?, num : Int?): Observable<Any> {
        return getDefaultRetrofit().create(RoomService::class.java).buyHorn(ReqBuyHorn().apply {
            // A null price or num is sent as 0. For example, buyHorn(null, 3) posts price 0 and
            // num 3.
            this.options.price = price ?:0
            this.options.num = num?:0
        }).compose(RxSchedulersHelper.threadOnIOMain())
    }
    fun sendHornMsg(msg: String?): Observable<Any> {
        return getDefaultRetrofit().create(RoomService::class.java).sendHornMsg(ReqSendHornMsg().apply {
            // msg is passed through even when null, unlike buyHorn, which replaces nulls with 0.
            this.options.msg = msg
            // The room id is read from RoomDataCenter at build time, so the message targets
            // whatever room the singleton holds at that moment.
            this.options.roomId = RoomDataCenter.getInstance().roomId

        }).compose(RxSchedulersHelper.threadOnIOMain())
    }
    fun getKickOutLogList(userIdentityId : String,roomId : String,rowStart : Int,rows: Int): Observable<KickOutLogListRes> {
        return getDefaultRetrofit().create(RoomService::class.java)
            .getKickOutLogList(ReqKickOutLogList().apply {
                // rowStart and rows go to the server unchanged. Nothing here checks their bounds,
                // so the paging arithmetic belongs to the caller.
                this.options.userIdentityId = userIdentityId
                this.options.roomId = roomId
                this.options.rowStart = rowStart
                this.options.rows = rows
            }).compose(RxSchedulersHelper.threadOnIOMain())
    }

    fun closeGiftBanner(giftId: String):Observable<BaseResponseEntity> {
        return getDefaultRetrofit().create(RoomService::class.java)
            .closeGiftBannerReq(ReqGiftId().apply {
                // closeGiftBanner, getGiftCrown and getGiftRanking all post ReqGiftId. Only
                // getGiftRanking also sets type; the other two leave it at the entity default.
                this.options.giftId = giftId
            }).compose(RxSchedulersHelper.threadOnIOMain())
    }

    fun getGiftCrown(giftId: String):Observable<RespUserEntity> {
        return getDefaultRetrofit().create(RoomService::class.java)
            .getGiftCrown(ReqGiftId().apply {
                this.options.giftId = giftId
            }).compose(RxSchedulersHelper.threadOnIOMain())
    }
    fun getGiftRanking(giftId: String, type: String):Observable<RespGiftRanking> {
        return getDefaultRetrofit().create(RoomService::class.java)
            .getGiftRanking(ReqGiftId().apply {
                this.options.giftId = giftId
                this.options.type = type
            }).compose(RxSchedulersHelper.threadOnIOMain())
    }

    fun getRoomCloseRecommend():Observable<RespRoomCloseRecommend> {
        return getDefaultRetrofit().create(RoomService::class.java)
            .getCloseRecommend(ReqRoomId().apply {
                // Like sendHornMsg, this takes the room from RoomDataCenter rather than from an
                // argument, so the singleton must still hold a room id when this is called.
                this.options.roomId = RoomDataCenter.getInstance().roomId
            }).compose(RxSchedulersHelper.threadOnIOMain())
    }

    /**
     *
     * 切换本麦静音状态
     */
    fun changeLocalMicMute(roomId :String,muteStatus: Int):Observable<ResLocalMicMuteChange> {
        // Unlike the horn and close-recommend calls, the room id here is the caller's argument.
        // muteStatus is sent as given.
        return getDefaultRetrofit().create(RoomService::class.java)
            .changeLocalMicMute(ReqLocalMicMuteChange().apply {
                this.options.roomId = roomId
                this.options.muteStatus = muteStatus
            }).compose(RxSchedulersHelper.threadOnIOMain())
    }
    /**
     * 获取房间游戏列表
     */
    fun getRoomPlayingGame(rowStart: Int,rows: Int,gameTableTypeArray:String,roomId:String,isCharge : Int):Observable<RespRoomPlayingGame> {
        return getDefaultRetrofit().create(RoomService::class.java)
            .getRoomPlayingGame(ReqRoomPlayingGame().apply {
                // All five arguments are copied straight into options. gameTableTypeArray travels
                // as one String, exactly as passed.
                this.options.rowStart = rowStart
                this.options.rows = rows
                this.options.gameTableTypeArray = gameTableTypeArray
                this.options.roomId = roomId
                this.options.isCharge = isCharge
            }).compose(RxSchedulersHelper.threadOnIOMain())
    }

    fun domainTest(useFirstDomain: Boolean): Observable<BaseResponseEntity> {
        // The flag selects one of two Retrofit instances from BaseApi instead of
        // getDefaultRetrofit. Both branches post a fresh ReqUmeNetDetection with no
        // detectionResult set to the same network-detection path, so the only difference is which
        // Retrofit instance, and thus which base URL, handles the request.
        return if (useFirstDomain) {
            getDefaultRetrofitUseFirstDomain().create(RoomService::class.java)
                .netDetectionUme(ReqUmeNetDetection()).compose(RxSchedulersHelper.threadOnIOMain())
        } else {
            getDefaultRetrofitUseSecondDomain().create(RoomService::class.java)
                .netDetectionUme(ReqUmeNetDetection()).compose(RxSchedulersHelper.threadOnIOMain())
        }
    }

    /**
     * 进入聊天室校验
     */
    fun verifyJoin(roomId : String,inviteId : String,pwd:String):Observable<RespRoomVerifyJoin> {
        return getDefaultRetrofit().create(RoomService::class.java)
            .verifyJoin(ReqRoomVerifyJoin().apply {
                // These share the roomId and invitationInRoomId fields with joinChatRoom, and this
                // call adds roomPwd. The password is sent as given.
                this.options.roomId = roomId
                this.options.invitationInRoomId = inviteId
                this.options.roomPwd = pwd
            }).compose(RxSchedulersHelper.threadOnIOMain())
    }
}
