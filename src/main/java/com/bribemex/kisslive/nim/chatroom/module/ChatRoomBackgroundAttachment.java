/*
 * Holds a background's static and animated image URLs. The KEY_ constants are the JSON keys used
 * by both packData and parseData, which keeps the two directions in step.
 */
package com.bribemex.kisslive.nim.chatroom.module;

import com.alibaba.fastjson.JSONObject;
import com.bribemex.kisslive.nim.session.extension.CustomAttachment;
import com.bribemex.kisslive.nim.session.extension.CustomAttachmentType;

public class ChatRoomBackgroundAttachment extends CustomAttachment {

    public static final String KEY_URL = "imgUrl";
    public static final String KEY_GIF_IMG_URL = "gifImgUrl";

    public String imgUrl = "";
    public String gifImgUrl = "";

    public ChatRoomBackgroundAttachment() {
        super(CustomAttachmentType.chatRoomBackground);
    }

    @Override
    public JSONObject packData() {
        JSONObject data = new JSONObject();
        data.put(KEY_URL, imgUrl);
        data.put(KEY_GIF_IMG_URL, gifImgUrl);
        return data;
    }

    @Override
    public void parseData(JSONObject data) {
        imgUrl = data.getString(KEY_URL);
        gifImgUrl = data.getString(KEY_GIF_IMG_URL);
    }
}
