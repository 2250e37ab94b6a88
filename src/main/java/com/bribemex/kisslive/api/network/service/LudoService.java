/*
 * Retrofit description of the ludo game endpoints, each a POST whose request object becomes the
 * body. Every method is the Java form of a Kotlin suspend function: it takes a Continuation and
 * returns either the result or the coroutine suspension marker. Create and join return a
 * RespLudoToken, and the token is then carried by start, dice, chess and exit requests, while
 * ranking is paged and carries no token.
 */
package com.bribemex.kisslive.api.network.service;

import com.bribemex.kisslive.api.data.model.bean.ApiResponse;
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

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import retrofit2.http.Body;
import retrofit2.http.POST;

public interface LudoService {

    /**
     * Opens a game; the response holds the token that the later calls pass back.
     */
    @POST("/api/ludo/create")
    @Nullable
    Object ludoCreate(@Body @NotNull ReqLudoCreate body,
                      @NotNull Continuation<? super ApiResponse<RespLudoToken>> continuation);

    @POST("/api/ludo/start")
    @Nullable
    Object ludoStart(@Body @NotNull ReqLudoToken reqLudoToken,
                     @NotNull Continuation<? super ApiResponse<Object>> continuation);


    /**
     * Sends the room's ludo setting to the authorize path; the response body is untyped.
     */
    @POST("/api/ludo/authorize")
    @Nullable
    Object ludoCreateSetting(@Body @NotNull ReqLudoCreateSetting body,
                             @NotNull Continuation<? super ApiResponse<Object>> continuation);

    /**
     * Reads the setting stored for a room; only the room id is sent.
     */
    @POST("/api/ludo/public")
    @Nullable
    Object loadLudoCreateSetting(@Body @NotNull ReqRoomId body,
                                 @NotNull Continuation<? super ApiResponse<RespLudoCreateSetting>> continuation);

    /**
     * Asks for a token for the given room, with the same response type as create.
     */
    @POST("/api/ludo/join")
    @Nullable
    Object ludoJoinOrGetToken(@Body @NotNull ReqRoomId body,
                              @NotNull Continuation<? super ApiResponse<RespLudoToken>> continuation);

    /**
     * Takes a user id; the caller also fills in the room.
     */
    @POST("/api/ludo/kick")
    @Nullable
    Object ludoKick(@Body @NotNull ReqUserId body,
                    @NotNull Continuation<? super ApiResponse<Object>> continuation);

    /**
     * The move result comes back as a RespErrorCode rather than an untyped body.
     */
    @POST("/api/ludo/chess")
    @Nullable
    Object ludoMoveChess(@Body @NotNull ReqLudoChessMove body,
                         @NotNull Continuation<? super ApiResponse<RespErrorCode>> continuation);

    @POST("/api/ludo/exit")
    @Nullable
    Object ludoEscape(@Body @NotNull ReqLudoToken body,
                      @NotNull Continuation<? super ApiResponse<Object>> continuation);

    /**
     * Paged by BasePageReqEntity; no room or token is involved.
     */
    @POST("/api/ludo/rank")
    @Nullable
    Object ludoRanking(@Body @NotNull BasePageReqEntity body,
                       @NotNull Continuation<? super ApiResponse<RespLudoRanking>> continuation);

    /**
     * The response body for a roll is a plain Object, so no dice value is typed here.
     */
    @POST("/api/ludo/dice")
    @Nullable
    Object ludoRollDice(@Body @NotNull ReqLudoToken body,
                        @NotNull Continuation<? super ApiResponse<Object>> continuation);

}
