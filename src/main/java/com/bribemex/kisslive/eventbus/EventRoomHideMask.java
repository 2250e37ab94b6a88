/*
 * Empty event class with no fields and only the default constructor.
 */
package com.bribemex.kisslive.eventbus;

public class EventRoomHideMask {
}
