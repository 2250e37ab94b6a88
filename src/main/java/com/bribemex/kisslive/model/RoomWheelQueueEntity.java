/*
 * State of a room wheel queue: version, status, game id, joined users, join limit and ticket
 * price.
 */
package com.bribemex.kisslive.model;

import java.util.ArrayList;

public class RoomWheelQueueEntity {

    public String version;
    public int wheelStatus;
    public ArrayList<RoomWheelUser> userList;
    public String gameId;
    public int maxJoinNumber;
    public int ticketsPrice;


}
