/*
 * Carries a raw json string, left unparsed, in a public field set by the constructor.
 */
package com.bribemex.kisslive.eventbus;

public class EventHomeGame {
    public String json;
    public EventHomeGame(String json){
        this.json = json;
    }
}
