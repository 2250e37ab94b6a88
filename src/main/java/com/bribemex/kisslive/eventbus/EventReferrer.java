/*
 * Carries one referrer string, given to its only constructor.
 */
package com.bribemex.kisslive.eventbus;

public class EventReferrer {

    public String referrer;//推荐人referrer

    public EventReferrer(String referrer) {
        this.referrer = referrer;
    }
}
