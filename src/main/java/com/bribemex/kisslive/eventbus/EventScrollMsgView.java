/*
 * Carries a single boolean, set through the constructor but public and writable.
 */
package com.bribemex.kisslive.eventbus;

public class EventScrollMsgView {

    public boolean show;//true show，false
    public EventScrollMsgView(boolean show) {
        this.show = show;
    }
}
