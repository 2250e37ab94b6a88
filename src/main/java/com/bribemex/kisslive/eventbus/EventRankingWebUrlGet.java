/*
 * Carries one URL string, supplied through its only constructor.
 */
package com.bribemex.kisslive.eventbus;

public class EventRankingWebUrlGet {

    public String url;

    public EventRankingWebUrlGet(String url) {
        this.url = url;
    }
}
