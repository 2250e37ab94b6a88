/*
 * Carries one warm-up type string, set through its only constructor.
 */
package com.bribemex.kisslive.eventbus;

public class EventRefreshWarmUp {
    public String warmUpType;

    public EventRefreshWarmUp(String warmUpType) {
        this.warmUpType = warmUpType;
    }
}
