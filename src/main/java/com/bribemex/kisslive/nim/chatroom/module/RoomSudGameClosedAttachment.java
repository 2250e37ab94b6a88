/*
 * Marks a closed game with an attachment that carries no data: the superclass type is its only
 * content, parseData ignores the payload and packData sends an empty object.
 */
package com.bribemex.kisslive.nim.chatroom.module;

import com.alibaba.fastjson.JSONObject;
import com.bribemex.kisslive.nim.session.extension.CustomAttachment;
import com.bribemex.kisslive.nim.session.extension.CustomAttachmentType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RoomSudGameClosedAttachment extends CustomAttachment {
    @NotNull
    public JSONObject packData() {
        return new JSONObject();
    }

    public void parseData(@Nullable JSONObject data) {
        // Do nothing
    }

    public RoomSudGameClosedAttachment() {
        super(CustomAttachmentType.sudGameClosed);
    }
}
