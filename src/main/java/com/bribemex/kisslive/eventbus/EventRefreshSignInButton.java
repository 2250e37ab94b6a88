/*
 * Event value carrying one state string passed to its constructor.
 */
package com.bribemex.kisslive.eventbus;

/**
 * eventbus
 */
public class EventRefreshSignInButton {

    public String state;

    public EventRefreshSignInButton(String state) {
        this.state = state;
    }
}
