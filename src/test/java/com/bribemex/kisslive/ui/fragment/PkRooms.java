package com.bribemex.kisslive.ui.fragment;

import androidx.recyclerview.widget.RecyclerView;

import com.bribemex.kisslive.TestSession;
import com.bribemex.kisslive.model.RoomPKInfoEntity;
import com.bribemex.kisslive.net.NetInfoProvider;
import com.bribemex.kisslive.net.apis.ChatRoomApi;
import com.bribemex.kisslive.net.bean.resp.RespChatRoom;
import com.bribemex.kisslive.net.bean.resp.RespLogin;
import com.bribemex.kisslive.room.ui.activity.InRoom;
import com.bribemex.kisslive.room.ui.activity.RoomActivity;
import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.List;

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

    /** The room's owner sends themself these gifts (a catalog id, a count) in their room from their phone, given diamonds for gifts of up to 10. */
    static void gifts(RespLogin roomOwner, String roomId, String giftId, int count) {
        TestSession.SERVER.grant(roomOwner.user.userId, 0, 10L * count);
        TestSession.as(roomOwner, () -> ChatRoomApi.sendGifts(roomId, giftId, roomOwner.user.userId, count, 1));
    }

    /** The user ids of the PK's top senders in the room's list of this id, as its rows show them. */
    static List<String> senders(RoomActivity room, int list) {
        RecyclerView rows = room.findViewById(list);
        List<String> ids = new ArrayList<>();
        if (rows.getAdapter() != null) for (RoomPKInfoEntity.GroupUser u : ((BaseQuickAdapter<RoomPKInfoEntity.GroupUser, ?>) rows.getAdapter()).getData()) ids.add(u.userId);
        return ids;
    }

    /** Sends the app's calls with this user's session, as that user's own phone would; this phone's IM login stays. */
    static void useSession(RespLogin login) {
        NetInfoProvider.setUserId(login.user.userId);
        NetInfoProvider.setHttpToken(login.tk);
    }
}
