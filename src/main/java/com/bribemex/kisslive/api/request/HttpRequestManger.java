/*
 * Builds the request object for each ludo call, fills its options and hands it to the ludo
 * Retrofit service together with the caller's continuation. Every call except ranking reads the
 * current room id from RoomDataCenter at the moment it is made, so a request always targets
 * whichever room is current then. The class holds no state; each call fetches the service anew and
 * returns what the service returns.
 */
package com.bribemex.kisslive.api.request;

import com.bribemex.kisslive.api.data.model.bean.ApiResponse;
import com.bribemex.kisslive.api.network.NetworkApiKt;
import com.bribemex.kisslive.api.network.service.LudoService;
import com.bribemex.kisslive.net.bean.req.BasePageReqEntity;
import com.bribemex.kisslive.net.bean.req.ReqLudoChessMove;
import com.bribemex.kisslive.net.bean.req.ReqLudoCreate;
import com.bribemex.kisslive.net.bean.req.ReqLudoCreateSetting;
import com.bribemex.kisslive.net.bean.req.ReqLudoToken;
import com.bribemex.kisslive.net.bean.req.ReqRoomId;
import com.bribemex.kisslive.net.bean.req.ReqUserId;
import com.bribemex.kisslive.net.bean.resp.RespErrorCode;
import com.bribemex.kisslive.net.bean.resp.RespLudoCreateSetting;
import com.bribemex.kisslive.net.bean.resp.RespLudoRanking;
import com.bribemex.kisslive.net.bean.resp.RespLudoToken;
import com.bribemex.kisslive.room.data.RoomDataCenter;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class HttpRequestManger {

    @Nullable
    public final Object ludoCreate(int mode, @NotNull Continuation<? super ApiResponse<RespLudoToken>> continuation) {
        LudoService ludoApi = NetworkApiKt.getLudoApi();
        ReqLudoCreate req = new ReqLudoCreate();
        req.options.num = mode;
        req.options.roomId = RoomDataCenter.Companion.getInstance().getRoomId();
        // The service's return value is passed straight back, and it may be the suspension marker
        // rather than a response.
        return ludoApi.ludoCreate(req, continuation);
    }

    @Nullable
    public final Object ludoStart(@NotNull String token, @NotNull Continuation<? super ApiResponse<Object>> continuation) {
        LudoService ludoApi = NetworkApiKt.getLudoApi();
        ReqLudoToken req = new ReqLudoToken();
        req.options.token = token;
        req.options.roomId = RoomDataCenter.Companion.getInstance().getRoomId();
        return ludoApi.ludoStart(req, continuation);
    }

    @Nullable
    public final Object ludoCreateSetting(boolean open, @NotNull Continuation<? super ApiResponse<Object>> continuation) {
        LudoService ludoApi = NetworkApiKt.getLudoApi();
        ReqLudoCreateSetting req = new ReqLudoCreateSetting();
        req.options.roomId = RoomDataCenter.Companion.getInstance().getRoomId();
        req.options.status = open ? "1" : "2";
        return ludoApi.ludoCreateSetting(req, continuation);
    }

    @Nullable
    public final Object loadLudoCreateSetting(@NotNull Continuation<? super ApiResponse<RespLudoCreateSetting>> continuation) {
        LudoService ludoApi = NetworkApiKt.getLudoApi();
        ReqRoomId req = new ReqRoomId();
        req.options.roomId = RoomDataCenter.Companion.getInstance().getRoomId();
        return ludoApi.loadLudoCreateSetting(req, continuation);
    }

    @Nullable
    public final Object ludoJoinOrGetToken(@NotNull Continuation<? super ApiResponse<RespLudoToken>> continuation) {
        LudoService ludoApi = NetworkApiKt.getLudoApi();
        ReqRoomId req = new ReqRoomId();
        req.options.roomId = RoomDataCenter.Companion.getInstance().getRoomId();
        return ludoApi.ludoJoinOrGetToken(req, continuation);
    }

    @Nullable
    public final Object ludoKick(@NotNull String userId, @NotNull Continuation<? super ApiResponse<Object>> continuation) {
        LudoService ludoApi = NetworkApiKt.getLudoApi();
        ReqUserId req = new ReqUserId();
        req.options.userId = userId;
        req.options.roomId = RoomDataCenter.Companion.getInstance().getRoomId();
        return ludoApi.ludoKick(req, continuation);
    }

    @Nullable
    public final Object ludoMoveChess(@NotNull String token, int chessId, int dice,
                                      @Nullable Integer x, @Nullable Integer y,
                                      @NotNull Continuation<? super ApiResponse<RespErrorCode>> continuation) {
        LudoService ludoApi = NetworkApiKt.getLudoApi();
        ReqLudoChessMove req = new ReqLudoChessMove();
        req.options.token = token;
        req.options.roomId = RoomDataCenter.Companion.getInstance().getRoomId();
        req.options.chessId = chessId;
        req.options.dice = dice;
        req.options.x = x;
        req.options.y = y;
        return ludoApi.ludoMoveChess(req, continuation);
    }

    @Nullable
    public final Object ludoEscape(@NotNull String token, @NotNull Continuation<? super ApiResponse<Object>> continuation) {
        LudoService ludoApi = NetworkApiKt.getLudoApi();
        ReqLudoToken req = new ReqLudoToken();
        req.options.token = token;
        req.options.roomId = RoomDataCenter.Companion.getInstance().getRoomId();
        return ludoApi.ludoEscape(req, continuation);
    }

    @Nullable
    public final Object ludoRanking(int rowStart, int rows, @NotNull Continuation<? super ApiResponse<RespLudoRanking>> continuation) {
        LudoService ludoApi = NetworkApiKt.getLudoApi();
        BasePageReqEntity req = new BasePageReqEntity();
        req.options.rowStart = rowStart;
        req.options.rows = rows;
        return ludoApi.ludoRanking(req, continuation);
    }

    @Nullable
    public final Object ludoRollDice(@NotNull String token, @NotNull Continuation<? super ApiResponse<Object>> continuation) {
        LudoService ludoApi = NetworkApiKt.getLudoApi();
        ReqLudoToken req = new ReqLudoToken();
        req.options.token = token;
        req.options.roomId = RoomDataCenter.Companion.getInstance().getRoomId();
        return ludoApi.ludoRollDice(req, continuation);
    }

}
