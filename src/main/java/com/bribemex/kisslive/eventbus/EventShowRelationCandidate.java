/*
 * Carries one relationType string, null until set, with no constructor to fill it.
 */
package com.bribemex.kisslive.eventbus;

public class EventShowRelationCandidate {
    public String relationType;
}
