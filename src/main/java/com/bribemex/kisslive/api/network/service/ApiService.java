/*
 * Declares the Retrofit endpoint for app initialization. It posts a base request entity and
 * resumes the caller's coroutine with the wrapped init response.
 */
package com.bribemex.kisslive.api.network.service;

import com.bribemex.kisslive.api.data.model.bean.ApiResponse;
import com.bribemex.kisslive.net.bean.req.BaseReqEntity;
import com.bribemex.kisslive.net.bean.resp.RespAppInit;

import kotlin.Metadata;
import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import retrofit2.http.Body;
import retrofit2.http.POST;

@Metadata
public interface ApiService {
    /**
     * The leading slash makes the path absolute, so it keeps only the host from the base URL and
     * drops any path segment the base URL has.
     */
    @POST("/api/user/appInit")
    @Nullable
    Object getAppInit(@Body @Nullable BaseReqEntity reqEntity, @NotNull Continuation<? super ApiResponse<RespAppInit>> continuation);
}
