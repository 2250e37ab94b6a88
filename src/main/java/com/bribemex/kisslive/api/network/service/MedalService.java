/*
 * Declares Retrofit suspend endpoints under the medal path for the ranking, the medal lists of
 * self and of another user, and the wear, replace and remove actions. Requests carry a page
 * entity, a user id, a medal request or the base entity. Callers receive an ApiResponse wrapping
 * the typed result, and the Object return is either that response or the coroutine suspension
 * marker.
 */
package com.bribemex.kisslive.api.network.service;

import com.bribemex.kisslive.api.data.model.bean.ApiResponse;
import com.bribemex.kisslive.net.bean.req.BasePageReqEntity;
import com.bribemex.kisslive.net.bean.req.BaseReqEntity;
import com.bribemex.kisslive.net.bean.req.ReqMedal;
import com.bribemex.kisslive.net.bean.req.ReqUserId;
import com.bribemex.kisslive.net.bean.resp.RespMedalRanking;
import com.bribemex.kisslive.net.bean.resp.RespMyMedalList;
import com.bribemex.kisslive.net.bean.resp.RespOtherMedalList;

import kotlin.Metadata;
import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import retrofit2.http.Body;
import retrofit2.http.POST;

@Metadata
public interface MedalService {
    @POST("/api/medal/medalRanking")
    @Nullable
    Object medalRanking(@Body @NotNull BasePageReqEntity reqEntity, @NotNull Continuation<? super ApiResponse<RespMedalRanking>> continuation);

    /**
     * The three medal actions all send ReqMedal and type their payload as Object, so no typed data
     * comes back and any outcome has to be read from the ApiResponse wrapper itself.
     */
    @POST("/api/medal/removeMedal")
    @Nullable
    Object removeMedal(@Body @NotNull ReqMedal reqEntity, @NotNull Continuation<? super ApiResponse<Object>> continuation);

    @POST("/api/medal/replaceMedal")
    @Nullable
    Object replaceMedal(@Body @NotNull ReqMedal reqEntity, @NotNull Continuation<? super ApiResponse<Object>> continuation);

    /**
     * Named wearMedal, but it posts to the useMedal path.
     */
    @POST("/api/medal/useMedal")
    @Nullable
    Object wearMedal(@Body @NotNull ReqMedal reqEntity, @NotNull Continuation<? super ApiResponse<Object>> continuation);

    @POST("/api/medal/otherMedalList")
    @Nullable
    Object getOtherMedalList(@Body @NotNull ReqUserId reqEntity, @NotNull Continuation<? super ApiResponse<RespOtherMedalList>> continuation);

    @POST("/api/medal/selfMedalList")
    @Nullable
    Object getMyMedalList(@Body @NotNull BaseReqEntity reqEntity, @NotNull Continuation<? super ApiResponse<RespMyMedalList>> continuation);
}
