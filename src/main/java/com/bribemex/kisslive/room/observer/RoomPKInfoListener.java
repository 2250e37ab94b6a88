/*
 * Callback pair: one reports whether PK is active, the other resets the PK countdown timer.
 */
package com.bribemex.kisslive.room.observer;

public interface RoomPKInfoListener {
    void onPKInfoChange(boolean isPK);
    void  resetPkCountDownTimer();
}
