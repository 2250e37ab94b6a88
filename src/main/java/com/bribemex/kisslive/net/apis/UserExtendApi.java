/*
 * Declares user-extension POST endpoints as a Retrofit service. Static wrappers fill a request's
 * options, create the service from the inherited getDefaultRetrofit and return Observables
 * scheduled by threadOnIOMain. Each call builds a fresh request entity and service proxy, so the
 * domain in effect at call time decides the server. Nothing is sent until the caller subscribes,
 * and failures arrive through the subscriber's error path.
 */
package com.bribemex.kisslive.net.apis;

import com.bribemex.kisslive.net.bean.req.BaseReqEntity;
import com.bribemex.kisslive.net.bean.req.ReqGetTreasureBox;
import com.bribemex.kisslive.net.bean.req.ReqGetTreasureBoxInfo;
import com.bribemex.kisslive.net.bean.req.ReqGiftList;
import com.bribemex.kisslive.net.bean.req.ReqUserId;
import com.bribemex.kisslive.net.bean.resp.RespGetTreasureBox;
import com.bribemex.kisslive.net.bean.resp.RespGetTreasureBoxInfo;
import com.bribemex.kisslive.net.bean.resp.RespPropList;
import com.bribemex.kisslive.net.bean.resp.RespShareDefaultTabIndex;
import com.bribemex.kisslive.net.okhttp.RxSchedulersHelper;

import io.reactivex.Observable;

import retrofit2.http.Body;
import retrofit2.http.POST;

public class UserExtendApi extends BaseApi{
    interface UserExtendService{

        //获取宝箱
        @POST("/api/firstPage/newUserSignBox")
        Observable<RespGetTreasureBox> getTreasureBox(@Body ReqGetTreasureBox reqGetTreasureBox);

        //梦幻宝箱信息
        @POST("/api/userExtend/treasureInfo")
        Observable<RespGetTreasureBoxInfo> getTreasureBoxInfo(@Body ReqGetTreasureBoxInfo reqGetTreasureBoxInfo);

        //上报信息
        @POST("/api/userExtend/reportInteractiveData")
        Observable<Object> reportInteractiveData(@Body ReqUserId reqUserId);

        @POST("/api/userExtend/userBackpackGift")
        Observable<RespPropList> getPropList(@Body ReqGiftList reqGetTreasureBoxInfo);

        @POST("/api/userExtend/getShareTabIndex")
        Observable<RespShareDefaultTabIndex> getShareTabIndex(@Body BaseReqEntity reqEntity);

    }

    public static Observable<RespShareDefaultTabIndex> getShareTabIndex(){
        // Sends a bare BaseReqEntity with no options filled in.
        return  getDefaultRetrofit().create(UserExtendService.class).getShareTabIndex(new BaseReqEntity()).compose(RxSchedulersHelper.threadOnIOMain());
    }

    public static Observable<RespPropList> getPropList(String type){
        ReqGiftList reqGetTreasureBox = new ReqGiftList();
        // The type string is copied into the options as given, with no check here.
        reqGetTreasureBox.options.type = type;
        return  getDefaultRetrofit().create(UserExtendService.class).getPropList(reqGetTreasureBox).compose(RxSchedulersHelper.threadOnIOMain());
    }


    public static Observable<RespGetTreasureBox> getTreasureBox(String boxId,String roomId){
        ReqGetTreasureBox reqGetTreasureBox = new ReqGetTreasureBox();
        // option is the same object as reqGetTreasureBox.options, so setting its fields changes
        // the request that is sent.
        ReqGetTreasureBox.Option option = reqGetTreasureBox.options;
        option.boxId = boxId;
        option.roomId = roomId;
        return  getDefaultRetrofit().create(UserExtendService.class).getTreasureBox(reqGetTreasureBox).compose(RxSchedulersHelper.threadOnIOMain());
    }


    public static  Observable<RespGetTreasureBoxInfo> getTreasureBoxInfo(String boxId){
        ReqGetTreasureBoxInfo reqGetTreasureBoxInfo = new ReqGetTreasureBoxInfo();
        reqGetTreasureBoxInfo.options.boxId = boxId;
        return  getDefaultRetrofit().create(UserExtendService.class).getTreasureBoxInfo(reqGetTreasureBoxInfo) .compose(RxSchedulersHelper.threadOnIOMain());
    }



    public static Observable<Object> reportInteractiveData(String userId,int msgType){
        ReqUserId reqUserId = new ReqUserId();
        // As above, writing through option fills the request's own options.
        ReqUserId.Option option = reqUserId.options;
        option.userId = userId;
        // msgType is passed through as given, with no range check here.
        option.msgType = msgType;
        return  getDefaultRetrofit().create(UserExtendService.class).reportInteractiveData(reqUserId) .compose(RxSchedulersHelper.threadOnIOMain());
    }


}
