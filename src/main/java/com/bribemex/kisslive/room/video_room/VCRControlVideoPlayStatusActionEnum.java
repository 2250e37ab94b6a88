/*
 * Enumerates the kinds of action that can be requested on video playback.
 */
package com.bribemex.kisslive.room.video_room;

/**
 * 控制视频播放状态的动作类型
 */
public enum VCRControlVideoPlayStatusActionEnum {
    PLAY,
    PAUSE,
    SEEK
}
