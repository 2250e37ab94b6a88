/*
 * Reads a room theme level from an incoming attachment into a primitive int; packData sends an
 * empty object.
 */
package com.bribemex.kisslive.nim.chatroom.module;

import com.alibaba.fastjson.JSONObject;
import com.bribemex.kisslive.nim.session.extension.CustomAttachment;
import com.bribemex.kisslive.nim.session.extension.CustomAttachmentType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RoomThemeLevelUpdateAttachment extends CustomAttachment {

    private int themeLevel;

    @NotNull
    public JSONObject packData() {
        return new JSONObject();
    }

    public void parseData(@Nullable JSONObject data) {
        Integer result;
        if (data != null) {
            result = data.getInteger("themeLevel");
        } else {
            result = null;
        }
        // getInteger returns null for a missing key, and a null payload also gives null, so both
        // cases unbox safely to 0. For example, {"themeLevel":4} gives 4 and {} gives 0.
        themeLevel = result == null ? 0 : result;
    }

    public final int getThemeLevel() {
        return this.themeLevel;
    }

    public final void setThemeLevel(int themeLevel) {
        this.themeLevel = themeLevel;
    }

    public RoomThemeLevelUpdateAttachment() {
        super(CustomAttachmentType.roomThemeLevelUpdate);
    }
}
