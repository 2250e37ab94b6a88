package com.bribemex.kisslive.eventbus;

import com.bribemex.kisslive.net.bean.resp.RespRoomOtherData;

import org.jetbrains.annotations.Nullable;

/**
 * Holds a finish flag and a game match info object behind getters and setters. The flag defaults
 * to false and the info to null until a setter is called. Because the info is annotated nullable,
 * readers must check it before use.
 */
public final class EventMatchGame {

    private boolean finish;

    @Nullable
    private RespRoomOtherData.GameMatchInfo gameInfo;

    public final boolean getFinish() {
        return this.finish;
    }

    public final void setFinish(boolean finish) {
        this.finish = finish;
    }

    @Nullable
    public final RespRoomOtherData.GameMatchInfo getGameInfo() {
        return this.gameInfo;
    }

    public final void setGameInfo(@Nullable RespRoomOtherData.GameMatchInfo gameInfo) {
        this.gameInfo = gameInfo;
    }
}
