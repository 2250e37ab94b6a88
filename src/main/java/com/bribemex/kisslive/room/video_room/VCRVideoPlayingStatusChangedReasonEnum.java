/*
 * Names the causes that can accompany a change in a video's playing status.
 */
package com.bribemex.kisslive.room.video_room;

/**
 * 视频播放状态改变的原因
 */
public enum VCRVideoPlayingStatusChangedReasonEnum {
    PLAY,
    PAUSE,
    SEEK,
    DELETE,
    SWITCH_VIDEO
}
