// Stand-in for the NetEase NIM SDK: a message sent into a chat room; its session id is the room id.
package com.netease.nimlib.sdk.chatroom.model;

import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

public class ChatRoomMessage extends IMMessage {

    public ChatRoomMessage(String uuid, String roomId, String fromAccount, MsgTypeEnum msgType, long time) {
        super(uuid, roomId, SessionTypeEnum.ChatRoom, fromAccount, msgType, time);
    }

    public ChatRoomMessage(ChatRoomMessage sent, String fromNick) {
        super(sent, sent.getSessionId(), fromNick);
    }
}
