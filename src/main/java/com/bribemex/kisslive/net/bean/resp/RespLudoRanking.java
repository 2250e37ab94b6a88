/*
 * Ludo ranking data: a list of UserEntity rows and a separate UserEntity, both nullable, each with
 * a getter and setter.
 */
package com.bribemex.kisslive.net.bean.resp;

import com.bribemex.kisslive.model.UserEntity;

import java.util.ArrayList;

import org.jetbrains.annotations.Nullable;

public final class RespLudoRanking {
    @Nullable
    private ArrayList<UserEntity> rankingList;
    @Nullable
    private UserEntity userData;

    @Nullable
    public final ArrayList<UserEntity> getRankingList() {
        return this.rankingList;
    }

    @Nullable
    public final UserEntity getUserData() {
        return this.userData;
    }

    /**
     * Stores the given ArrayList itself, so later changes to it show through getRankingList.
     */
    public final void setRankingList(@Nullable ArrayList<UserEntity> rankingList) {
        this.rankingList = rankingList;
    }

    public final void setUserData(@Nullable UserEntity userData) {
        this.userData = userData;
    }
}
