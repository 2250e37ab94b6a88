/*
 * Medal overview data: int counts, the medal and shown-medal lists, a URL and unlock text, each
 * behind a getter and setter. The class is not final and RespOtherMedalList extends it, but every
 * accessor here is final, so a subclass adds fields without changing these.
 */
package com.bribemex.kisslive.net.bean.resp;

import com.bribemex.kisslive.model.MedalEntity;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public class RespMyMedalList {
    /**
     * The int fields start at 0, and their setters accept any value without checks.
     */
    private int medalAchieveValue;
    private int medalCount;
    @Nullable
    private List<? extends MedalEntity> medalList;
    @Nullable
    private String nobilityUrl;
    private int ownMedalCount;
    @Nullable
    private List<? extends MedalEntity> showMedalList;
    private int unlockCount;
    @Nullable
    private String unlockText;

    public final int getMedalAchieveValue() {
        return this.medalAchieveValue;
    }

    public final int getMedalCount() {
        return this.medalCount;
    }

    @Nullable
    public final List<MedalEntity> getMedalList() {
        // An unchecked cast over the stored wildcard list; the same list object is returned, not a
        // copy, as in getShowMedalList.
        return (List<MedalEntity>) this.medalList;
    }

    @Nullable
    public final String getNobilityUrl() {
        return this.nobilityUrl;
    }

    public final int getOwnMedalCount() {
        return this.ownMedalCount;
    }

    @Nullable
    public final List<MedalEntity> getShowMedalList() {
        return (List<MedalEntity>) this.showMedalList;
    }

    public final int getUnlockCount() {
        return this.unlockCount;
    }

    @Nullable
    public final String getUnlockText() {
        return this.unlockText;
    }

    public final void setMedalAchieveValue(int medalAchieveValue) {
        this.medalAchieveValue = medalAchieveValue;
    }

    public final void setMedalCount(int medalCount) {
        this.medalCount = medalCount;
    }

    /**
     * Keeps the passed list itself, so later changes by the caller are visible through
     * getMedalList.
     */
    public final void setMedalList(@Nullable List<? extends MedalEntity> medalList) {
        this.medalList = medalList;
    }

    public final void setNobilityUrl(@Nullable String nobilityUrl) {
        this.nobilityUrl = nobilityUrl;
    }

    public final void setOwnMedalCount(int ownMedalCount) {
        this.ownMedalCount = ownMedalCount;
    }

    public final void setShowMedalList(@Nullable List<? extends MedalEntity> showMedalList) {
        this.showMedalList = showMedalList;
    }

    public final void setUnlockCount(int unlockCount) {
        this.unlockCount = unlockCount;
    }

    public final void setUnlockText(@Nullable String unlockText) {
        this.unlockText = unlockText;
    }
}
