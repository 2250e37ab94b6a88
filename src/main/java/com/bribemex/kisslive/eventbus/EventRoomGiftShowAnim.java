/*
 * Carries a single show flag, fixed at construction but publicly mutable.
 */
package com.bribemex.kisslive.eventbus;

/**
 * 内容描述：礼物接收的行为
 */
public  class EventRoomGiftShowAnim {
    public EventRoomGiftShowAnim(boolean show) {
        this.show = show;
    }

    public boolean show;
}
