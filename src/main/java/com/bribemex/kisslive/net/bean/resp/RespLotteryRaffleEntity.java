/*
 * Raffle outcome: a banner list, first, second and other result objects, and an int result, each
 * behind a getter and setter. Object fields are nullable and start as null, and result starts at
 * 0.
 */
package com.bribemex.kisslive.net.bean.resp;

import com.bribemex.kisslive.model.BannerEntity;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public final class RespLotteryRaffleEntity {
    @Nullable
    private List<? extends BannerEntity> banner;
    @Nullable
    private FirstRaffleRetEntity firstRaffleRet;
    @Nullable
    private OtherRaffleRetEntity otherRaffleRet;
    private int result;
    @Nullable
    private SecondRaffleRetEntity secondRaffleRet;

    @Nullable
    public final List<BannerEntity> getBanner() {
        // The unchecked cast changes only the static type. The same stored list is returned, so a
        // list of a BannerEntity subtype is handed out as List<BannerEntity>, and writes through
        // it reach this object.
        return (List<BannerEntity>) this.banner;
    }

    @Nullable
    public final FirstRaffleRetEntity getFirstRaffleRet() {
        return this.firstRaffleRet;
    }

    @Nullable
    public final OtherRaffleRetEntity getOtherRaffleRet() {
        return this.otherRaffleRet;
    }

    public final int getResult() {
        return this.result;
    }

    @Nullable
    public final SecondRaffleRetEntity getSecondRaffleRet() {
        return this.secondRaffleRet;
    }

    public final void setBanner(@Nullable List<? extends BannerEntity> banner) {
        this.banner = banner;
    }

    public final void setFirstRaffleRet(@Nullable FirstRaffleRetEntity firstRaffleRet) {
        this.firstRaffleRet = firstRaffleRet;
    }

    public final void setOtherRaffleRet(@Nullable OtherRaffleRetEntity otherRaffleRet) {
        this.otherRaffleRet = otherRaffleRet;
    }

    public final void setResult(int result) {
        this.result = result;
    }

    public final void setSecondRaffleRet(@Nullable SecondRaffleRetEntity secondRaffleRet) {
        this.secondRaffleRet = secondRaffleRet;
    }
}
