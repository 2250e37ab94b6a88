package com.bribemex.kisslive.room.video_room.event;

/**
 * 弹出“添加视频”对话框事件
 */
public final class EventGotoAddVideoLinkDialog {

}
