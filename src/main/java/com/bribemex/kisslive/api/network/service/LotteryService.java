/*
 * Declares Retrofit suspend endpoints under activityExtend for first-recharge results, popups,
 * raffles and phone-bill top-ups. Each method posts its body, serialized by the Retrofit
 * converter, and resumes the coroutine through the Continuation with an ApiResponse wrapper. The
 * Object return holds either that response or the coroutine suspension marker.
 */
package com.bribemex.kisslive.api.network.service;

import com.bribemex.kisslive.api.data.model.bean.ApiResponse;
import com.bribemex.kisslive.net.bean.req.BaseReqEntity;
import com.bribemex.kisslive.net.bean.req.ReqGuidePopup;
import com.bribemex.kisslive.net.bean.req.ReqTopUpPhoneBill;
import com.bribemex.kisslive.net.bean.resp.RespFirstRechargeResult;
import com.bribemex.kisslive.net.bean.resp.RespLotteryData;
import com.bribemex.kisslive.net.bean.resp.RespLotteryRaffle;
import com.bribemex.kisslive.net.bean.resp.RespTopUp;

import kotlin.Metadata;
import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import retrofit2.http.Body;
import retrofit2.http.POST;

@Metadata
public interface LotteryService {
    @POST("/api/activityExtend/firstRechargeResult")
    @Nullable
    Object getFirstRechargeResult(@Body @Nullable BaseReqEntity baseReqEntity, @NotNull Continuation<? super ApiResponse<RespFirstRechargeResult>> continuation);

    /**
     * Shares ReqGuidePopup and RespLotteryRaffle with lotteryRaffle, so changing either class
     * changes both the guide popup call and the raffle call.
     */
    @POST("/api/activityExtend/guidePopup")
    @Nullable
    Object getGuidePopup(@Body @Nullable ReqGuidePopup baseReqEntity, @NotNull Continuation<? super ApiResponse<RespLotteryRaffle>> continuation);

    /**
     * This call posts to the popup path, not the raffle path, even though it is named for lottery
     * data.
     */
    @POST("/api/activityExtend/popup")
    @Nullable
    Object getLotteryData(@Body @Nullable BaseReqEntity baseReqEntity, @NotNull Continuation<? super ApiResponse<RespLotteryData>> continuation);

    @POST("/api/activityExtend/raffle")
    @Nullable
    Object lotteryRaffle(@Body @Nullable ReqGuidePopup baseReqEntity, @NotNull Continuation<? super ApiResponse<RespLotteryRaffle>> continuation);

    @POST("/api/activityExtend/topup")
    @Nullable
    Object topUpPhoneBill(@Body @Nullable ReqTopUpPhoneBill reqTopUpPhoneBill, @NotNull Continuation<? super ApiResponse<RespTopUp>> continuation);
}
