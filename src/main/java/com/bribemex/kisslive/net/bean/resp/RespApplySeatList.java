/*
 * Pairs an autoConnMic string with a list of RoomUser entries.
 */
package com.bribemex.kisslive.net.bean.resp;

import com.bribemex.kisslive.room.model.RoomUser;

import java.util.List;

public class RespApplySeatList {
    public String autoConnMic;
    public List<RoomUser> list;
}
