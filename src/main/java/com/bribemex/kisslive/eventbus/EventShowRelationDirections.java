/*
 * Holds a single relationType string that a caller assigns directly; it starts null.
 */
package com.bribemex.kisslive.eventbus;

public class EventShowRelationDirections {
    public String relationType;
}
