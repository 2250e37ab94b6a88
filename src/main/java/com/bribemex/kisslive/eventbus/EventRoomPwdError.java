/*
 * Marker type with an empty constructor and no fields, so the type alone carries meaning.
 */
package com.bribemex.kisslive.eventbus;

public class EventRoomPwdError {

    public EventRoomPwdError() {
    }
}
