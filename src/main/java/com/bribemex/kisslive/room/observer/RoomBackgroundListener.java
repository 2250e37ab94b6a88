/*
 * Single-method callback that passes the new room background as an int.
 */
package com.bribemex.kisslive.room.observer;

public interface RoomBackgroundListener {
    void onRoomBackgroundChange(int number);
}
