// Stand-in for the Tencent IM SDK: a one-to-one conversation as the conversation list shows it.
package com.tencent.imsdk.v2;

public class V2TIMConversation {
    private final String userID;
    private final String showName;
    private final String faceUrl;
    private final V2TIMMessage lastMessage;
    private final int unreadCount;
    private final long orderKey;

    V2TIMConversation(String userID, String showName, String faceUrl, V2TIMMessage lastMessage, int unreadCount,
                      long orderKey) {
        this.userID = userID;
        this.showName = showName;
        this.faceUrl = faceUrl;
        this.lastMessage = lastMessage;
        this.unreadCount = unreadCount;
        this.orderKey = orderKey;
    }

    /**
     * Always built from userID, as this stub has only one-to-one conversations; the SDK's group
     * conversations use the group ID.
     */
    public String getConversationID() {
        return TimServer.C2C_PREFIX + userID;
    }

    public String getUserID() {
        return userID;
    }

    public String getShowName() {
        return showName;
    }

    public String getFaceUrl() {
        return faceUrl;
    }

    public V2TIMMessage getLastMessage() {
        return lastMessage;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    /** Larger for conversations with newer activity. */
    public long getOrderKey() {
        return orderKey;
    }
}
