/*
 * Single-method callback with no arguments, signalling that the room type changed.
 */
package com.bribemex.kisslive.room.observer;

public interface RoomTypeChangedListener {
    void onRoomTypeChanged();
}
