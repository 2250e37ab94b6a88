/*
 * Reads the barrage level from a roomBarrageLevelUpdate attachment into a plain int, with 0
 * standing for a missing value. Only parsing is implemented: packData returns no fields.
 */
package com.bribemex.kisslive.nim.chatroom.module;

import com.alibaba.fastjson.JSONObject;
import com.bribemex.kisslive.nim.session.extension.CustomAttachment;
import com.bribemex.kisslive.nim.session.extension.CustomAttachmentType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RoomBarrageLevelUpdateAttachment extends CustomAttachment {
    private int barrageLevel;

    public final int getBarrageLevel() {
        return barrageLevel;
    }

    public final void setBarrageLevel(int barrageLevel) {
        this.barrageLevel = barrageLevel;
    }

    @Override
    public void parseData(@Nullable JSONObject object) {
        int level;
        // The boxed result is null when the object or key is missing. For instance,
        // {"barrageLevel":3} stores 3 and {} stores 0, so 0 cannot be told apart from an absent
        // key.
        Integer value = object != null ? object.getInteger("barrageLevel") : null;
        if (value == null) {
            level = 0;
        } else {
            level = value.intValue();
        }
        barrageLevel = level;
    }

    @NotNull
    @Override
    public JSONObject packData() {
        // Nothing from barrageLevel reaches the outgoing JSON.
        return new JSONObject();
    }

    public RoomBarrageLevelUpdateAttachment() {
        super(CustomAttachmentType.roomBarrageLevelUpdate);
    }
}
