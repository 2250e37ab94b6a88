/*
 * Bundles relationType, userHead and userId strings, all public and null by default.
 */
package com.bribemex.kisslive.eventbus;

public class EventShowRelationFinish {
    public String relationType;
    public String userHead;
    public String userId;
}
