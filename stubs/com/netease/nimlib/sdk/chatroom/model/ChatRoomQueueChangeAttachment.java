// Stand-in for the NetEase NIM SDK: the notice that a chat room's queue changed (one item, or a batch as contentMap).
package com.netease.nimlib.sdk.chatroom.model;

import com.netease.nimlib.sdk.msg.constant.ChatRoomQueueChangeType;
import com.netease.nimlib.sdk.msg.constant.NotificationType;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

public class ChatRoomQueueChangeAttachment extends ChatRoomNotificationAttachment {
    private final ChatRoomQueueChangeType changeType;
    private final String key;
    private final String content;
    private final Map<String, String> contentMap;

    public ChatRoomQueueChangeAttachment(ChatRoomQueueChangeType changeType, String key, String content,
                                         Map<String, String> contentMap) {
        super(NotificationType.ChatRoomQueueChange, null, null, null);
        this.changeType = changeType;
        this.key = key;
        this.content = content;
        this.contentMap = contentMap;
    }

    public ChatRoomQueueChangeType getChatRoomQueueChangeType() {
        return changeType;
    }

    public String getKey() {
        return key;
    }

    public String getContent() {
        return content;
    }

    public Map<String, String> getContentMap() {
        return contentMap;
    }

    @Override
    void putExtra(JSONObject json) throws JSONException {
        json.put("event", changeType.name());
        json.put("key", key);
        json.put("content", content);
        if (contentMap != null) {
            json.put("kvObject", new JSONObject(contentMap));
        }
    }
}
