/*
 * Lottery screen data held in private fields behind paired getters and setters, with no other
 * logic. Object fields are nullable and start as null, and the int fields start at 0 except
 * countdown. Getters return the stored references, so a list taken from getPrizeList or
 * getTaskList is the same object the entity keeps.
 */
package com.bribemex.kisslive.net.bean.resp;

import com.bribemex.kisslive.net.bean.entity.LotteryCancelEntity;
import com.bribemex.kisslive.net.bean.entity.LotteryPrizeEntity;
import com.bribemex.kisslive.net.bean.entity.LotteryTaskEntity;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public final class RespLotteryEntity {
    @Nullable
    private String buttonText;
    @Nullable
    private String buttonUnder;
    @Nullable
    private LotteryCancelEntity cancel;
    /**
     * Starts at 30 instead of 0, so an object whose countdown is never set still reports 30 from
     * getCountdown. setCountdown overwrites it with any int, including 0 or a negative value.
     */
    private int countdown = 30;
    @Nullable
    private String illustrate;
    @Nullable
    private List<LotteryPrizeEntity> prizeList;
    @Nullable
    private List<LotteryTaskEntity> taskList;
    /**
     * Starts at 0, and setTimes accepts any int without checks.
     */
    private int times;
    @Nullable
    private String timesDesc;
    /**
     * A plain int with no range check in setWinning; it stays 0 until set.
     */
    private int winning;

    @Nullable
    public final String getButtonText() {
        return buttonText;
    }

    @Nullable
    public final String getButtonUnder() {
        return buttonUnder;
    }

    @Nullable
    public final LotteryCancelEntity getCancel() {
        return cancel;
    }

    public final int getCountdown() {
        return countdown;
    }

    @Nullable
    public final String getIllustrate() {
        return illustrate;
    }

    @Nullable
    public final List<LotteryPrizeEntity> getPrizeList() {
        return prizeList;
    }

    @Nullable
    public final List<LotteryTaskEntity> getTaskList() {
        return taskList;
    }

    public final int getTimes() {
        return times;
    }

    @Nullable
    public final String getTimesDesc() {
        return timesDesc;
    }

    public final int getWinning() {
        return winning;
    }

    public final void setButtonText(@Nullable String buttonText) {
        this.buttonText = buttonText;
    }

    public final void setButtonUnder(@Nullable String buttonUnder) {
        this.buttonUnder = buttonUnder;
    }

    public final void setCancel(@Nullable LotteryCancelEntity cancel) {
        this.cancel = cancel;
    }

    public final void setCountdown(int countdown) {
        this.countdown = countdown;
    }

    public final void setIllustrate(@Nullable String illustrate) {
        this.illustrate = illustrate;
    }

    public final void setPrizeList(@Nullable List<LotteryPrizeEntity> prizeList) {
        this.prizeList = prizeList;
    }

    public final void setTaskList(@Nullable List<LotteryTaskEntity> taskList) {
        this.taskList = taskList;
    }

    public final void setTimes(int times) {
        this.times = times;
    }

    public final void setTimesDesc(@Nullable String timesDesc) {
        this.timesDesc = timesDesc;
    }

    public final void setWinning(int winning) {
        this.winning = winning;
    }
}
