/*
 * Attachment with the fixed type code 268 and no payload. packData returns null and parseData
 * ignores its input, so an instance conveys nothing beyond its type.
 */
package com.bribemex.kisslive.nim.chatroom.module;

import com.alibaba.fastjson.JSONObject;
import com.bribemex.kisslive.nim.session.extension.CustomAttachment;

public class ChatRoomPlayingGameEntranceAttachment extends CustomAttachment {
    public ChatRoomPlayingGameEntranceAttachment() {
        super(268);
    }

    @Override
    public JSONObject packData() {
        return null;
    }

    @Override
    public void parseData(JSONObject data) {

    }
}
