/*
 * Single callback telling a listener whether a video, given by its id, is shown.
 */
package com.bribemex.kisslive.room.video_room;

import org.jetbrains.annotations.NotNull;

public interface VideoRoomListener {

    void onVideoShow(@NotNull String videoId, boolean isShow);
}
