/*
 * Single-method callback with no arguments, telling listeners the room configuration changed.
 */
package com.bribemex.kisslive.room.observer;

public interface RoomConfigListener {
    void onConfigChange();
}
