/*
 * Wraps the game-hall table endpoints, plus a code request for the Sud game service, as RxJava
 * Observables. Each public method copies its arguments into a request entity, creates a
 * SudGameService proxy from the default Retrofit inherited from BaseApi, calls one POST method and
 * composes RxSchedulersHelper.threadOnIOMain(). Several request classes are shared between
 * endpoints: ReqDominoJoinRoom carries the table id for quitting, ReqDominoSeatLock serves both
 * locking and unlocking, and a bare BaseReqEntity is sent where no parameters are needed. The
 * object keeps no state, and because the Retrofit Observables are cold, a request is sent only
 * when the returned Observable is subscribed to.
 */
package com.elnedex.yuebaobao.net.apis

import com.bribemex.kisslive.net.apis.BaseApi
import com.bribemex.kisslive.net.bean.req.BaseReqEntity
import com.bribemex.kisslive.net.bean.req.ReqDominoCloseRoom
import com.bribemex.kisslive.net.bean.req.ReqDominoConfig
import com.bribemex.kisslive.net.bean.req.ReqDominoCreateRoom
import com.bribemex.kisslive.net.bean.req.ReqDominoInvitePlayer
import com.bribemex.kisslive.net.bean.req.ReqDominoJoinRoom
import com.bribemex.kisslive.net.bean.req.ReqDominoKickOutPlayer
import com.bribemex.kisslive.net.bean.req.ReqDominoQuickJoin
import com.bribemex.kisslive.net.bean.req.ReqDominoRoomList
import com.bribemex.kisslive.net.bean.req.ReqDominoSeatLock
import com.bribemex.kisslive.net.bean.req.ReqDominoSeatRoom
import com.bribemex.kisslive.net.bean.req.ReqRoomPlayingGameEntrance
import com.bribemex.kisslive.net.bean.req.ReqSudGetCode
import com.bribemex.kisslive.net.bean.resp.BaseResponseEntity
import com.bribemex.kisslive.net.bean.resp.RespDominoConfig
import com.bribemex.kisslive.net.bean.resp.RespDominoJoinRoom
import com.bribemex.kisslive.net.bean.resp.RespDominoPlayFriend
import com.bribemex.kisslive.net.bean.resp.RespDominoRoomList
import com.bribemex.kisslive.net.bean.resp.RespRoomPlayingGameEntrance
import com.bribemex.kisslive.net.bean.resp.RespSudGetCode
import com.bribemex.kisslive.net.okhttp.RxSchedulersHelper
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * getDefaultRetrofit is called unqualified because the object inherits it from BaseApi, and a new
 * service proxy is created on every call.
 */
object SudGameApi : BaseApi() {

    /**
     * Unlike the other wrappers, this one sets user_id and app_id directly on the request entity
     * rather than on its options object.
     */
    fun getCode(userId: String, appId: String): Observable<RespSudGetCode> {
        val reqEntity = ReqSudGetCode()
        reqEntity.user_id = userId
        reqEntity.app_id = appId
        return getDefaultRetrofit().create(SudGameService::class.java)
            .getCode(reqEntity)
            .compose(RxSchedulersHelper.threadOnIOMain())
    }

    /**
     * Quitting reuses the join request class with only tableId filled in, so every other options
     * field keeps its default.
     */
    fun quitDominoRoom(tableId: String): Observable<BaseResponseEntity> {
        val reqEntity = ReqDominoJoinRoom()
        reqEntity.options.tableId = tableId
        return getDefaultRetrofit().create(SudGameService::class.java)
            .quitDominoRoom(reqEntity)
            .compose(RxSchedulersHelper.threadOnIOMain())
    }

    /**
     * All thirteen arguments are copied one to one into options, and no checks or defaults are
     * applied here. modeEx is nullable and is passed on as null when the caller has no value. The
     * response type, RespDominoJoinRoom, is the same one checkUserInTable returns.
     */
    fun createDominoRoom(gold: Int, seatsNum: Int, seatIndex: Int, isSend: Boolean, roomId: String, gameTableType: String, mode: Int, chessNum: Int, item: Int, matchUser: Boolean, matchRobot: Boolean, modeEx: Int?, isPlayAgain: Boolean): Observable<RespDominoJoinRoom> {
        val reqEntity = ReqDominoCreateRoom()
        reqEntity.options.gold = gold
        reqEntity.options.seatsNum = seatsNum
        reqEntity.options.seatIndex = seatIndex
        reqEntity.options.isSend = isSend
        reqEntity.options.roomId = roomId
        reqEntity.options.gameTableType = gameTableType
        reqEntity.options.mode = mode
        reqEntity.options.chessNum = chessNum
        reqEntity.options.item = item
        reqEntity.options.matchUser = matchUser
        reqEntity.options.matchRobot = matchRobot
        reqEntity.options.modeEx = modeEx
        reqEntity.options.isPlayAgain = isPlayAgain
        return getDefaultRetrofit().create(SudGameService::class.java)
            .createDominoRoom(reqEntity)
            .compose(RxSchedulersHelper.threadOnIOMain())
    }

    /**
     * seatNum is nullable and is forwarded as is. This method does not pick a seat when it is
     * null.
     */
    fun seatDominoRoom(tableId: String, roomId: String, seatNum: Int?): Observable<BaseResponseEntity> {
        val reqEntity = ReqDominoSeatRoom()
        reqEntity.options.tableId = tableId
        reqEntity.options.roomId = roomId
        reqEntity.options.seatNum = seatNum
        return getDefaultRetrofit().create(SudGameService::class.java)
            .seatDominoRoom(reqEntity)
            .compose(RxSchedulersHelper.threadOnIOMain())
    }

    /**
     * The request names no user or table, because only a bare BaseReqEntity is sent.
     */
    fun checkUserInTable(): Observable<RespDominoJoinRoom> {
        val reqEntity = BaseReqEntity()
        return getDefaultRetrofit().create(SudGameService::class.java)
            .checkUserInTable(reqEntity)
            .compose(RxSchedulersHelper.threadOnIOMain())
    }

    /**
     * Despite its name, dominoConfigService is a request entity, not a service. The table type
     * string is forwarded unchanged.
     */
    fun getDominoRoomConfig(gameTableType: String): Observable<RespDominoConfig> {
        val dominoConfigService = ReqDominoConfig()
        dominoConfigService.options.gameTableType = gameTableType
        return getDefaultRetrofit().create(SudGameService::class.java)
            .getDominoRoomConfig(dominoConfigService)
            .compose(RxSchedulersHelper.threadOnIOMain())
    }

    /**
     * Like checkUserInTable, this call takes no parameters and sends a bare BaseReqEntity.
     */
    fun getDominoPlayFriend(): Observable<RespDominoPlayFriend> {
        val reqEntity = BaseReqEntity()
        return getDefaultRetrofit().create(SudGameService::class.java)
            .getDominoPlayFriend(reqEntity)
            .compose(RxSchedulersHelper.threadOnIOMain())
    }

    /**
     * unlockSeat and lockSeat build the same ReqDominoSeatLock from tableId and seatNum and differ
     * only in the endpoint called. Here seatNum is a non-null Int, unlike the nullable seat number
     * in seatDominoRoom.
     */
    fun unlockSeat(tableId: String, seatNum: Int): Observable<BaseResponseEntity> {
        val unLockSeatService = ReqDominoSeatLock()
        unLockSeatService.options.tableId = tableId
        unLockSeatService.options.seatNum = seatNum
        return getDefaultRetrofit().create(SudGameService::class.java)
            .unLockSeat(unLockSeatService)
            .compose(RxSchedulersHelper.threadOnIOMain())
    }

    fun lockSeat(tableId: String, seatNum: Int): Observable<BaseResponseEntity> {
        val lockSeatService = ReqDominoSeatLock()
        lockSeatService.options.tableId = tableId
        lockSeatService.options.seatNum = seatNum
        return getDefaultRetrofit().create(SudGameService::class.java)
            .lockSeat(lockSeatService)
            .compose(RxSchedulersHelper.threadOnIOMain())
    }

    /**
     * Closing needs both the table id and the room id, whereas quitting needs only the table id.
     */
    fun closeSudGame(tableId: String, roomId: String): Observable<BaseResponseEntity> {
        val closeSudGameService = ReqDominoCloseRoom()
        closeSudGameService.options.tableId = tableId
        closeSudGameService.options.roomId = roomId
        return getDefaultRetrofit().create(SudGameService::class.java)
            .closeSudGame(closeSudGameService)
            .compose(RxSchedulersHelper.threadOnIOMain())
    }

    /**
     * A player is kicked by seat number on the table, not by user id.
     */
    fun kickOutDominoPlayer(tableId: String, seatNum: Int): Observable<BaseResponseEntity> {
        val kickOutDominoPlayerService = ReqDominoKickOutPlayer()
        kickOutDominoPlayerService.options.tableId = tableId
        kickOutDominoPlayerService.options.seatNum = seatNum
        return getDefaultRetrofit().create(SudGameService::class.java)
            .kickOutDominoPlayer(kickOutDominoPlayerService)
            .compose(RxSchedulersHelper.threadOnIOMain())
    }

    /**
     * The friend is identified by user id, and the room, table and table type are also sent, all
     * copied unchanged.
     */
    fun inviteDominoPlayer(friendUserId: String, roomId: String, tableId: String, gameTableType: String): Observable<BaseResponseEntity> {
        val inviteDominoPlayerService = ReqDominoInvitePlayer()
        inviteDominoPlayerService.options.friendUserId = friendUserId
        inviteDominoPlayerService.options.roomId = roomId
        inviteDominoPlayerService.options.tableId = tableId
        inviteDominoPlayerService.options.gameTableType = gameTableType
        return getDefaultRetrofit().create(SudGameService::class.java)
            .inviteDominoPlayer(inviteDominoPlayerService)
            .compose(RxSchedulersHelper.threadOnIOMain())
    }

    /**
     * Despite its name, gameTableTypeArray is a single String. The caller decides any list format
     * inside it, because this method forwards it unchanged.
     */
    fun getRoomPlayingGameEntrance(gameTableTypeArray: String, roomId: String): Observable<RespRoomPlayingGameEntrance> {
        val reqEntity = ReqRoomPlayingGameEntrance()
        reqEntity.options.gameTableTypeArray = gameTableTypeArray
        reqEntity.options.roomId = roomId
        return getDefaultRetrofit().create(SudGameService::class.java)
            .getRoomPlayingGameEntrance(reqEntity)
            .compose(RxSchedulersHelper.threadOnIOMain())
    }

    /**
     * Every endpoint is a POST with a request body, and the leading slash in each path makes
     * Retrofit resolve it against the host of the base URL. Parameter types are declared per
     * endpoint, and getCode, checkUserInTable and getDominoPlayFriend declare the plain
     * BaseReqEntity.
     */
    interface SudGameService {

        @POST("/api/sudTech/getCode") //获取code
        fun getCode(@Body reqEntity: BaseReqEntity): Observable<RespSudGetCode>

        @POST("/api/gameHallTable/quit") //退出房间
        fun quitDominoRoom(@Body reqEntity: ReqDominoJoinRoom): Observable<BaseResponseEntity>

        @POST("/api/gameHallTable/create") //创建房间
        fun createDominoRoom(@Body reqEntity: ReqDominoCreateRoom): Observable<RespDominoJoinRoom>

        @POST("/api/gameHallTable/seat") //入座
        fun seatDominoRoom(@Body reqEntity: ReqDominoSeatRoom): Observable<BaseResponseEntity>

        @POST("/api/gameHallTable/userInTableInfo") //检测用户是否在房间里
        fun checkUserInTable(@Body reqEntity: BaseReqEntity): Observable<RespDominoJoinRoom>

        @POST("/api/gameHallTable/config") // 获取桌子配置
        fun getDominoRoomConfig(@Body reqEntity: ReqDominoConfig): Observable<RespDominoConfig>

        @POST("/api/gameHallTable/playFriend") // 获取游戏好友列表
        fun getDominoPlayFriend(@Body reqEntity: BaseReqEntity): Observable<RespDominoPlayFriend>

        @POST("/api/gameHallTable/unlockSeat") //解锁座位
        fun unLockSeat(@Body reqEntity: ReqDominoSeatLock): Observable<BaseResponseEntity>

        @POST("/api/gameHallTable/lockSeat") //锁定座位
        fun lockSeat(@Body reqEntity: ReqDominoSeatLock): Observable<BaseResponseEntity>

        @POST("/api/gameHallTable/close") //销毁房间
        fun closeSudGame(@Body reqEntity: ReqDominoCloseRoom): Observable<BaseResponseEntity>

        @POST("/api/gameHallTable/kickOut") //踢人
        fun kickOutDominoPlayer(@Body reqEntity: ReqDominoKickOutPlayer): Observable<BaseResponseEntity>

        @POST("/api/gameHallTable/inviteFriend") //邀请游戏好友
        fun inviteDominoPlayer(@Body reqEntity: ReqDominoInvitePlayer): Observable<BaseResponseEntity>

        @POST("/api/gameHallTable/entrance") //房间内游戏入口列表
        fun getRoomPlayingGameEntrance(@Body reqEntity: ReqRoomPlayingGameEntrance): Observable<RespRoomPlayingGameEntrance>

        @POST("/api/gameHallTable/listPage")//房间列表
        fun getDominoRoomList(@Body reqDominoRoomList: ReqDominoRoomList): Observable<RespDominoRoomList>

        @POST("/api/gameHallTable/joinIn")  //加入房间
        fun joinDominoRoom(@Body reqDominoJoinRoom: ReqDominoJoinRoom): Observable<RespDominoJoinRoom>

        @POST("/api/gameHallTable/quickMatch") //快速加入
        fun quickDominoRoom(@Body reqDominoQuickJoin: ReqDominoQuickJoin): Observable<RespDominoJoinRoom>
    }
}
