/*
 * Declares Retrofit suspend endpoints for room-level actions: loudspeaker price, purchase and
 * messages; gift crown and ranking; games playing in a room; opening, verifying a join to and
 * joining a chat room; the close recommendation; and a network detection report. Every parameter
 * is annotated NotNull. Each method resumes its Continuation with an ApiResponse, and the Object
 * return is either that response or the coroutine suspension marker.
 */
package com.bribemex.kisslive.api.network.service;

import com.bribemex.kisslive.api.data.model.bean.ApiResponse;
import com.bribemex.kisslive.net.bean.req.BaseReqEntity;
import com.bribemex.kisslive.net.bean.req.ReqBuyHorn;
import com.bribemex.kisslive.net.bean.req.ReqGiftId;
import com.bribemex.kisslive.net.bean.req.ReqJoinChatRoom;
import com.bribemex.kisslive.net.bean.req.ReqOpenRoom;
import com.bribemex.kisslive.net.bean.req.ReqRoomId;
import com.bribemex.kisslive.net.bean.req.ReqRoomPlayingGame;
import com.bribemex.kisslive.net.bean.req.ReqRoomVerifyJoin;
import com.bribemex.kisslive.net.bean.req.ReqSendHornMsg;
import com.bribemex.kisslive.net.bean.req.ReqUmeNetDetection;
import com.bribemex.kisslive.net.bean.resp.BaseResponseEntity;
import com.bribemex.kisslive.net.bean.resp.RespChatRoom;
import com.bribemex.kisslive.net.bean.resp.RespGiftRanking;
import com.bribemex.kisslive.net.bean.resp.RespHornPrice;
import com.bribemex.kisslive.net.bean.resp.RespRoomCloseRecommend;
import com.bribemex.kisslive.net.bean.resp.RespRoomPlayingGame;
import com.bribemex.kisslive.net.bean.resp.RespRoomVerifyJoin;
import com.bribemex.kisslive.net.bean.resp.RespUserEntity;

import kotlin.Metadata;
import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import retrofit2.http.Body;
import retrofit2.http.POST;

@Metadata
public interface RoomService {
    /**
     * buyHorn and sendHornMsg type their payload as Object, so getHornPrice is the only
     * loudspeaker call that yields a typed result.
     */
    @POST("/api/loudspeaker/buy")
    @Nullable
    Object buyHorn(@Body @NotNull ReqBuyHorn reqBuyHorn, @NotNull Continuation<? super ApiResponse<Object>> continuation);

    @POST("/api/chatRoom/closeRecommend")
    @Nullable
    Object getCloseRecommend(@Body @NotNull ReqRoomId reqRoomId, @NotNull Continuation<? super ApiResponse<RespRoomCloseRecommend>> continuation);

    /**
     * getGiftCrown and getGiftRanking both send ReqGiftId. The header path returns a single
     * RespUserEntity, and the ranking path returns a RespGiftRanking.
     */
    @POST("/api/gift/header")
    @Nullable
    Object getGiftCrown(@Body @NotNull ReqGiftId reqGiftId, @NotNull Continuation<? super ApiResponse<RespUserEntity>> continuation);

    @POST("/api/gift/ranking")
    @Nullable
    Object getGiftRanking(@Body @NotNull ReqGiftId reqGiftId, @NotNull Continuation<? super ApiResponse<RespGiftRanking>> continuation);

    @POST("/api/loudspeaker/price")
    @Nullable
    Object getHornPrice(@Body @NotNull BaseReqEntity baseReqEntity, @NotNull Continuation<? super ApiResponse<RespHornPrice>> continuation);

    /**
     * Posts to the gameHallTable page listing scoped by room.
     */
    @POST("/api/gameHallTable/listPageByRoom")
    @Nullable
    Object getRoomPlayingGame(@Body @NotNull ReqRoomPlayingGame reqRoomId, @NotNull Continuation<? super ApiResponse<RespRoomPlayingGame>> continuation);

    /**
     * joinChatRoom and openChatRoom both yield RespChatRoom, so one room model serves both the
     * joining and the opening path.
     */
    @POST("/api/chatRoom/joinChatRoom")
    @Nullable
    Object joinChatRoom(@Body @NotNull ReqJoinChatRoom reqRoomId, @NotNull Continuation<? super ApiResponse<RespChatRoom>> continuation);

    /**
     * netDetectionUme posts ReqUmeNetDetection to the more/networkDetection path and gets back
     * only the base entity.
     */
    @POST("/api/more/networkDetection")
    @Nullable
    Object netDetectionUme(@Body @NotNull ReqUmeNetDetection reqRoomId, @NotNull Continuation<? super ApiResponse<BaseResponseEntity>> continuation);

    @POST("/api/chatRoom/openChatRoom")
    @Nullable
    Object openChatRoom(@Body @NotNull ReqOpenRoom reqRoomId, @NotNull Continuation<? super ApiResponse<RespChatRoom>> continuation);

    @POST("/api/loudspeaker/msg")
    @Nullable
    Object sendHornMsg(@Body @NotNull ReqSendHornMsg reqSendHornMsg, @NotNull Continuation<? super ApiResponse<Object>> continuation);

    /**
     * verifyJoin has its own request and response types, ReqRoomVerifyJoin and RespRoomVerifyJoin,
     * separate from those of the join call.
     */
    @POST("/api/chatRoom/verifyJoin")
    @Nullable
    Object verifyJoin(@Body @NotNull ReqRoomVerifyJoin reqRoomId, @NotNull Continuation<? super ApiResponse<RespRoomVerifyJoin>> continuation);
}
