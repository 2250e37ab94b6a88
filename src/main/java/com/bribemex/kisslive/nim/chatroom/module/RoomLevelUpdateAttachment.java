/*
 * Reads the room level from a roomLevelUpdate attachment into an int field. parseData falls back
 * to 0 and packData returns an empty object.
 */
package com.bribemex.kisslive.nim.chatroom.module;

import com.alibaba.fastjson.JSONObject;
import com.bribemex.kisslive.nim.session.extension.CustomAttachment;
import com.bribemex.kisslive.nim.session.extension.CustomAttachmentType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RoomLevelUpdateAttachment extends CustomAttachment {
    private int roomLevel;

    public final int getRoomLevel() {
        return roomLevel;
    }

    public final void setRoomLevel(int roomLevel) {
        this.roomLevel = roomLevel;
    }

    @Override
    public void parseData(@Nullable JSONObject object) {
        int level;
        // For example, {"roomLevel":7} stores 7, while {} or a null object stores 0, because
        // getInteger gives null for a missing key.
        Integer value = object != null ? object.getInteger("roomLevel") : null;
        if (value == null) {
            level = 0;
        } else {
            level = value.intValue();
        }
        roomLevel = level;
    }

    @NotNull
    @Override
    public JSONObject packData() {
        // roomLevel is omitted, so the data flows only from payload to field.
        return new JSONObject();
    }

    public RoomLevelUpdateAttachment() {
        super(CustomAttachmentType.roomLevelUpdate);
    }
}
