/*
 * Final class with only a no-arg constructor calling super; it has no payload.
 */
package com.bribemex.kisslive.eventbus;

public final class EventDismissRoomInfoDialog {

    /**
     * 关闭语聊房成员信息弹框
     */


    public EventDismissRoomInfoDialog() {
        super();
    }
}
