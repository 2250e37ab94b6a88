/*
 * Carries a single isShow flag, set through its only constructor.
 */
package com.bribemex.kisslive.eventbus;

/**
 * 内容描述：更新界面表情表情
 */
public class EventRoomEmojiShowOrHide {
    public EventRoomEmojiShowOrHide(boolean isShow) {
        this.isShow = isShow;
    }

    public boolean isShow;

}
