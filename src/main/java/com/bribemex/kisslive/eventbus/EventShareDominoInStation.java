/*
 * Empty class; instances carry no data beyond their type.
 */
package com.bribemex.kisslive.eventbus;

public class EventShareDominoInStation {
}
