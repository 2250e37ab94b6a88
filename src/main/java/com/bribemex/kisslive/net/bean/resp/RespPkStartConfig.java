/*
 * Holds cross-room and inside-room settings plus an int flag, exposed through getters only; no
 * code here assigns the fields.
 */
package com.bribemex.kisslive.net.bean.resp;

import org.jetbrains.annotations.Nullable;

public final class RespPkStartConfig {
    @Nullable
    private CrossRoom crossRoom;
    private int flag;
    @Nullable
    private InsideRoom insideRoom;

    @Nullable
    public final CrossRoom getCrossRoom() {
        return this.crossRoom;
    }

    public final int getFlag() {
        return this.flag;
    }

    @Nullable
    public final InsideRoom getInsideRoom() {
        return this.insideRoom;
    }
}
