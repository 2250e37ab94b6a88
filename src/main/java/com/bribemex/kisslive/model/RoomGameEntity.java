/*
 * Serializable holder for a banner list, a style String and an int index that defaults to 0.
 */
package com.bribemex.kisslive.model;

import java.io.Serializable;
import java.util.List;

/**
 * 新版本的弹窗
 */
public class RoomGameEntity implements Serializable {
    public List<BannerEntity> bannerDataList;
    public String homePageStyleType;
    public int index;//spinner 索引
}
