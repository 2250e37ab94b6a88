/*
 * Empty class with no fields, so an instance carries nothing beyond its type.
 */
package com.bribemex.kisslive.eventbus;

public class EventSVipLevelChanged {
}
