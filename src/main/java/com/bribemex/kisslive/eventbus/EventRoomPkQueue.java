/*
 * Holds one text string, which is null until assigned because there is no constructor.
 */
package com.bribemex.kisslive.eventbus;

public class EventRoomPkQueue {

    public String text;
}
