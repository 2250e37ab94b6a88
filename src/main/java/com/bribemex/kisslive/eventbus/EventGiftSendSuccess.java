package com.bribemex.kisslive.eventbus;

/**
 * Carries no data; subscribers act on the event type alone.
 */
public class EventGiftSendSuccess {
    /**
     * 发送礼物成功后发送此通知
     * 背包页面接收此事件刷新背包礼物数量
     * 首页更新最近4个人的数据
     * 主播的贡献榜更新最新的数据
     */
}
