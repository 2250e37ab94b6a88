/*
 * Mutable holder tying a topic, a skin and a room together, plus a version string.
 */
package com.bribemex.kisslive.net.bean.entity;

import androidx.annotation.Keep;

import org.jetbrains.annotations.Nullable;

@Keep
public final class RoomThemeAndSkin {

    /**
     * Starts as an empty string, not null, but the setter accepts null, so these getters can still
     * return null.
     */
    @Nullable
    private String topicId = "";

    @Nullable
    private String topicSkinId = "";

    @Nullable
    private String roomId = "";

    /**
     * Unlike the three ids, version has no initializer and starts null.
     */
    @Nullable
    private String version;

    @Nullable
    public final String getTopicId() {
        return topicId;
    }

    public final void setTopicId(@Nullable String topicId) {
        this.topicId = topicId;
    }

    @Nullable
    public final String getTopicSkinId() {
        return topicSkinId;
    }

    public final void setTopicSkinId(@Nullable String topicSkinId) {
        this.topicSkinId = topicSkinId;
    }

    @Nullable
    public final String getRoomId() {
        return roomId;
    }

    public final void setRoomId(@Nullable String roomId) {
        this.roomId = roomId;
    }

    @Nullable
    public final String getVersion() {
        return version;
    }

    public final void setVersion(@Nullable String version) {
        this.version = version;
    }

}
