/*
 * Holds club members, with the current and maximum counts kept as strings.
 */
package com.bribemex.kisslive.net.bean.resp;

import com.bribemex.kisslive.model.UserEntity;

import java.util.List;

public class RespRoomClubMemberList {
    public String maxClubAmount;
    public String clubAmount;
    public List<UserEntity> memberList;
}
