// Stand-in for the NetEase NIM SDK: lets the app follow chat-room messages and being put out of a room.
package com.netease.nimlib.sdk.chatroom;

import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomKickOutEvent;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;
import com.netease.nimlib.server.NimSession;

import java.util.List;

public class ChatRoomServiceObserver {
    private final NimSession session;

    public ChatRoomServiceObserver(NimSession session) {
        this.session = session;
    }

    public void observeReceiveMessage(Observer<List<ChatRoomMessage>> observer, boolean register) {
        session.observe(NimSession.ROOM_RECEIVE, observer, register);
    }

    public void observeKickOutEvent(Observer<ChatRoomKickOutEvent> observer, boolean register) {
        session.observe(NimSession.KICK_OUT, observer, register);
    }
}
