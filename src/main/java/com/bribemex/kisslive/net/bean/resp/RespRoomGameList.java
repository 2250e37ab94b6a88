/*
 * Holds a nullable list of room games and a long insert time, read and written through getters and
 * setters. Being Serializable, it serializes only if the stored list and its elements are
 * serializable too.
 */
package com.bribemex.kisslive.net.bean.resp;

import java.io.Serializable;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public final class RespRoomGameList implements Serializable {

    @Nullable
    private List<RoomGameClass> content;

    private long insertTime;

    @Nullable
    public final List<RoomGameClass> getContent() {
        return content;
    }

    public final void setContent(@Nullable List<RoomGameClass> content) {
        this.content = content;
    }

    public final long getInsertTime() {
        return insertTime;
    }

    public final void setInsertTime(long insertTime) {
        this.insertTime = insertTime;
    }
}
