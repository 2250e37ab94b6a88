/*
 * Declares no fields or methods, so only its type is meaningful.
 */
package com.bribemex.kisslive.eventbus;

public class EventBusRoomInfoPageChanged {
    /**
     * 语聊房个人信息弹窗，一级页面切换时发事件，通知一级页面的二级弹窗正在切换/切换完成
     */
}
