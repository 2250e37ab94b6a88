// Stand-in for the NetEase NIM SDK: enters and leaves chat rooms, sends into them, lists members, reads the queue and kicks members.
package com.netease.nimlib.sdk.chatroom;

import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.chatroom.constant.MemberQueryType;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMember;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;
import com.netease.nimlib.sdk.chatroom.model.EnterChatRoomData;
import com.netease.nimlib.sdk.chatroom.model.EnterChatRoomResultData;
import com.netease.nimlib.sdk.util.Entry;
import com.netease.nimlib.server.NimServer;
import com.netease.nimlib.server.NimSession;

import java.util.List;
import java.util.Map;

public class ChatRoomService {
    private final NimSession session;

    public ChatRoomService(NimSession session) {
        this.session = session;
    }

    public AbortableFuture<EnterChatRoomResultData> enterChatRoom(EnterChatRoomData data) {
        return NimServer.enterRoom(session, data);
    }

    public void exitChatRoom(String roomId) {
        NimServer.exitRoom(session, roomId);
    }

    public InvocationFuture<Void> sendMessage(ChatRoomMessage message, boolean resend) {
        // The resend flag is ignored here; in the SDK it marks a second attempt at a message whose
        // first send failed.
        return NimServer.sendRoomMessage(session, message);
    }

    public InvocationFuture<List<Entry<String, String>>> fetchQueue(String roomId) {
        return NimServer.fetchQueue(session, roomId);
    }

    /** Members of that kind who entered before time (0 = now), newest first, at most limit. */
    public InvocationFuture<List<ChatRoomMember>> fetchRoomMembers(String roomId, MemberQueryType type, long time,
                                                                   int limit) {
        return NimServer.fetchMembers(session, roomId, type, time, limit);
    }

    public InvocationFuture<Void> kickMember(String roomId, String account, Map<String, Object> notifyExtension) {
        // The notifyExtension is dropped here; in the SDK it travels with the kick notice that the
        // room receives.
        return NimServer.kickMember(session, roomId, account);
    }
}
