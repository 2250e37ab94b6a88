/*
 * Room kinds with fixed codes 0, 3 and 7; use getValue, not ordinal.
 */
package com.bribemex.kisslive.model;

public enum RoomType {
    NORMAL(0), RADIO(3), PUBLIC(7);
    private final int value;

    RoomType(int value) {
        this.value = value;
    }

    public final int getValue() {
        return value;
    }
}
