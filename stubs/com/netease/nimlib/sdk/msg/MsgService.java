// Stand-in for the NetEase NIM SDK: sends, revokes and queries this client's messages and recent contacts on the in-memory server.
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.server.NimServer;
import com.netease.nimlib.server.NimSession;

import java.util.List;

public class MsgService {
    /** Passed to setChattingAccount when no conversation is open. */
    public static final String MSG_CHATTING_ACCOUNT_NONE = null;

    private final NimSession session;

    public MsgService(NimSession session) {
        this.session = session;
    }

    /** resend is true when the message was sent before and failed; it keeps its uuid either way. */
    public InvocationFuture<Void> sendMessage(IMMessage message, boolean resend) {
        return NimServer.sendMessage(session, message);
    }

    public InvocationFuture<Void> revokeMessage(IMMessage message) {
        return NimServer.revokeMessage(session, message);
    }

    public void clearServerHistory(String account, SessionTypeEnum sessionType, boolean sync) {
        NimServer.clearHistory(session, account);
    }

    public void deleteChattingHistory(IMMessage message) {
        NimServer.deleteMessage(session, message);
    }

    public void clearMsgDatabase(boolean clearRecent) {
        NimServer.clearAll(session, clearRecent);
    }

    /** Messages from the open conversation do not add to its unread count. */
    public void setChattingAccount(String account, SessionTypeEnum sessionType) {
        NimServer.setChattingAccount(session, account);
    }

    public void clearUnreadCount(String account, SessionTypeEnum sessionType) {
        NimServer.clearUnreadCount(session, account);
    }

    /** Messages of anchor's conversation before (QUERY_OLD) or after it; an anchor at time 0 means now. */
    public InvocationFuture<List<IMMessage>> queryMessageListEx(IMMessage anchor, QueryDirectionEnum direction,
                                                                int limit, boolean ascending) {
        return NimServer.queryMessages(session, anchor, null, direction, limit, ascending);
    }

    public InvocationFuture<List<IMMessage>> queryMessageListByType(MsgTypeEnum type, IMMessage anchor, int limit) {
        return NimServer.queryMessages(session, anchor, type, QueryDirectionEnum.QUERY_OLD, limit, true);
    }

    public InvocationFuture<List<RecentContact>> queryRecentContacts() {
        return NimServer.queryRecentContacts(session);
    }

    public void deleteRecentContact2(String account, SessionTypeEnum sessionType) {
        NimServer.deleteRecentContact(session, account);
    }

    public InvocationFuture<Void> sendMessageReceipt(String account, IMMessage message) {
        return NimServer.sendReceipt(session, account);
    }

    public InvocationFuture<Void> saveMessageToLocalEx(IMMessage message, boolean notify, long time) {
        return NimServer.saveLocal(session, message, notify, time);
    }

    public AbortableFuture<Void> downloadAttachment(IMMessage message, boolean thumb) {
        return NimServer.downloadAttachment(session, message);
    }
}
