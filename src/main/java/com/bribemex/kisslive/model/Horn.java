/*
 * Mutable holder that pairs a content string with a room id and a user entity, all of them
 * nullable.
 */
package com.bribemex.kisslive.model;

import org.jetbrains.annotations.Nullable;

public final class Horn {
    @Nullable
    private String content;
    @Nullable
    private String roomId;
    @Nullable
    private UserEntity user;

    /**
     * This is the only constructor, so all three values must be passed, though each may be null.
     * The setters can replace them later, one at a time.
     */
    public Horn(@Nullable String content, @Nullable String roomId, @Nullable UserEntity user) {
        this.content = content;
        this.roomId = roomId;
        this.user = user;
    }

    @Nullable
    public final String getContent() {
        return this.content;
    }

    @Nullable
    public final String getRoomId() {
        return this.roomId;
    }

    @Nullable
    public final UserEntity getUser() {
        return this.user;
    }

    public final void setContent(@Nullable String content) {
        this.content = content;
    }

    public final void setRoomId(@Nullable String roomId) {
        this.roomId = roomId;
    }

    public final void setUser(@Nullable UserEntity userEntity) {
        this.user = userEntity;
    }
}
