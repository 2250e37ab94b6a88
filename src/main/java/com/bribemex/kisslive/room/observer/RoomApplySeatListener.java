/*
 * Single-method callback with no arguments for when a seat-application user is added.
 */
package com.bribemex.kisslive.room.observer;

public interface RoomApplySeatListener {
    void applySeatUserAdd();
}
