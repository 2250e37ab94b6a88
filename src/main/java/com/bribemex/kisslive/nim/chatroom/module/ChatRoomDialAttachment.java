/*
 * Maps nine dial fields to and from a JSONObject through the Key_ and KEY_FROM constants, so both
 * directions share one set of key names. Seven fields are strings; serial and pointSize are ints.
 */
package com.bribemex.kisslive.nim.chatroom.module;

import com.alibaba.fastjson.JSONObject;
import com.bribemex.kisslive.nim.session.extension.CustomAttachment;
import com.bribemex.kisslive.nim.session.extension.CustomAttachmentType;

public class ChatRoomDialAttachment extends CustomAttachment {

    public static final String Key_Id = "id";
    public static final String Key_content = "content";
    public static final String Key_status = "status";
    public static final String Key_types = "types";
    public static final String Key_serial = "serial";
    public static final String Key_pointSize = "pointSize";
    public static final String Key_typesName = "typesName";
    public static final String Key_nickName = "nickName";
    public static final String KEY_FROM = "from";

    public String Id;
    public String content;
    public String status;
    public String types;

    /**
     * Plain ints: getIntValue yields 0 when the key is absent or null, so a parsed 0 cannot be
     * told apart from a missing value.
     */
    public int serial;
    public int pointSize;
    public String typesName;
    public String nickName;
    public String from;

    public ChatRoomDialAttachment() {
        super(CustomAttachmentType.ChatRoomDial);
    }

    @Override
    public JSONObject packData() {
        JSONObject data = new JSONObject();
        data.put(Key_Id, Id);
        data.put(Key_content, content);
        data.put(Key_status, status);
        data.put(Key_types, types);
        data.put(Key_serial, serial);
        data.put(Key_pointSize, pointSize);
        data.put(Key_nickName, nickName);
        data.put(Key_typesName, typesName);
        data.put(KEY_FROM, from);
        return data;
    }

    @Override
    public void parseData(JSONObject data) {
        Id = data.getString(Key_Id);
        content = data.getString(Key_content);
        status = data.getString(Key_status);
        types = data.getString(Key_types);
        serial = data.getIntValue(Key_serial);
        pointSize = data.getIntValue(Key_pointSize);
        typesName = data.getString(Key_typesName);
        nickName = data.getString(Key_nickName);
        from = data.getString(KEY_FROM);
    }
}
