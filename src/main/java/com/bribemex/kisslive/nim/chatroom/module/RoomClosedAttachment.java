/*
 * Signals that a room was closed. The attachment carries no fields: parseData ignores the payload
 * and packData sends an empty object, so the roomClosed type passed to the superclass is the whole
 * message.
 */
package com.bribemex.kisslive.nim.chatroom.module;

import com.alibaba.fastjson.JSONObject;
import com.bribemex.kisslive.nim.session.extension.CustomAttachment;
import com.bribemex.kisslive.nim.session.extension.CustomAttachmentType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RoomClosedAttachment extends CustomAttachment {
    @Override
    public void parseData(@Nullable JSONObject object) {
    }

    @NotNull
    @Override
    public JSONObject packData() {
        return new JSONObject();
    }

    public RoomClosedAttachment() {
        super(CustomAttachmentType.roomClosed);
    }
}
