/*
 * Reads a mute notice for a chatroom user: nickName as plain text, and msg as a string map decoded
 * from the JSON text of its entry through GsonManager. Outgoing packing yields an empty object.
 */
package com.bribemex.kisslive.nim.chatroom.module;

import com.alibaba.fastjson.JSONObject;
import com.bribemex.kisslive.net.okhttp.GsonManager;
import com.bribemex.kisslive.nim.session.extension.CustomAttachment;
import com.bribemex.kisslive.nim.session.extension.CustomAttachmentType;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RoomUserMuteMessageAttachment extends CustomAttachment {
    @Nullable
    private String nickName;
    @Nullable
    private HashMap<String, String> msg;

    @NotNull
    public JSONObject packData() {
        return new JSONObject();
    }

    public void parseData(@Nullable JSONObject data) {
        HashMap<String, String> result;
        try {
            // Order matters when parsing fails: the name is written first, so a msg parse that
            // throws leaves a new nickName paired with the previous msg.
            nickName = (data != null) ? data.getString("nickName") : null;
            // With a null payload the parser receives null text, and whatever it returns, null
            // included, becomes msg.
            result = GsonManager.parseJson2Map2((data != null) ? data.getString("msg") : null, new TypeToken<HashMap<String, String>>() {
            }.getType());
            msg = (result != null) ? result : null;
        } catch (Exception e) {
        }
    }

    @Nullable
    public final HashMap<String, String> getMsg() {
        return this.msg;
    }

    @Nullable
    public final String getNickName() {
        return this.nickName;
    }

    public final void setMsg(@Nullable HashMap<String, String> msg) {
        this.msg = msg;
    }

    public final void setNickName(@Nullable String nickName) {
        this.nickName = nickName;
    }

    public RoomUserMuteMessageAttachment() {
        super(CustomAttachmentType.roomUserMuteMessage);
    }
}
