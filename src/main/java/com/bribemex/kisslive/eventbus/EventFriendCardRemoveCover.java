/*
 * Carries an int direction from the constructor. Values outside those noted on the field are not
 * rejected, so receivers must handle them.
 */
package com.bribemex.kisslive.eventbus;

/**
 *  好友卡片滑动离开时，发送通知给滑动的卡片和底部的卡片更新结构
 */
public final class EventFriendCardRemoveCover {
    private int direction;  //方向 1向右 2向左

    public EventFriendCardRemoveCover(int direction) {
        this.direction = direction;
    }

    public final int getDirection() {
        return this.direction;
    }

    public final void setDirection(int direction) {
        this.direction = direction;
    }
}
