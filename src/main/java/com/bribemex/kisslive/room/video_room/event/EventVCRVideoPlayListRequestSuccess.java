package com.bribemex.kisslive.room.video_room.event;

/**
 * 视频VCR模式下获取视频播放列表成功
 */
public final class EventVCRVideoPlayListRequestSuccess {

}
