/*
 * Holds topic detail values: join and dynamic amounts, a description and a title as nullable
 * strings, plus a banner list and a DynamicEntity list. Each value has a getter and a setter.
 * Fields start null and nothing fills defaults, so every getter may return null. The banner list
 * is stored under a wildcard type and cast when read, which is why its getter and setter use
 * different list types.
 */
package com.bribemex.kisslive.net.bean.resp;

import com.bribemex.kisslive.model.BannerEntity;
import com.bribemex.kisslive.model.DynamicEntity;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public final class RespTopicDetail {
    /**
     * The amount is kept as a string, so any arithmetic needs the caller to parse it first.
     */
    @Nullable
    private String joinAmount;

    @Nullable
    public final String getJoinAmount() {
        return this.joinAmount;
    }

    @Nullable
    private String dynamicAmount;

    @Nullable
    public final String getDynamicAmount() {
        return this.dynamicAmount;
    }

    @Nullable
    private String topicDesc;

    @Nullable
    public final String getTopicDesc() {
        return this.topicDesc;
    }

    @Nullable
    private String title;

    @Nullable
    public final String getTitle() {
        return this.title;
    }

    /**
     * The wildcard type lets setBannerList accept a list of any BannerEntity subtype without
     * copying it.
     */
    @Nullable
    private List<? extends BannerEntity> bannerList;

    @Nullable
    @SuppressWarnings("unchecked")
    public final List<BannerEntity> getBannerList() {
        // The cast is unchecked and returns the stored list object itself, so the caller gets
        // exactly the list last passed to setBannerList.
        return (List<BannerEntity>) this.bannerList;
    }

    @Nullable
    private List<DynamicEntity> dynamicList;

    @Nullable
    public final List<DynamicEntity> getDynamicList() {
        return this.dynamicList;
    }

    public final void setJoinAmount(@Nullable String joinAmount) {
        this.joinAmount = joinAmount;
    }

    public final void setDynamicAmount(@Nullable String dynamicAmount) {
        this.dynamicAmount = dynamicAmount;
    }

    public final void setTopicDesc(@Nullable String topicDesc) {
        this.topicDesc = topicDesc;
    }

    public final void setTitle(@Nullable String title) {
        this.title = title;
    }

    public final void setBannerList(@Nullable List<? extends BannerEntity> bannerList) {
        this.bannerList = bannerList;
    }

    public final void setDynamicList(@Nullable List<DynamicEntity> dynamicList) {
        this.dynamicList = dynamicList;
    }
}
