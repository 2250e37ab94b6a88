package com.bribemex.kisslive.room.video_room.event

import com.bribemex.kisslive.net.bean.resp.VideoModel

/*
 * 从视频播放列表中删除Video
 * */
data class EventDelVideo(val video: VideoModel)
