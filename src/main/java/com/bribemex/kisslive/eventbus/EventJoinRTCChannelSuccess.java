/*
 * Carries no payload; as a final class with a bare constructor, only its type matters.
 */
package com.bribemex.kisslive.eventbus;

public final class EventJoinRTCChannelSuccess {
    /**
     * 开启语聊房且收到rtc的joinChannelSuccess回调后通过此event通知上报音量大小的状态
     */


    public EventJoinRTCChannelSuccess() {
        super();
    }
}
