/*
 * Single-method callback for PK state changes that carries a seat flag.
 */
package com.bribemex.kisslive.room.observer;

public interface RoomPKStateListener {
    void onPKStateChange(boolean isSeat);
}
