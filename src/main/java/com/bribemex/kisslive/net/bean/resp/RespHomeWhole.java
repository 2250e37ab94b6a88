/*
 * Bundles home page data: top banners of RoomGameEntity, two rows of BannerEntity ads, room tags,
 * a default index and an optional dialog banner.
 */
package com.bribemex.kisslive.net.bean.resp;

import com.bribemex.kisslive.model.BannerEntity;
import com.bribemex.kisslive.model.RoomGameEntity;
import com.bribemex.kisslive.model.RoomTagEntity;

import java.util.List;

public class RespHomeWhole {

    /**
     * 顶部banner
     */
    public List<RoomGameEntity> bannerList;

    /**
     * 第一行滚动广告
     */
    public List<BannerEntity> firstBanner;

    /**
     * 第二行滚动广告
     */
    public List<BannerEntity> secondBanner;


    /**
     * 标签数据
     */
    public List<RoomTagEntity> roomTagList;

    /**
     * Index of the tab shown first; it is 0 when the response omits it.
     */
    public int defaultIndex;


    /**
     * 弹窗
     */
    public BannerEntity dialogBanner;
}
