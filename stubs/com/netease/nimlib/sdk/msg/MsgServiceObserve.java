// Stand-in for the NetEase NIM SDK: lets the app follow incoming messages, send states, transfers, revokes, receipts and command notices.
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.model.AttachmentProgress;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.MessageReceipt;
import com.netease.nimlib.sdk.msg.model.RevokeMsgNotification;
import com.netease.nimlib.server.NimSession;

import java.util.List;

/**
 * Registers or removes the app's observers on this client's NimSession, passing each method's own
 * event key and the register flag straight through.
 */
public class MsgServiceObserve {
    private final NimSession session;

    public MsgServiceObserve(NimSession session) {
        this.session = session;
    }

    public void observeReceiveMessage(Observer<List<IMMessage>> observer, boolean register) {
        session.observe(NimSession.RECEIVE, observer, register);
    }

    public void observeMsgStatus(Observer<IMMessage> observer, boolean register) {
        session.observe(NimSession.MSG_STATUS, observer, register);
    }

    public void observeAttachmentProgress(Observer<AttachmentProgress> observer, boolean register) {
        session.observe(NimSession.PROGRESS, observer, register);
    }

    public void observeRevokeMessage(Observer<RevokeMsgNotification> observer, boolean register) {
        session.observe(NimSession.REVOKE, observer, register);
    }

    public void observeMessageReceipt(Observer<List<MessageReceipt>> observer, boolean register) {
        session.observe(NimSession.RECEIPT, observer, register);
    }

    public void observeCustomNotification(Observer<CustomNotification> observer, boolean register) {
        session.observe(NimSession.COMMAND, observer, register);
    }
}
