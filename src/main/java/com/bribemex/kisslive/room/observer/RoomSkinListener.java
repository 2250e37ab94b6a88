/*
 * Single-method callback with no arguments, signalling a room skin update.
 */
package com.bribemex.kisslive.room.observer;

public interface RoomSkinListener {
    void onSkinUpdate();
}
