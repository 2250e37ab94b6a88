/*
 * Carries a single game type string and nothing else.
 */
package com.bribemex.kisslive.model;

public class JoinRoomOpenGameEntity {
    public String gameType;
}
