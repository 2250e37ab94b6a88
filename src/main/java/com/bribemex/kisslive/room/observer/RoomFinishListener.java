/*
 * Single-method callback for the room finishing; its flag says whether the current user ended it.
 */
package com.bribemex.kisslive.room.observer;

public interface RoomFinishListener {
    void onRoomFinish(boolean isByMe);
}
