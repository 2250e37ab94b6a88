/*
 * Holds a token string, which stays null until it is assigned after construction.
 */
package com.bribemex.kisslive.eventbus;

public class EventRecaptchaResult {

    public String token;

    public EventRecaptchaResult() {
    }
}
