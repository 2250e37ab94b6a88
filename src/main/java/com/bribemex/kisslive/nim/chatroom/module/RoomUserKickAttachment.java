/*
 * Reads a kick-out notice: the nick name of the removed user and a msg entry whose JSON text
 * GsonManager decodes into a string map. packData sends an empty object, so the class only reads
 * incoming data.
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

public final class RoomUserKickAttachment extends CustomAttachment {
    @Nullable
    private String nickName;
    @Nullable
    private HashMap<String, String> msg;

    @NotNull
    public JSONObject packData() {
        return new JSONObject();
    }

    public void parseData(@Nullable JSONObject data) {
        final HashMap<String, String> result;
        try {
            // Because the name is set first, an exception from the msg parse is swallowed with
            // nickName already updated and msg still holding its earlier value.
            nickName = (data != null) ? data.getString("nickName") : null;
            result = GsonManager.parseJson2Map2((data != null) ? data.getString("msg") : null, new TypeToken<HashMap<String, String>>() {
            }.getType());
            // Both branches store result, so a parser result of null clears msg.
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

    public RoomUserKickAttachment() {
        super(CustomAttachmentType.roomUserKickOut);
    }
}
