/*
 * Holds a list of BannerEntity items and nothing else.
 */
package com.bribemex.kisslive.net.bean.resp;

import com.bribemex.kisslive.model.BannerEntity;

import java.util.List;

public class RespOfficialWarmUp {
    public List<BannerEntity> bannerList;
}
