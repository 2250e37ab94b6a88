/*
 * Result bean for a first-charge raffle: a countdown and its text, left and right button labels,
 * prompt and description strings, the single reward won and the full reward list. Every field is
 * nullable and is reached only through its getter and setter. Nothing here computes or checks
 * values.
 */
package com.bribemex.kisslive.net.bean.resp;

import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * @description :首充抽奖结果
 */

public final class FirstRaffleRetEntity {
    /**
     * Boxed Integer that starts at 0 but can be set to null, and then unboxing it, as in int c =
     * getCountdown(), throws NullPointerException.
     */
    @Nullable
    private Integer countdown = 0;
    @Nullable
    private String firstCharge;
    @Nullable
    private String countdownDesc;
    @Nullable
    private String leftButton;
    @Nullable
    private String obtainDesc;
    @Nullable
    private String prompt;
    @Nullable
    private String rightButton;
    /**
     * Kept as a String, not a boolean, so callers compare the text themselves.
     */
    @Nullable
    private String showGuideEntrance;
    /**
     * Uses the same element type as obtain, so one item class serves both the single prize and the
     * list.
     */
    @Nullable
    private List<FirstRaffleRetObtainEntity> firstChargeList;
    /**
     * No initializer, so it stays null until setObtain is called.
     */
    @Nullable
    private FirstRaffleRetObtainEntity obtain;


    @Nullable
    public final Integer getCountdown() {
        return this.countdown;
    }

    @Nullable
    public final String getCountdownDesc() {
        return this.countdownDesc;
    }

    @Nullable
    public final String getFirstCharge() {
        return this.firstCharge;
    }

    @Nullable
    public final List<FirstRaffleRetObtainEntity> getFirstChargeList() {
        return this.firstChargeList;
    }

    @Nullable
    public final String getLeftButton() {
        return this.leftButton;
    }

    @Nullable
    public final FirstRaffleRetObtainEntity getObtain() {
        return this.obtain;
    }

    @Nullable
    public final String getObtainDesc() {
        return this.obtainDesc;
    }

    @Nullable
    public final String getPrompt() {
        return this.prompt;
    }

    @Nullable
    public final String getRightButton() {
        return this.rightButton;
    }

    @Nullable
    public final String getShowGuideEntrance() {
        return this.showGuideEntrance;
    }

    /**
     * Accepts null, which overwrites the 0 default.
     */
    public final void setCountdown(@Nullable Integer countdown) {
        this.countdown = countdown;
    }

    public final void setCountdownDesc(@Nullable String countdownDesc) {
        this.countdownDesc = countdownDesc;
    }

    public final void setFirstCharge(@Nullable String firstCharge) {
        this.firstCharge = firstCharge;
    }

    public final void setFirstChargeList(@Nullable List<FirstRaffleRetObtainEntity> firstChargeList) {
        this.firstChargeList = firstChargeList;
    }

    public final void setLeftButton(@Nullable String leftButton) {
        this.leftButton = leftButton;
    }

    public final void setObtain(@Nullable FirstRaffleRetObtainEntity obtain) {
        this.obtain = obtain;
    }

    public final void setObtainDesc(@Nullable String obtainDesc) {
        this.obtainDesc = obtainDesc;
    }

    public final void setPrompt(@Nullable String prompt) {
        this.prompt = prompt;
    }

    public final void setRightButton(@Nullable String rightButton) {
        this.rightButton = rightButton;
    }

    public final void setShowGuideEntrance(@Nullable String showGuideEntrance) {
        this.showGuideEntrance = showGuideEntrance;
    }
}
