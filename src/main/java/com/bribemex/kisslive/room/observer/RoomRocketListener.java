/*
 * Single-method callback that passes a nullable Float rocket value for display.
 */
package com.bribemex.kisslive.room.observer;

import org.jetbrains.annotations.Nullable;

public interface RoomRocketListener {
    void updateRocket(@Nullable Float value);
}
