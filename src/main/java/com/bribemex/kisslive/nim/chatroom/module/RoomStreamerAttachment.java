/*
 * Parses a streamer attachment payload into public fields: plain strings for the room, gift image,
 * avatars and SVGA backgrounds, an int amount, and three string maps decoded from JSON text with
 * GsonManager. packData returns null, so the class only reads incoming data, and the second
 * constructor lets the same parsing serve another attachment type.
 */
package com.bribemex.kisslive.nim.chatroom.module;

import cn.dranovel.simple_network_engine.other.DebugLog;

import com.alibaba.fastjson.JSONObject;
import com.bribemex.kisslive.net.okhttp.GsonManager;
import com.bribemex.kisslive.nim.session.extension.CustomAttachment;
import com.bribemex.kisslive.nim.session.extension.CustomAttachmentType;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

public class RoomStreamerAttachment extends CustomAttachment {
    public HashMap<String, String> firstContent;
    public HashMap<String, String> secondContent;
    public String roomId;
    public String resultGiftImg;
    public HashMap<String, String> commonContent;
    public String avatar;
    public String avatar1;
    public int amount;
    public String svgaBg;
    public String svgaBgNew;
    public String svgaBgNewUrl;

    @Override
    public JSONObject packData() {
        return null;
    }

    @Override
    public void parseData(JSONObject data) {
        // parseData dereferences data without a null check, so callers must pass a non-null
        // payload; the debug log prints the whole payload only when logging is switched on.
        if (DebugLog.logIsOpen) {
            DebugLog.e("HLRMRLVRJYHL", "_");
            DebugLog.e("HLRMRLVRJYHL", "飘屏消息数据 --> " + data.toJSONString());
        }
        this.roomId = data.getString("roomId");
        this.resultGiftImg = data.getString("resultGiftImg");
        this.avatar = data.getString("avatar");
        this.avatar1 = data.getString("avatar1");
        // amount is assigned only when present, so a payload without it keeps the previous value,
        // which is 0 on a fresh instance.
        if (data.get("amount") != null) {
            this.amount = data.getInteger("amount");
        }
        // Each map is parsed in its own try block, so a malformed firstContent does not stop
        // secondContent or commonContent from being read; a failed parse leaves that field as it
        // was.
        if (data.containsKey("firstContent")) {
            try {
                this.firstContent = GsonManager.parseJson2Map2(data.getString("firstContent"), new TypeToken<HashMap<String, String>>() {
                }.getType());
            } catch (Exception e) {
            }
        }
        if (data.containsKey("secondContent")) {
            try {
                this.secondContent = GsonManager.parseJson2Map2(data.getString("secondContent"), new TypeToken<HashMap<String, String>>() {
                }.getType());
            } catch (Exception e) {
            }
        }
        if (data.containsKey("commonContent")) {
            try {
                this.commonContent = GsonManager.parseJson2Map2(data.getString("commonContent"), new TypeToken<HashMap<String, String>>() {
                }.getType());
            } catch (Exception e) {
            }
        }
        this.svgaBg = data.getString("svgaBg");
        this.svgaBgNew = data.getString("svgaBgNew");
        this.svgaBgNewUrl = data.getString("svgaBgNewUrl");
    }

    public RoomStreamerAttachment() {
        super(CustomAttachmentType.streamer);
    }


    public RoomStreamerAttachment(int type) {
        super(type);
    }
}
