/*
 * Receives a seat-count update for a room and keeps it for the getter; outgoing packing produces
 * an empty object.
 */
package com.bribemex.kisslive.nim.chatroom.module;

import com.alibaba.fastjson.JSONObject;
import com.bribemex.kisslive.nim.session.extension.CustomAttachment;
import com.bribemex.kisslive.nim.session.extension.CustomAttachmentType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RoomSeatNumUpdateAttachment extends CustomAttachment {
    @Nullable
    private Integer seatNum;

    @NotNull
    public JSONObject packData() {
        return new JSONObject();
    }

    public void parseData(@Nullable JSONObject data) {
        try {
            // A null payload leaves seatNum null, while a payload without the key gives 0 from
            // getIntValue, so callers can tell a missing payload from a missing seat count.
            seatNum = data != null ? data.getIntValue("seatNum") : null;
        } catch (Exception e) {
        }
    }


    @Nullable
    public final Integer getSeatNum() {
        return this.seatNum;
    }

    public final void setSeatNum(@Nullable Integer seatNum) {
        this.seatNum = seatNum;
    }

    public RoomSeatNumUpdateAttachment() {
        super(CustomAttachmentType.roomSeatNumUpdate);
    }
}
