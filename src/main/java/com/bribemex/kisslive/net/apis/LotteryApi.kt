/*
 * Wraps the first-recharge, lottery-popup, raffle and phone top-up POST endpoints. Each public
 * method sends either a bare BaseReqEntity or a request object with its options filled from the
 * arguments. It creates a LotteryService proxy from getDefaultRetrofit() for that call and returns
 * the Observable composed with RxSchedulersHelper.threadOnIOMain(). The guide-popup and raffle
 * calls share one request type and one response type.
 */
package com.bribemex.kisslive.net.apis

import com.bribemex.kisslive.net.bean.req.BaseReqEntity
import com.bribemex.kisslive.net.bean.req.ReqGuidePopup
import com.bribemex.kisslive.net.bean.req.ReqTopUpPhoneBill
import com.bribemex.kisslive.net.bean.resp.RespFirstRechargeResult
import com.bribemex.kisslive.net.bean.resp.RespLotteryData
import com.bribemex.kisslive.net.bean.resp.RespLotteryRaffle
import com.bribemex.kisslive.net.bean.resp.RespTopUp
import com.bribemex.kisslive.net.okhttp.RxSchedulersHelper

import io.reactivex.Observable

import retrofit2.http.Body
import retrofit2.http.POST

object LotteryApi : BaseApi() {

    /**
     * The body parameters are declared nullable, but every wrapper in this object passes a newly
     * built, non-null request.
     */
    interface LotteryService {
        /**
         * 首充结果查询
         */
        @POST("/api/activityExtend/firstRechargeResult")
        fun getFirstRechargeResult(@Body body: BaseReqEntity?): Observable<RespFirstRechargeResult>

        /**
         * 引导弹窗抽奖
         */
        @POST("/api/activityExtend/guidePopup")
        fun getGuidePopup(@Body body: ReqGuidePopup?): Observable<RespLotteryRaffle>

        /**
         * 抽奖弹窗
         */
        @POST("/api/activityExtend/popup")
        fun getLotteryData(@Body body: BaseReqEntity?): Observable<RespLotteryData>

        /**
         * 抽奖
         */
        @POST("/api/activityExtend/raffle")
        fun lotteryRaffle(@Body body: ReqGuidePopup?): Observable<RespLotteryRaffle>

        /**
         * 充值话费
         */
        @POST("/api/activityExtend/topup")
        fun topUpPhoneBill(@Body body: ReqTopUpPhoneBill?): Observable<RespTopUp>
    }

    /**
     * 首充结果查询
     */
    fun getFirstRechargeResult(): Observable<RespFirstRechargeResult> {
        // The body is a plain BaseReqEntity; this method fills in no options, so the request
        // carries only what BaseReqEntity itself holds.
        return getDefaultRetrofit().create(LotteryService::class.java)
            .getFirstRechargeResult(BaseReqEntity())
            .compose(RxSchedulersHelper.threadOnIOMain())
    }

    /**
     * 引导弹窗抽奖
     */
    fun getGuidePopup(roomId: String): Observable<RespLotteryRaffle> {
        // Only roomId is set; it is passed through without any check for blank values.
        val request = ReqGuidePopup()
        request.options.roomId = roomId
        return getDefaultRetrofit().create(LotteryService::class.java)
            .getGuidePopup(request)
            .compose(RxSchedulersHelper.threadOnIOMain())
    }

    /**
     * 抽奖弹窗
     */
    fun getLotteryData(): Observable<RespLotteryData> {
        // Like the first-recharge query, this sends a BaseReqEntity with no options set by this
        // method.
        return getDefaultRetrofit().create(LotteryService::class.java)
            .getLotteryData(BaseReqEntity())
            .compose(RxSchedulersHelper.threadOnIOMain())
    }

    /**
     * 抽奖
     */
    fun lotteryRaffle(roomId: String): Observable<RespLotteryRaffle> {
        // Reuses ReqGuidePopup, so the raffle endpoint receives the same body shape as the guide
        // popup: just roomId. Both also parse into RespLotteryRaffle.
        val request = ReqGuidePopup()
        request.options.roomId = roomId
        return getDefaultRetrofit().create(LotteryService::class.java)
            .lotteryRaffle(request)
            .compose(RxSchedulersHelper.threadOnIOMain())
    }

    /**
     * 充值话费
     */
    fun topUpPhoneBill(phone: String, operatorCode: String): Observable<RespTopUp> {
        // The phone number and operator code are copied as given; nothing here checks their format
        // or that they belong together.
        val request = ReqTopUpPhoneBill()
        request.options.phone = phone
        request.options.operatorCode = operatorCode
        return getDefaultRetrofit().create(LotteryService::class.java)
            .topUpPhoneBill(request)
            .compose(RxSchedulersHelper.threadOnIOMain())
    }

}
