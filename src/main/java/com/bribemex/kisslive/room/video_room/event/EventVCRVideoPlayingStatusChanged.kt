package com.bribemex.kisslive.room.video_room.event

import com.bribemex.kisslive.room.video_room.VCRVideoPlayingStatusChangedReasonEnum

/**
 * VCR模式房间，正在播放的视频的播放状态发生变化的时候，会发出本事件
 * */
data class EventVCRVideoPlayingStatusChanged(val changedReason: VCRVideoPlayingStatusChangedReasonEnum)
