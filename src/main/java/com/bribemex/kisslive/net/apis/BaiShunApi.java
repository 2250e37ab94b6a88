/*
 * Declares two POST endpoints as a Retrofit service interface, and wraps each one in a static
 * method. Each wrapper builds the request body, creates the service from BaseApi's shared Retrofit
 * for the current domain, and applies RxSchedulersHelper.threadOnIOMain. The returned Observable
 * sends nothing until it is subscribed.
 */
package com.bribemex.kisslive.net.apis;

import com.bribemex.kisslive.net.bean.req.BaseReqEntity;
import com.bribemex.kisslive.net.bean.req.ReqBaiShunGameInfo;
import com.bribemex.kisslive.net.bean.resp.RespBaiShunGameConfigData;
import com.bribemex.kisslive.net.bean.resp.RespBaiShunGameInfoData;
import com.bribemex.kisslive.net.okhttp.RxSchedulersHelper;

import io.reactivex.Observable;

import retrofit2.http.Body;
import retrofit2.http.POST;

public class BaiShunApi {
     interface BaiShunService{
       @POST("/api/baishun/getGameInfo")
       Observable<RespBaiShunGameInfoData> getBaiShunGameInfo(@Body ReqBaiShunGameInfo req);

       @POST("/api/baishun/getConfig")
       Observable<RespBaiShunGameConfigData> getBaiShunGameConfig(@Body BaseReqEntity req);

    }

    public static Observable<RespBaiShunGameInfoData> getBaiShunGameInfo(long gameId){
        ReqBaiShunGameInfo reqEntity =  new ReqBaiShunGameInfo();
        reqEntity.options.gameId = gameId;
        // The Retrofit instance is looked up on each call, so a domain switch made between calls
        // applies to the next request.
        return  BaseApi.getDefaultRetrofit().create(BaiShunService.class).getBaiShunGameInfo(reqEntity ).compose(RxSchedulersHelper.threadOnIOMain());
    }

    public static Observable<RespBaiShunGameConfigData> getBaiShunGameConfig(){
        return  BaseApi.getDefaultRetrofit().create(BaiShunService.class).getBaiShunGameConfig(new BaseReqEntity()).compose(RxSchedulersHelper.threadOnIOMain());
    }

}
