/*
 * Exposes the client calls for the game-hall table endpoints as RxJava observables. Each public
 * method of the single shared DominoGameApi follows the same steps. It builds a request bean and
 * copies its arguments into the bean's options object. It then asks BaseApi for the default
 * Retrofit instance, creates a DominoGameService proxy, invokes the matching POST endpoint and
 * composes RxSchedulersHelper.threadOnIOMain() onto the result. Apart from the singleton the class
 * holds no fields, so on the client side no call depends on another having run first.
 */
package com.elnedex.yuebaobao.net.apis;

import com.bribemex.kisslive.net.okhttp.RxSchedulersHelper;
import com.bribemex.kisslive.net.apis.BaseApi;
import com.bribemex.kisslive.net.bean.req.BaseReqEntity;
import com.bribemex.kisslive.net.bean.req.ReqDominoConfig;
import com.bribemex.kisslive.net.bean.req.ReqDominoCreateRoom;
import com.bribemex.kisslive.net.bean.req.ReqDominoInvitePlayer;
import com.bribemex.kisslive.net.bean.req.ReqDominoJoinRoom;
import com.bribemex.kisslive.net.bean.req.ReqDominoKickOutPlayer;
import com.bribemex.kisslive.net.bean.req.ReqDominoQuickJoin;
import com.bribemex.kisslive.net.bean.req.ReqDominoRoomList;
import com.bribemex.kisslive.net.bean.req.ReqDominoSeatLock;
import com.bribemex.kisslive.net.bean.req.ReqDominoSeatRoom;
import com.bribemex.kisslive.net.bean.req.ReqRoomPlayingGameEntrance;
import com.bribemex.kisslive.net.bean.resp.BaseResponseEntity;
import com.bribemex.kisslive.net.bean.resp.RespDominoConfig;
import com.bribemex.kisslive.net.bean.resp.RespDominoJoinRoom;
import com.bribemex.kisslive.net.bean.resp.RespDominoPlayFriend;
import com.bribemex.kisslive.net.bean.resp.RespDominoRoomList;
import com.bribemex.kisslive.net.bean.resp.RespRoomPlayingGameEntrance;

import io.reactivex.Observable;

import org.jetbrains.annotations.NotNull;

import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Callers reach the API through the static instance, and the private constructor keeps other code
 * from making copies.
 */
public final class DominoGameApi extends BaseApi {

    public static final DominoGameApi instance = new DominoGameApi();

    private DominoGameApi() {
    }

    /**
     * Sends an empty BaseReqEntity. The response is typed RespDominoJoinRoom, the same type that
     * joining, creating and quick matching return, so one result handler can serve all four.
     */
    @NotNull
    public Observable<RespDominoJoinRoom> checkUserInTable2() {
        // A new service proxy is created on every call rather than cached. Nothing reaches the
        // network until the returned observable is subscribed.
        return BaseApi.getDefaultRetrofit().create(DominoGameService.class)
                .checkUserInTable(new BaseReqEntity())
                .compose(RxSchedulersHelper.threadOnIOMain());
    }

    /**
     * Both strings are copied unchanged into the options. gameTableTypeArray travels as one
     * string, so any joining of several table types has to be done by the caller beforehand.
     */
    @NotNull
    public Observable<RespRoomPlayingGameEntrance> getRoomPlayingGameEntrance2(@NotNull String gameTableTypeArray, @NotNull String roomId) {
        ReqRoomPlayingGameEntrance req = new ReqRoomPlayingGameEntrance();
        req.options.gameTableTypeArray = gameTableTypeArray;
        req.options.roomId = roomId;
        return BaseApi.getDefaultRetrofit().create(DominoGameService.class)
                .getRoomPlayingGameEntrance(req)
                .compose(RxSchedulersHelper.threadOnIOMain());
    }

    /**
     * Sends only the table type and gets back a RespDominoConfig.
     */
    @NotNull
    public Observable<RespDominoConfig> getDominoRoomConfig2(@NotNull String gameTableType) {
        ReqDominoConfig req = new ReqDominoConfig();
        req.options.gameTableType = gameTableType;
        return BaseApi.getDefaultRetrofit().create(DominoGameService.class)
                .getDominoRoomConfig(req)
                .compose(RxSchedulersHelper.threadOnIOMain());
    }

    @NotNull
    public Observable<RespDominoPlayFriend> getDominoPlayFriend2() {
        return BaseApi.getDefaultRetrofit().create(DominoGameService.class)
                .getDominoPlayFriend(new BaseReqEntity())
                .compose(RxSchedulersHelper.threadOnIOMain());
    }

    /**
     * Identifies the target table by tableId alone. quickDominoRoom2 sends no table id and instead
     * sends type, room, seat count and two flags.
     */
    @NotNull
    public Observable<RespDominoJoinRoom> joinDominoRoom2(@NotNull String tableId) {
        ReqDominoJoinRoom req = new ReqDominoJoinRoom();
        req.options.tableId = tableId;
        return BaseApi.getDefaultRetrofit().create(DominoGameService.class)
                .joinDominoRoom(req)
                .compose(RxSchedulersHelper.threadOnIOMain());
    }

    /**
     * All nine arguments are copied one-to-one into the options object. None is checked here, so
     * values such as a seatIndex outside seatsNum go to the server as given.
     */
    @NotNull
    public Observable<RespDominoJoinRoom> createDominoRoom2(int gold, int seatsNum, int seatIndex, boolean isSend, @NotNull String roomId, @NotNull String gameTableType, int mode, int chessNum, int item) {
        ReqDominoCreateRoom req = new ReqDominoCreateRoom();
        req.options.gold = gold;
        req.options.seatsNum = seatsNum;
        req.options.seatIndex = seatIndex;
        req.options.isSend = isSend;
        req.options.roomId = roomId;
        req.options.gameTableType = gameTableType;
        req.options.mode = mode;
        req.options.chessNum = chessNum;
        req.options.item = item;
        return BaseApi.getDefaultRetrofit().create(DominoGameService.class)
                .createDominoRoom(req)
                .compose(RxSchedulersHelper.threadOnIOMain());
    }

    /**
     * isCharge is sent as an int and isSend as a boolean, both copied as given. No tableId is part
     * of this body.
     */
    @NotNull
    public Observable<RespDominoJoinRoom> quickDominoRoom2(@NotNull String gameTableType, @NotNull String roomId, int seatsNum, int isCharge, boolean isSend) {
        ReqDominoQuickJoin req = new ReqDominoQuickJoin();
        req.options.gameTableType = gameTableType;
        req.options.roomId = roomId;
        req.options.seatsNum = seatsNum;
        req.options.isCharge = isCharge;
        req.options.isSend = isSend;
        return BaseApi.getDefaultRetrofit().create(DominoGameService.class)
                .quickDominoRoom(req)
                .compose(RxSchedulersHelper.threadOnIOMain());
    }

    /**
     * The result carries only the base response fields. The same holds for the kick out, quit,
     * seat and seat lock calls.
     */
    @NotNull
    public Observable<BaseResponseEntity> inviteDominoPlayer2(@NotNull String friendUserId, @NotNull String roomId, @NotNull String tableId, @NotNull String gameTableType) {
        ReqDominoInvitePlayer req = new ReqDominoInvitePlayer();
        req.options.friendUserId = friendUserId;
        req.options.roomId = roomId;
        req.options.tableId = tableId;
        req.options.gameTableType = gameTableType;
        return BaseApi.getDefaultRetrofit().create(DominoGameService.class)
                .inviteDominoPlayer(req)
                .compose(RxSchedulersHelper.threadOnIOMain());
    }

    /**
     * The target is named only by tableId and seatNum; no user id is sent.
     */
    @NotNull
    public Observable<BaseResponseEntity> kickOutDominoPlayer2(@NotNull String tableId, int seatNum) {
        ReqDominoKickOutPlayer req = new ReqDominoKickOutPlayer();
        req.options.tableId = tableId;
        req.options.seatNum = seatNum;
        return BaseApi.getDefaultRetrofit().create(DominoGameService.class)
                .kickOutDominoPlayer(req)
                .compose(RxSchedulersHelper.threadOnIOMain());
    }

    /**
     * Reuses ReqDominoJoinRoom because quitting needs the same single tableId field as joining. It
     * differs from joinDominoRoom2 only in the endpoint and in the plain BaseResponseEntity
     * result.
     */
    @NotNull
    public Observable<BaseResponseEntity> quitDominoRoom2(@NotNull String tableId) {
        ReqDominoJoinRoom req = new ReqDominoJoinRoom();
        req.options.tableId = tableId;
        return BaseApi.getDefaultRetrofit().create(DominoGameService.class)
                .quitDominoRoom(req)
                .compose(RxSchedulersHelper.threadOnIOMain());
    }

    /**
     * Sends only the table id; unlike lockSeat2 and unlockSeat, it gives no seat number.
     */
    @NotNull
    public Observable<BaseResponseEntity> seatDominoRoom2(@NotNull String tableId) {
        ReqDominoSeatRoom req = new ReqDominoSeatRoom();
        req.options.tableId = tableId;
        return BaseApi.getDefaultRetrofit().create(DominoGameService.class)
                .seatDominoRoom(req)
                .compose(RxSchedulersHelper.threadOnIOMain());
    }

    /**
     * lockSeat2 and unlockSeat build identical ReqDominoSeatLock bodies and differ only in the
     * endpoint called. A change to that request bean affects both.
     */
    @NotNull
    public Observable<BaseResponseEntity> lockSeat2(@NotNull String tableId, int seatNum) {
        ReqDominoSeatLock req = new ReqDominoSeatLock();
        req.options.tableId = tableId;
        req.options.seatNum = seatNum;
        return BaseApi.getDefaultRetrofit().create(DominoGameService.class)
                .lockSeat(req)
                .compose(RxSchedulersHelper.threadOnIOMain());
    }

    @NotNull
    public Observable<BaseResponseEntity> unlockSeat(@NotNull String tableId, int seatNum) {
        ReqDominoSeatLock req = new ReqDominoSeatLock();
        req.options.tableId = tableId;
        req.options.seatNum = seatNum;
        return BaseApi.getDefaultRetrofit().create(DominoGameService.class)
                .unLockSeat(req)
                .compose(RxSchedulersHelper.threadOnIOMain());
    }

    public interface DominoGameService {

        /**
         * 获取多米诺房间列表
         */
        @POST("/api/gameHallTable/listPage")
        @NotNull
        Observable<RespDominoRoomList> getDominoRoomList(@Body ReqDominoRoomList req);

        /**
         * 用户当前是否在游戏桌中
         */
        @POST("/api/gameHallTable/userInTableInfo")
        @NotNull
        Observable<RespDominoJoinRoom> checkUserInTable(@Body BaseReqEntity req);

        /**
         * 各房间的游戏入口
         */
        @POST("/api/gameHallTable/entrance")
        @NotNull
        Observable<RespRoomPlayingGameEntrance> getRoomPlayingGameEntrance(@Body ReqRoomPlayingGameEntrance req);

        /**
         * 创建房间时配置项
         */
        @POST("/api/gameHallTable/config")
        @NotNull
        Observable<RespDominoConfig> getDominoRoomConfig(@Body ReqDominoConfig req);

        /**
         * 玩友游戏信息
         */
        @POST("/api/gameHallTable/playFriend")
        @NotNull
        Observable<RespDominoPlayFriend> getDominoPlayFriend(@Body BaseReqEntity req);

        /**
         * 加入游戏 （已创建房间）
         */
        @POST("/api/gameHallTable/joinIn")
        @NotNull
        Observable<RespDominoJoinRoom> joinDominoRoom(@Body ReqDominoJoinRoom req);

        /**
         * 创建游戏
         */
        @POST("/api/gameHallTable/create")
        @NotNull
        Observable<RespDominoJoinRoom> createDominoRoom(@Body ReqDominoCreateRoom req);

        /**
         * 快速加入
         */
        @POST("/api/gameHallTable/quickMatch")
        @NotNull
        Observable<RespDominoJoinRoom> quickDominoRoom(@Body ReqDominoQuickJoin req);

        /**
         * 邀请玩家
         */
        @POST("/api/gameHallTable/inviteFriend")
        @NotNull
        Observable<BaseResponseEntity> inviteDominoPlayer(@Body ReqDominoInvitePlayer req);

        /**
         * 踢出玩家
         */
        @POST("/api/gameHallTable/kickOut")
        @NotNull
        Observable<BaseResponseEntity> kickOutDominoPlayer(@Body ReqDominoKickOutPlayer req);

        /**
         * 退出游戏
         */
        @POST("/api/gameHallTable/quit")
        @NotNull
        Observable<BaseResponseEntity> quitDominoRoom(@Body ReqDominoJoinRoom req);

        /**
         * 玩家入座
         */
        @POST("/api/gameHallTable/seat")
        @NotNull
        Observable<BaseResponseEntity> seatDominoRoom(@Body ReqDominoSeatRoom req);

        /**
         * 锁定座位
         */
        @POST("/api/gameHallTable/lockSeat")
        @NotNull
        Observable<BaseResponseEntity> lockSeat(@Body ReqDominoSeatLock req);

        /**
         * 解锁座位
         */
        @POST("/api/gameHallTable/unlockSeat")
        @NotNull
        Observable<BaseResponseEntity> unLockSeat(@Body ReqDominoSeatLock req);
    }
}
