/*
 * Plain holder of room, user, inviter, banner, password and table fields; unlike the room-entry
 * event, it has no constructors and writes nothing to storage.
 */
package com.bribemex.kisslive.eventbus;

import com.bribemex.kisslive.model.BannerEntity;

import java.io.Serializable;

public class EventJoinRoomPwd implements Serializable {
    public String roomId;
    public String userId;
    public String inviteId;
    public int inviteFromIdentity;
    public String inviteFromNickName;
    public BannerEntity bannerEntity;
    public String pwd;
    public String tableId;
}
