/*
 * Reads a badge level from a roomBadgeLevelUpdate attachment into an int that callers get through
 * getBadgeLevel. parseData maps an absent value to 0. packData sends no fields.
 */
package com.bribemex.kisslive.nim.chatroom.module;

import com.alibaba.fastjson.JSONObject;
import com.bribemex.kisslive.nim.session.extension.CustomAttachment;
import com.bribemex.kisslive.nim.session.extension.CustomAttachmentType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RoomBadgeLevelUpdateAttachment extends CustomAttachment {
    private int badgeLevel;

    public final int getBadgeLevel() {
        return badgeLevel;
    }

    public final void setBadgeLevel(int badgeLevel) {
        this.badgeLevel = badgeLevel;
    }

    @Override
    public void parseData(@Nullable JSONObject object) {
        int level;
        // getInteger returns null for a missing key. For example, {"badgeLevel":5} gives 5, while
        // {} or a null payload gives 0.
        Integer value = object != null ? object.getInteger("badgeLevel") : null;
        if (value == null) {
            level = 0;
        } else {
            level = value.intValue();
        }
        badgeLevel = level;
    }

    @NotNull
    @Override
    public JSONObject packData() {
        // badgeLevel is not packed, so it travels only inward.
        return new JSONObject();
    }

    public RoomBadgeLevelUpdateAttachment() {
        super(CustomAttachmentType.roomBadgeLevelUpdate);
    }
}
