/*
 * Single-method callback with no arguments that asks the implementer to show the PK countdown.
 */
package com.bribemex.kisslive.room.observer;

public interface RoomPKCountDownListener {
    void showPkCountDown();

}
