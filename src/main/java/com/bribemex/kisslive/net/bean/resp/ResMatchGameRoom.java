/*
 * Carries a single nullable room id, which the setter stores as is and the getter reads back with
 * no checks.
 */
package com.bribemex.kisslive.net.bean.resp;

import org.jetbrains.annotations.Nullable;

public final class ResMatchGameRoom {

    @Nullable
    private String roomId;

    @Nullable
    public final String getRoomId() {
        return this.roomId;
    }

    public final void setRoomId(@Nullable String roomId) {
        this.roomId = roomId;
    }
}
