/*
 * Holds the new SVIP level taken from an incoming attachment; packData sends an empty object, so
 * the level is never written out.
 */
package com.bribemex.kisslive.nim.chatroom.module;

import com.alibaba.fastjson.JSONObject;
import com.bribemex.kisslive.nim.session.extension.CustomAttachment;
import com.bribemex.kisslive.nim.session.extension.CustomAttachmentType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RoomSVipChanged extends CustomAttachment {
    @Nullable
    private Integer newSvipLevel;

    @NotNull
    public JSONObject packData() {
        return new JSONObject();
    }

    public void parseData(@Nullable JSONObject data) {
        // getIntValue yields 0 when the key is absent, so after parsing the field is never null:
        // {} gives 0 and {"newSvipLevel":5} gives 5.
        this.newSvipLevel = (data != null) ? data.getIntValue("newSvipLevel") : 0;
    }

    @Nullable
    public final Integer getNewSvipLevel() {
        return this.newSvipLevel;
    }

    public final void setNewSvipLevel(@Nullable Integer newSvipLevel) {
        this.newSvipLevel = newSvipLevel;
    }

    public RoomSVipChanged() {
        super(CustomAttachmentType.sVipChanged);
    }
}
