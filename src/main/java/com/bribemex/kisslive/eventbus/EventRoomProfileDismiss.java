/*
 * Empty class with no fields or methods, distinguished only by its type.
 */
package com.bribemex.kisslive.eventbus;

public class EventRoomProfileDismiss {
}
