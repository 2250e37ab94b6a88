/*
 * Message categories, each with an explicit int value from 0 to 5. getValue returns that value,
 * not the ordinal.
 */
package com.bribemex.kisslive.model;

public enum MsgType {
    NORMAL(0),
    STRANGER(1),
    FRIEND_MATCH(2),
    FRIEND(3),
    FANS(4),
    SWEET(5);

    private final int value;

    private MsgType(int value) {
        this.value = value;
    }

    public final int getValue() {
        return this.value;
    }
}
