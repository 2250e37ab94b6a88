/*
 * Declares the Retrofit suspend endpoints for PK between rooms: invites (accept, cancel, reject,
 * list), settings, rival search and random matching, start, mute, transcoder updates, contribution
 * ranking and stop. Most paths sit under roomPK, but getTotalContributeList, joinPk and startP2PPk
 * post to chatRoom paths. Every method posts a serialized body and resumes its Continuation with
 * an ApiResponse, and the Object return is that response or the suspension marker. Several
 * endpoints share request classes, so editing one request type changes the body of every call that
 * uses it.
 */
package com.bribemex.kisslive.api.network.service;

import com.bribemex.kisslive.api.data.model.bean.ApiResponse;
import com.bribemex.kisslive.net.bean.req.BaseReqEntity;
import com.bribemex.kisslive.net.bean.req.ReqDeclinePkInvite;
import com.bribemex.kisslive.net.bean.req.ReqJoinPk;
import com.bribemex.kisslive.net.bean.req.ReqJoinR2RPk;
import com.bribemex.kisslive.net.bean.req.ReqMatchR2RPkLinkWheat;
import com.bribemex.kisslive.net.bean.req.ReqMutePkRoom;
import com.bribemex.kisslive.net.bean.req.ReqPkInviteList;
import com.bribemex.kisslive.net.bean.req.ReqPkSetting;
import com.bribemex.kisslive.net.bean.req.ReqPkStartConfig;
import com.bribemex.kisslive.net.bean.req.ReqRoomStartP2PPk;
import com.bribemex.kisslive.net.bean.req.ReqSearchR2RPkRoom;
import com.bribemex.kisslive.net.bean.req.ReqStartR2RRecreationPk;
import com.bribemex.kisslive.net.bean.req.ReqStopR2RPkBattle;
import com.bribemex.kisslive.net.bean.req.ReqUpdatePkSetting;
import com.bribemex.kisslive.net.bean.resp.BaseResponseEntity;
import com.bribemex.kisslive.net.bean.resp.R2RStartEntity;
import com.bribemex.kisslive.net.bean.resp.RespJoinPkEntity;
import com.bribemex.kisslive.net.bean.resp.RespPkInviteListEntity;
import com.bribemex.kisslive.net.bean.resp.RespPkStartConfigEntity;
import com.bribemex.kisslive.net.bean.resp.RespR2RInviteEntity;
import com.bribemex.kisslive.net.bean.resp.RespR2RLinkWheatEntity;
import com.bribemex.kisslive.net.bean.resp.RespR2RPkSettingEntity;
import com.bribemex.kisslive.net.bean.resp.RespR2RPkTotalContribute;
import com.bribemex.kisslive.net.bean.resp.RespR2RRandomRoomEntity;
import com.bribemex.kisslive.net.bean.resp.RespR2RSearchRoomEntity;
import com.bribemex.kisslive.net.bean.resp.RespUpdateR2RPkSettingEntity;

import kotlin.Metadata;
import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import retrofit2.http.Body;
import retrofit2.http.POST;

@Metadata
public interface PkService {
    /**
     * acceptInvite, cancelR2RPkLinkWheat and declineInvite all send ReqDeclinePkInvite. Only
     * acceptInvite returns a typed RespR2RInviteEntity; the other two return a BaseResponseEntity.
     */
    @POST("/api/roomPK/acceptLinkWheat")
    @Nullable
    Object acceptInvite(@Body @Nullable ReqDeclinePkInvite reqEntity, @NotNull Continuation<? super ApiResponse<RespR2RInviteEntity>> continuation);

    /**
     * Posts to cancelInvite even though the method is named cancelR2RPkLinkWheat.
     */
    @POST("/api/roomPK/cancelInvite")
    @Nullable
    Object cancelR2RPkLinkWheat(@Body @Nullable ReqDeclinePkInvite reqEntity, @NotNull Continuation<? super ApiResponse<BaseResponseEntity>> continuation);

    @POST("/api/roomPK/rejectInvite")
    @Nullable
    Object declineInvite(@Body @Nullable ReqDeclinePkInvite reqEntity, @NotNull Continuation<? super ApiResponse<BaseResponseEntity>> continuation);

    @POST("/api/roomPK/inviteList")
    @Nullable
    Object getInviteList(@Body @Nullable ReqPkInviteList reqEntity, @NotNull Continuation<? super ApiResponse<RespPkInviteListEntity>> continuation);

    /**
     * getPkSetting and getR2RStartData both send ReqPkSetting, to the option and home paths
     * respectively.
     */
    @POST("/api/roomPK/option")
    @Nullable
    Object getPkSetting(@Body @Nullable ReqPkSetting reqEntity, @NotNull Continuation<? super ApiResponse<RespR2RPkSettingEntity>> continuation);

    @POST("/api/roomPK/inlet")
    @Nullable
    Object getPkStartConfig(@Body @Nullable ReqPkStartConfig reqEntity, @NotNull Continuation<? super ApiResponse<RespPkStartConfigEntity>> continuation);

    /**
     * Takes ReqJoinR2RPk, the same body that joinR2RPk sends, but posts to the chatRoom round-rank
     * path rather than to roomPK.
     */
    @POST("/api/chatRoom/queryRoundRankList")
    @Nullable
    Object getTotalContributeList(@Body @Nullable ReqJoinR2RPk reqEntity, @NotNull Continuation<? super ApiResponse<RespR2RPkTotalContribute>> continuation);

    /**
     * joinPk targets the chatRoom updateRoomInPk path. It is separate from joinR2RPk, which posts
     * to the cloud transcoder update under roomPK.
     */
    @POST("/api/chatRoom/updateRoomInPk")
    @Nullable
    Object joinPk(@Body @Nullable ReqJoinPk reqEntity, @NotNull Continuation<? super ApiResponse<RespJoinPkEntity>> continuation);

    @POST("/api/roomPK/updateCloudTranscoder")
    @Nullable
    Object joinR2RPk(@Body @Nullable ReqJoinR2RPk reqEntity, @NotNull Continuation<? super ApiResponse<BaseResponseEntity>> continuation);

    /**
     * Posts to the mute transcoder path and gets back only the base entity.
     */
    @POST("/api/roomPK/updateMuteCloudTranscoder")
    @Nullable
    Object mutePkRoom(@Body @Nullable ReqMutePkRoom reqEntity, @NotNull Continuation<? super ApiResponse<BaseResponseEntity>> continuation);

    /**
     * The only PK call that sends the plain BaseReqEntity; searchPkRoom sends ReqSearchR2RPkRoom
     * to the searchRival path instead.
     */
    @POST("/api/roomPK/randomRival")
    @Nullable
    Object randomPkRoom(@Body @Nullable BaseReqEntity reqEntity, @NotNull Continuation<? super ApiResponse<RespR2RRandomRoomEntity>> continuation);

    @POST("/api/roomPK/searchRival")
    @Nullable
    Object searchPkRoom(@Body @Nullable ReqSearchR2RPkRoom reqEntity, @NotNull Continuation<? super ApiResponse<RespR2RSearchRoomEntity>> continuation);

    /**
     * startP2PPk posts to chatRoom startRoomInPk, whereas startR2RPk below posts to roomPK
     * entertainmentStart.
     */
    @POST("/api/chatRoom/startRoomInPk")
    @Nullable
    Object startP2PPk(@Body @Nullable ReqRoomStartP2PPk reqEntity, @NotNull Continuation<? super ApiResponse<BaseResponseEntity>> continuation);

    @POST("/api/roomPK/home")
    @Nullable
    Object getR2RStartData(@Body @Nullable ReqPkSetting reqEntity, @NotNull Continuation<? super ApiResponse<R2RStartEntity>> continuation);

    /**
     * startR2RPk and matchR2RPkLinkWheat share RespR2RLinkWheatEntity as their payload even though
     * they send different request classes.
     */
    @POST("/api/roomPK/entertainmentStart")
    @Nullable
    Object startR2RPk(@Body @Nullable ReqStartR2RRecreationPk reqEntity, @NotNull Continuation<? super ApiResponse<RespR2RLinkWheatEntity>> continuation);

    @POST("/api/roomPK/linkWheatStarts")
    @Nullable
    Object matchR2RPkLinkWheat(@Body @Nullable ReqMatchR2RPkLinkWheat reqEntity, @NotNull Continuation<? super ApiResponse<RespR2RLinkWheatEntity>> continuation);

    /**
     * stopR2RPk and stopR2RPkBattle both send ReqStopR2RPkBattle. stopR2RPk posts to endOfPKCase,
     * while stopR2RPkBattle posts to turnOnPenaltyTime, so the method names do not match the paths
     * one to one.
     */
    @POST("/api/roomPK/endOfPKCase")
    @Nullable
    Object stopR2RPk(@Body @Nullable ReqStopR2RPkBattle reqEntity, @NotNull Continuation<? super ApiResponse<BaseResponseEntity>> continuation);

    @POST("/api/roomPK/turnOnPenaltyTime")
    @Nullable
    Object stopR2RPkBattle(@Body @Nullable ReqStopR2RPkBattle reqEntity, @NotNull Continuation<? super ApiResponse<BaseResponseEntity>> continuation);

    /**
     * Updates settings with ReqUpdatePkSetting and returns RespUpdateR2RPkSettingEntity, a
     * different type from the RespR2RPkSettingEntity that getPkSetting reads.
     */
    @POST("/api/roomPK/updateOption")
    @Nullable
    Object updatePkSetting(@Body @Nullable ReqUpdatePkSetting reqEntity, @NotNull Continuation<? super ApiResponse<RespUpdateR2RPkSettingEntity>> continuation);
}
