/*
 * Contains no fields or methods; only its type carries meaning.
 */
package com.bribemex.kisslive.eventbus;

public class EventCloseRoom {
    /**
     * 主播关闭房间时通过此事件通知房主的排行榜列表关闭页面，非房主的页面监听拉黑事件的EventSystemNoticeInRoom主动关闭
     */
}
