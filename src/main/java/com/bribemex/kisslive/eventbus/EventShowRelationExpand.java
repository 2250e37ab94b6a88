/*
 * Empty class; an instance conveys only its type.
 */
package com.bribemex.kisslive.eventbus;

public class EventShowRelationExpand {
}
