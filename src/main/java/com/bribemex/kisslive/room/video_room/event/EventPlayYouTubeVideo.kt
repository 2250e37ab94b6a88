package com.bribemex.kisslive.room.video_room.event

/**
 * 播放YouTube视频事件
 */
data class EventPlayYouTubeVideo(
    val videoId: String,
    val videoUrl: String
)
