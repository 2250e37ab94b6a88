/*
 * Bundles a UserEntity with gift banner text, a banner route, a LocationData list, pool gift
 * entries and a server time, all as public fields. Nothing is defaulted, so objects and lists stay
 * null and insertTime stays 0.
 */
package com.bribemex.kisslive.net.bean.resp;

import com.bribemex.kisslive.model.BannerEntity;
import com.bribemex.kisslive.model.LocationData;
import com.bribemex.kisslive.model.UserEntity;

import java.util.List;

public class RespUserEntity {
    public UserEntity userInfo;
    public String closeGiftBanner;
    public String giftDesc;
    public BannerEntity giftDescRoute;
    public List<LocationData> bannerActivity;
    public List<RespPoolGiftEntity> randomPoolGiftInfoList;
    public long insertTime;//插入请求的服务器最新时间
}
