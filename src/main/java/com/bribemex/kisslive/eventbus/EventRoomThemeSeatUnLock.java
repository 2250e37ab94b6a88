/*
 * Empty class with no fields or methods, identified only by its type.
 */
package com.bribemex.kisslive.eventbus;

public class EventRoomThemeSeatUnLock {
}
