/*
 * Reads the message background level from a roomMessageBgLevelUpdate attachment into an int, using
 * 0 when the value is absent. The class only parses incoming data: packData yields an empty
 * object.
 */
package com.bribemex.kisslive.nim.chatroom.module;

import com.alibaba.fastjson.JSONObject;
import com.bribemex.kisslive.nim.session.extension.CustomAttachment;
import com.bribemex.kisslive.nim.session.extension.CustomAttachmentType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RoomMessageBgLevelUpdateAttachment extends CustomAttachment {
    private int messageBgLevel;

    public final int getMessageBgLevel() {
        return messageBgLevel;
    }

    public final void setMessageBgLevel(int messageBgLevel) {
        this.messageBgLevel = messageBgLevel;
    }

    @Override
    public void parseData(@Nullable JSONObject object) {
        int level;
        // A missing object or key gives a null Integer. For example, {"messageBgLevel":4} stores
        // 4, and {} stores 0.
        Integer value = object != null ? object.getInteger("messageBgLevel") : null;
        if (value == null) {
            level = 0;
        } else {
            level = value.intValue();
        }
        messageBgLevel = level;
    }

    @NotNull
    @Override
    public JSONObject packData() {
        // messageBgLevel is not serialized, so an outgoing instance carries no level.
        return new JSONObject();
    }

    public RoomMessageBgLevelUpdateAttachment() {
        super(CustomAttachmentType.roomMessageBgLevelUpdate);
    }
}
