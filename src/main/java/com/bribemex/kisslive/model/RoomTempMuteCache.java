/*
 * Pairs a nullable string-to-string map with a long timestamp, and each can be read and replaced
 * through its getter and setter.
 */
package com.bribemex.kisslive.model;

import java.util.HashMap;

import org.jetbrains.annotations.Nullable;

/** 本地房间禁言缓存 */
public final class RoomTempMuteCache {
    private long timestamp;
    @Nullable
    private HashMap<String, String> text;

    /**
     * Keeps the caller's map itself rather than a copy, so later changes to that map show through
     * getText.
     */
    public RoomTempMuteCache(@Nullable HashMap<String, String> text, long timestamp) {
        this.text = text;
        this.timestamp = timestamp;
    }

    @Nullable
    public final HashMap<String, String> getText() {
        return text;
    }

    public final void setText(@Nullable HashMap<String, String> text) {
        this.text = text;
    }

    public final long getTimestamp() {
        return timestamp;
    }

    public final void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
