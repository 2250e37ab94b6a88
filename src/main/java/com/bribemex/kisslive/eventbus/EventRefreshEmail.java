/*
 * Holds one email string, left null until a caller assigns it directly.
 */
package com.bribemex.kisslive.eventbus;

public class EventRefreshEmail {

    public String email;
}
