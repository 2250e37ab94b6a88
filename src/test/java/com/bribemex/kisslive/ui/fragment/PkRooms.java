package com.bribemex.kisslive.ui.fragment;

import com.bribemex.kisslive.net.NetInfoProvider;
import com.bribemex.kisslive.net.bean.resp.RespChatRoom;
import com.bribemex.kisslive.net.bean.resp.RespLogin;
import com.bribemex.kisslive.room.ui.activity.InRoom;
import com.bribemex.kisslive.room.ui.activity.RoomActivity;

/** The two rooms of a room-vs-room PK: another owner's room on the backend, and this phone's owner in their own opened room. */
final class PkRooms {
    final RespChatRoom other;
    final RespLogin otherOwner;
    final RoomActivity room;
    final RespLogin owner;

    PkRooms(String otherName, String name) {
        other = InRoom.createRoom(otherName);
        otherOwner = InRoom.owner;
        room = InRoom.openOwnRoom(name);
        owner = InRoom.owner;
    }

    /** Sends the app's calls with this user's session, as that user's own phone would; this phone's IM login stays. */
    static void useSession(RespLogin login) {
        NetInfoProvider.setUserId(login.user.userId);
        NetInfoProvider.setHttpToken(login.tk);
    }
}
