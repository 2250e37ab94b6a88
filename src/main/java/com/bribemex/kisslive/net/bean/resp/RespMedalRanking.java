/*
 * Medal ranking data: an int gap, a ranking kept as a String and a list of UserEntity, each with a
 * getter and setter.
 */
package com.bribemex.kisslive.net.bean.resp;

import com.bribemex.kisslive.model.UserEntity;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public final class RespMedalRanking {
    private int achieveGap;
    @Nullable
    private String ranking;
    @Nullable
    private List<? extends UserEntity> rankingList;

    public final int getAchieveGap() {
        return this.achieveGap;
    }

    @Nullable
    public final String getRanking() {
        return this.ranking;
    }

    @Nullable
    public final List<UserEntity> getRankingList() {
        // The cast only relabels the stored wildcard list as List<UserEntity>; it returns that
        // same list, not a copy.
        return (List<UserEntity>) this.rankingList;
    }

    public final void setAchieveGap(int achieveGap) {
        this.achieveGap = achieveGap;
    }

    public final void setRanking(@Nullable String ranking) {
        this.ranking = ranking;
    }

    public final void setRankingList(@Nullable List<? extends UserEntity> rankingList) {
        this.rankingList = rankingList;
    }
}
