// Stand-in for the Tencent IM SDK: lists and deletes the client's one-to-one conversations with their unread counts.
package com.tencent.imsdk.v2;

public class V2TIMConversationManager {
    private final TimSession session;

    V2TIMConversationManager(TimSession session) {
        this.session = session;
    }

    /** count conversations from position nextSeq, most recent first. */
    public void getConversationList(long nextSeq, int count, V2TIMValueCallback<V2TIMConversationResult> callback) {
        TimServer.conversations(session, nextSeq, count, callback);
    }

    /** Removes the conversation and its messages. */
    public void deleteConversation(String conversationID, V2TIMCallback callback) {
        TimServer.deleteConversation(session, conversationID, callback);
    }
}
