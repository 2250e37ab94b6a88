/*
 * Holds two lists of BannerEntity, firstBanner and secondBanner, stored by reference as passed, so
 * later changes to the caller's lists show through here.
 */
package com.bribemex.kisslive.eventbus;

import com.bribemex.kisslive.model.BannerEntity;

import java.util.List;

/**
 * Description:首页轮播
 */

public class EventWholeBannerRefresh {


    /**
     * Either list may be null; the constructor does not check.
     */
    public EventWholeBannerRefresh(List<BannerEntity> firstBanner, List<BannerEntity> secondBanner) {
        this.firstBanner = firstBanner;
        this.secondBanner = secondBanner;
    }

    public List<BannerEntity> firstBanner;
    public List<BannerEntity> secondBanner;
}
