/*
 * Empty marker whose explicit constructor does nothing; the object carries no quantity.
 */
package com.bribemex.kisslive.eventbus;

/**
 * Function: 喇叭数量更新
 */
public class EventLoudSpeakerNumUpdate {

    public EventLoudSpeakerNumUpdate() {
    }
}
