/*
 * Mutable holder pairing a topicId string with a long expireTime; no constructor sets them, so
 * they start as null and 0.
 */
package com.bribemex.kisslive.eventbus;

public class EventRoomThemeStateGeted {
    public String topicId;
    public long expireTime;
}
