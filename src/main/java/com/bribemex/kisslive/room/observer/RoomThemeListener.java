/*
 * Single-method callback with no arguments, signalling a room theme update.
 */
package com.bribemex.kisslive.room.observer;

public interface RoomThemeListener {
    void onThemeUpdate();
}
