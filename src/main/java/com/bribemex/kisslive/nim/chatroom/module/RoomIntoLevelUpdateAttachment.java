/*
 * Reads the entry-message level for a room from a roomIntoMessageUpdate attachment, storing it as
 * an int. parseData turns an absent value into 0. packData sends nothing.
 */
package com.bribemex.kisslive.nim.chatroom.module;

import com.alibaba.fastjson.JSONObject;
import com.bribemex.kisslive.nim.session.extension.CustomAttachment;
import com.bribemex.kisslive.nim.session.extension.CustomAttachmentType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RoomIntoLevelUpdateAttachment extends CustomAttachment {
    private int intoRoomMsgLevel;

    public final int getIntoRoomMsgLevel() {
        return intoRoomMsgLevel;
    }

    public final void setIntoRoomMsgLevel(int intoRoomMsgLevel) {
        this.intoRoomMsgLevel = intoRoomMsgLevel;
    }

    @Override
    public void parseData(@Nullable JSONObject object) {
        int level;
        // The getter yields null when the payload or key is missing. As a worked case,
        // {"intoRoomMsgLevel":2} sets 2, while a null object sets 0.
        Integer value = object != null ? object.getInteger("intoRoomMsgLevel") : null;
        if (value == null) {
            level = 0;
        } else {
            level = value.intValue();
        }
        intoRoomMsgLevel = level;
    }

    @NotNull
    @Override
    public JSONObject packData() {
        // The level is not written out, so a repacked instance carries no level.
        return new JSONObject();
    }

    public RoomIntoLevelUpdateAttachment() {
        super(CustomAttachmentType.roomIntoMessageUpdate);
    }
}
