/*
 * Marker type with an empty explicit constructor, distinguished only by its type.
 */
package com.bribemex.kisslive.eventbus;

/**
 * Function: 更新进房等级
 */
public class EventRoomIntoLevelUpdate {


    public EventRoomIntoLevelUpdate() {
    }
}
