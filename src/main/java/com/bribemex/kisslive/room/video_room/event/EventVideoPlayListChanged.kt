package com.bribemex.kisslive.room.video_room.event

/*
 * 从视频播放列表有变化，本事件用来通知所有人刷新列表
 * */
data class EventVideoPlayListChanged(var loadFromLocal: Boolean)
