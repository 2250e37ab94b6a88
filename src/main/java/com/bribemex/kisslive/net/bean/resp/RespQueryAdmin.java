/*
 * Holds room admins: a user list, two string switches and an int cap that defaults to zero.
 */
package com.bribemex.kisslive.net.bean.resp;

import com.bribemex.kisslive.room.model.RoomUser;

import java.util.List;

/**
 *  房管
 */
public class RespQueryAdmin {

    public List<RoomUser> list;

    public String autoConnMic;

    public int maxAdminNumber;

    public String privateSwitch;
}
