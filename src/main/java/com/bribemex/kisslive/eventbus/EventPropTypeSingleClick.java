/*
 * Carries a type id and an integer position, both supplied together through the only constructor.
 */
package com.bribemex.kisslive.eventbus;

public class EventPropTypeSingleClick {
    public EventPropTypeSingleClick(String typeId,int inPosition) {
        this.typeId = typeId;
        this.inPosition = inPosition;
    }

    public String typeId;
    public int inPosition;
}
