/*
 * Holds a list of RoomKickoutUser entries and has no logic of its own.
 */
package com.bribemex.kisslive.net.bean.resp;

import com.bribemex.kisslive.room.model.RoomKickoutUser;

import java.util.List;

public class RespKickOutList {
    public List<RoomKickoutUser> kickoutList;
}
