// Stand-in for the NetEase NIM SDK: how a chat-room queue changed.
package com.netease.nimlib.sdk.msg.constant;

public enum ChatRoomQueueChangeType {
    OFFER, POLL, DROP, BATCH_UPDATE
}
