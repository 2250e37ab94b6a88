/*
 * Declares nothing, so the event carries no data beyond its type.
 */
package com.bribemex.kisslive.eventbus;

public class EventGiftInnerViewPagerChanged {
    /**
     * 语聊房礼物弹窗切换礼物一级Tab时发送，用于通知二级子页面刷新列表
     */
}
