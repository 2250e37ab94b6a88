/*
 * Holds three strings, type, id and shareType, set together by the constructor but still public
 * and writable afterwards.
 */
package com.bribemex.kisslive.eventbus;

public class EventScheme {

    public String type;
    public String id;
    public String shareType;


    public EventScheme(String type, String id, String shareType) {
        this.type = type;
        this.id = id;
        this.shareType = shareType;
    }


}
