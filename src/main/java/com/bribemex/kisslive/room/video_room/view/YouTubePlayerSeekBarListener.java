/*
 * Contract with one callback that receives the target position as a float.
 */
package com.bribemex.kisslive.room.video_room.view;

/**
 * 当滑动YouTubePlayerSeekBar时，call seekTo 方法通知到此接口
 */
public interface YouTubePlayerSeekBarListener {
    void seekTo(float time);
}
