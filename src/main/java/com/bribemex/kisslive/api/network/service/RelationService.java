/*
 * Declares three Retrofit suspend endpoints under the user path for relations: answering an
 * invite, reading relation info for a connected chat room, and a relation buy exposed as sending
 * an invite. Each posts its own request class and resumes with an ApiResponse, and the Object
 * return is the response or the suspension marker.
 */
package com.bribemex.kisslive.api.network.service;

import com.bribemex.kisslive.api.data.model.bean.ApiResponse;
import com.bribemex.kisslive.net.bean.req.ReqRelationBuyEntity;
import com.bribemex.kisslive.net.bean.req.ReqRelationInvite;
import com.bribemex.kisslive.net.bean.req.ReqRoomConnectRelationInfo;
import com.bribemex.kisslive.net.bean.resp.BaseResponseEntity;
import com.bribemex.kisslive.net.bean.resp.RespRoomConnectRelationInfoEntity;
import com.bribemex.kisslive.net.bean.resp.RespSendRelationInviteEntity;

import kotlin.Metadata;
import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import retrofit2.http.Body;
import retrofit2.http.POST;

@Metadata
public interface RelationService {
    /**
     * Sends ReqRelationInvite to progressRelationInvite and expects only the base entity back.
     */
    @POST("/api/user/progressRelationInvite")
    @Nullable
    Object operateRelationInvite(@Body @Nullable ReqRelationInvite reqEntity, @NotNull Continuation<? super ApiResponse<BaseResponseEntity>> continuation);

    @POST("/api/user/chatRoomRelationInfo")
    @Nullable
    Object roomConnectRelationInfo(@Body @Nullable ReqRoomConnectRelationInfo reqEntity, @NotNull Continuation<? super ApiResponse<RespRoomConnectRelationInfoEntity>> continuation);

    /**
     * sendRelationInvite posts ReqRelationBuyEntity to userRelationBuy, not to an invite path.
     */
    @POST("/api/user/userRelationBuy")
    @Nullable
    Object sendRelationInvite(@Body @Nullable ReqRelationBuyEntity reqEntity, @NotNull Continuation<? super ApiResponse<RespSendRelationInviteEntity>> continuation);
}
