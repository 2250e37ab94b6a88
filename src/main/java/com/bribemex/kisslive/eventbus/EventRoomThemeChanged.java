/*
 * Holds one topic id string, which is null until assigned because there is no constructor.
 */
package com.bribemex.kisslive.eventbus;

public class EventRoomThemeChanged {

    public String topicId;
}
