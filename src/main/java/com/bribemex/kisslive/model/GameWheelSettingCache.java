/*
 * Keeps the last settings used for a wheel game: price, player count, whether the user also
 * joined, and a time value.
 */
package com.bribemex.kisslive.model;

import org.jetbrains.annotations.NotNull;

public final class GameWheelSettingCache {
    /**
     * Defaults to true, so a fresh instance reports joining while price, player and time read 0.
     */
    private boolean lastAlsoJoin = true;
    private int lastPlayer;
    private int lastPrice;
    private long lastTime;

    public final boolean getLastAlsoJoin() {
        return this.lastAlsoJoin;
    }

    public final int getLastPlayer() {
        return this.lastPlayer;
    }

    public final int getLastPrice() {
        return this.lastPrice;
    }

    public final long getLastTime() {
        return this.lastTime;
    }

    public final void setLastAlsoJoin(boolean lastAlsoJoin) {
        this.lastAlsoJoin = lastAlsoJoin;
    }

    public final void setLastPlayer(int lastPlayer) {
        this.lastPlayer = lastPlayer;
    }

    public final void setLastPrice(int lastPrice) {
        this.lastPrice = lastPrice;
    }

    public final void setLastTime(long lastTime) {
        this.lastTime = lastTime;
    }

    @Override
    @NotNull
    public String toString() {
        // Fields appear in the order price, player, join, time. A new instance gives
        // GameWheelSettingCache(lastPrice=0, lastPlayer=0, lastAlsoJoin=true, lastTime=0).
        return "GameWheelSettingCache(lastPrice=" + this.lastPrice + ", lastPlayer=" + this.lastPlayer + ", lastAlsoJoin=" + this.lastAlsoJoin + ", lastTime=" + this.lastTime + ")";
    }
}
