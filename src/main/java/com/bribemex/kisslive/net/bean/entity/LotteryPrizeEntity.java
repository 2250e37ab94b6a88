/*
 * Holds a prize's name, image address and decoded bitmap; only the image address and the bitmap
 * have setters.
 */
package com.bribemex.kisslive.net.bean.entity;

import android.graphics.Bitmap;

import androidx.annotation.Keep;

import org.jetbrains.annotations.Nullable;

@Keep
public final class LotteryPrizeEntity {
    /**
     * 奖品名称
     */
    @Nullable
    private String name;

    /**
     * 奖品图标地址
     */
    @Nullable
    private String imgurl;

    /**
     * 奖品图标
     */
    @Nullable
    private Bitmap imgBitmap;

    /**
     * 奖品排序
     */
    private final int sort;

    /**
     * sort is final and set to -1 here; nothing in the class changes it, so getSort returns -1 for
     * instances built by this constructor.
     */
    public LotteryPrizeEntity() {
        sort = -1;
    }

    @Nullable
    public final String getName() {
        return name;
    }

    @Nullable
    public final String getImgurl() {
        return imgurl;
    }

    public final void setImgurl(@Nullable String imgurl) {
        this.imgurl = imgurl;
    }

    public final int getSort() {
        return sort;
    }

    @Nullable
    public final Bitmap getImgBitmap() {
        return imgBitmap;
    }

    /**
     * Stores the bitmap reference as given; the entity does not copy or recycle it.
     */
    public final void setImgBitmap(@Nullable Bitmap imgBitmap) {
        this.imgBitmap = imgBitmap;
    }
}
