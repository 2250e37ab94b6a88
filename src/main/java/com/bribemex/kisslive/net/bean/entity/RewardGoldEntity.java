/*
 * Read-only holder of game reward data: three nullable strings and three int counts, with getters
 * only and no setters.
 */
package com.bribemex.kisslive.net.bean.entity;

import androidx.annotation.Keep;

import org.jetbrains.annotations.Nullable;

@Keep
public final class RewardGoldEntity {
    @Nullable
    private String gameId;
    @Nullable
    private String gameType;
    /**
     * rewardGoldsJson is kept as raw text; this class does not parse it, and it is not linked to
     * the rewardGolds int.
     */
    @Nullable
    private String rewardGoldsJson;
    private int rewardGolds;
    private int ticket;
    private int seats;

    @Nullable
    public final String getGameId() {
        return gameId;
    }

    @Nullable
    public final String getGameType() {
        return gameType;
    }

    @Nullable
    public final String getRewardGoldsJson() {
        return rewardGoldsJson;
    }

    public final int getRewardGolds() {
        return rewardGolds;
    }

    public final int getTicket() {
        return ticket;
    }

    public final int getSeats() {
        return seats;
    }

}
