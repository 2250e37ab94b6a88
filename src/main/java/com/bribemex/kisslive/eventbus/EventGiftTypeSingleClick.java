/*
 * Event value holding a gift type id and a position, both set once by the constructor.
 */
package com.bribemex.kisslive.eventbus;

public class EventGiftTypeSingleClick {
    public String typeId;

    public int inPosition;

    public EventGiftTypeSingleClick(String typeId, int position) {
        this.typeId = typeId;
        this.inPosition = position;
    }
}
