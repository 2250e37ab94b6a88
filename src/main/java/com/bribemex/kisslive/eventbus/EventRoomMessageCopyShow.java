/*
 * Carries a single isShowing flag, set through its only constructor.
 */
package com.bribemex.kisslive.eventbus;

public class EventRoomMessageCopyShow {

    public EventRoomMessageCopyShow(boolean isShowing) {
        this.isShowing = isShowing;
    }

    public boolean isShowing;
}
