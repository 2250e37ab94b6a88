/*
 * Decodes a streamer notice for an SVIP level change. It fills the avatar, roomId, svgaBgNew and
 * svgaBgNewUrl fields inherited from RoomStreamerAttachment, plus its own htmlUserName and
 * htmlContent. packData returns null, so an instance holds data only after parseData has run on
 * incoming JSON.
 */
package com.bribemex.kisslive.nim.chatroom.module;

import com.alibaba.fastjson.JSONObject;
import com.bribemex.kisslive.net.okhttp.GsonManager;
import com.bribemex.kisslive.nim.session.extension.CustomAttachmentType;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

public class ChatSVipLevelChangeStreamerAttachment extends RoomStreamerAttachment {
    public ChatSVipLevelChangeStreamerAttachment() {
        super(CustomAttachmentType.sVipLevelChanged);
    }

    @Override
    public JSONObject packData() {
        return null;
    }

    @Override
    public void parseData(JSONObject data) {
        htmlUserName = data.getString("htmlUserName");
        avatar = data.getString("avatar");
        roomId = data.getString("roomId");
        svgaBgNew = data.getString("svgaBgNew");
        svgaBgNewUrl = data.getString("svgaBgNewUrl");

        // htmlContent arrives as nested JSON text and is parsed into a string map. Any exception
        // from that parse leaves the field unchanged.
        if (data.containsKey("htmlContent")) {
            try {
                htmlContent = GsonManager.parseJson2Map2(data.getString("htmlContent"), new TypeToken<HashMap<String, String>>() {
                }.getType());
            } catch (Exception e) {
                // malformed htmlContent is ignored
            }
        }
    }

    public String htmlUserName;

    /**
     * Remains null when the key is absent or its text cannot be parsed.
     */
    public HashMap<String, String> htmlContent;
}
