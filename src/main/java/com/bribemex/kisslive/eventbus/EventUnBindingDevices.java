/*
 * Empty class; no fields, so instances differ only by type.
 */
package com.bribemex.kisslive.eventbus;

public class EventUnBindingDevices {
}
