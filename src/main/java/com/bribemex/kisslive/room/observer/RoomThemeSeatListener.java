/*
 * Single-method callback with no arguments; it has the same signature as RoomThemeListener's
 * method but is a separate type.
 */
package com.bribemex.kisslive.room.observer;

public interface RoomThemeSeatListener {
    void onThemeUpdate();
}
