package com.bribemex.kisslive.room.video_room.event;

/**
 * 视频VCR模式同步数据成功
 */
public final class EventVCRVideoModeSyncDataSuccess {


}
