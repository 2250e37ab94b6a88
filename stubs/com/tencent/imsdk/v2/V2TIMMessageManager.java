// Stand-in for the Tencent IM SDK: builds, sends, stores, revokes and queries the client's messages on the in-memory server.
package com.tencent.imsdk.v2;

import java.util.List;

public class V2TIMMessageManager {
    private final TimSession session;

    V2TIMMessageManager(TimSession session) {
        this.session = session;
    }

    public V2TIMMessage createTextMessage(String text) {
        return new V2TIMMessage(V2TIMMessage.V2TIM_ELEM_TYPE_TEXT, new V2TIMTextElem(text));
    }

    public V2TIMMessage createCustomMessage(byte[] data) {
        return new V2TIMMessage(V2TIMMessage.V2TIM_ELEM_TYPE_CUSTOM, new V2TIMCustomElem(data, null));
    }

    public V2TIMMessage createImageMessage(String imagePath) {
        return new V2TIMMessage(V2TIMMessage.V2TIM_ELEM_TYPE_IMAGE, new V2TIMImageElem(imagePath));
    }

    /** duration is in seconds. */
    public V2TIMMessage createSoundMessage(String soundPath, int duration) {
        return new V2TIMMessage(V2TIMMessage.V2TIM_ELEM_TYPE_SOUND, new V2TIMSoundElem(soundPath, duration));
    }

    /** duration is in seconds; snapshotPath is the first frame as a picture. */
    public V2TIMMessage createVideoMessage(String videoFilePath, String type, int duration, String snapshotPath) {
        return new V2TIMMessage(V2TIMMessage.V2TIM_ELEM_TYPE_VIDEO,
                new V2TIMVideoElem(videoFilePath, type, duration, snapshotPath));
    }

    /** Sends to receiver (one-to-one) or into groupID; returns the message id. */
    public String sendMessage(V2TIMMessage message, String receiver, String groupID, int priority,
                              boolean onlineUserOnly, V2TIMOfflinePushInfo offlinePushInfo,
                              V2TIMSendCallback<V2TIMMessage> callback) {
        TimServer.sendMessage(session, message, receiver, groupID, onlineUserOnly, callback);
        return message.getMsgID();
    }

    /** Files a message in the one-to-one conversation with userID without sending it. */
    public String insertC2CMessageToLocalStorage(V2TIMMessage message, String userID, String sender,
                                                 V2TIMValueCallback<V2TIMMessage> callback) {
        TimServer.insertLocal(session, message, userID, null, sender, callback);
        return message.getMsgID();
    }

    public String insertGroupMessageToLocalStorage(V2TIMMessage message, String groupID, String sender,
                                                   V2TIMValueCallback<V2TIMMessage> callback) {
        TimServer.insertLocal(session, message, null, groupID, sender, callback);
        return message.getMsgID();
    }

    public void revokeMessage(V2TIMMessage message, V2TIMCallback callback) {
        TimServer.revoke(session, message, callback);
    }

    public void clearC2CHistoryMessage(String userID, V2TIMCallback callback) {
        TimServer.clearHistory(session, userID, callback);
    }

    public void deleteMessageFromLocalStorage(V2TIMMessage message, V2TIMCallback callback) {
        TimServer.deleteLocal(session, message, callback);
    }

    /** Up to count messages older than lastMsg (null = the newest), newest first. */
    public void getC2CHistoryMessageList(String userID, int count, V2TIMMessage lastMsg,
                                         V2TIMValueCallback<List<V2TIMMessage>> callback) {
        TimServer.history(session, userID, count, lastMsg, callback);
    }

    public void markC2CMessageAsRead(String userID, V2TIMCallback callback) {
        TimServer.markRead(session, userID, callback);
    }

    public void addAdvancedMsgListener(V2TIMAdvancedMsgListener listener) {
        session.listenMessages(listener, true);
    }

    public void removeAdvancedMsgListener(V2TIMAdvancedMsgListener listener) {
        session.listenMessages(listener, false);
    }
}
