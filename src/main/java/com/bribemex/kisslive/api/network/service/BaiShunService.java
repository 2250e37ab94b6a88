/*
 * Declares two Retrofit suspend endpoints under the baishun path. One posts the plain base request
 * entity to read game configuration. The other posts a game-info request. Each resumes its
 * Continuation with an ApiResponse around its own payload type.
 */
package com.bribemex.kisslive.api.network.service;

import com.bribemex.kisslive.api.data.model.bean.ApiResponse;
import com.bribemex.kisslive.net.bean.req.BaseReqEntity;
import com.bribemex.kisslive.net.bean.req.ReqBaiShunGameInfo;
import com.bribemex.kisslive.net.bean.resp.RespBaiShunGameConfigData;
import com.bribemex.kisslive.net.bean.resp.RespBaiShunGameInfoData;

import kotlin.Metadata;
import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import retrofit2.http.Body;
import retrofit2.http.POST;

@Metadata
public interface BaiShunService {
    @POST("/api/baishun/getConfig")
    @Nullable
    Object getBaiShunGameConfig(@Body @Nullable BaseReqEntity baseReqEntity, @NotNull Continuation<? super ApiResponse<RespBaiShunGameConfigData>> continuation);

    /**
     * Only this call takes the dedicated ReqBaiShunGameInfo body; the config call above sends the
     * base entity.
     */
    @POST("/api/baishun/getGameInfo")
    @Nullable
    Object getBaiShunGameInfo(@Body @Nullable ReqBaiShunGameInfo baseReqEntity, @NotNull Continuation<? super ApiResponse<RespBaiShunGameInfoData>> continuation);
}
