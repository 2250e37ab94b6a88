/*
 * Wraps one isWhite flag passed in at construction.
 */
package com.bribemex.kisslive.eventbus;

public class EventWebStatusBarTextColorWhite {

    public boolean isWhite;
    public EventWebStatusBarTextColorWhite(boolean isWhite) {
        this.isWhite = isWhite;
    }
}
