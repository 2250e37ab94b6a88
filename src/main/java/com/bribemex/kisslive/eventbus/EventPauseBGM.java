/*
 * Empty marker whose only constructor does nothing, so the type alone carries meaning.
 */
package com.bribemex.kisslive.eventbus;

/**
 * Function: 暂停本地伴奏播放
 */
public class EventPauseBGM {

    public EventPauseBGM() {
    }
}
