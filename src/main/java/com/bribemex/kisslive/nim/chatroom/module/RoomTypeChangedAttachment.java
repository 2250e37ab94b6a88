/*
 * Captures a room type change from an incoming attachment: a type id, a seat count, and strings
 * for the head frame and background. Every parse overwrites all four fields, and packData returns
 * an empty object, so nothing is sent back.
 */
package com.bribemex.kisslive.nim.chatroom.module;

import com.alibaba.fastjson.JSONObject;
import com.bribemex.kisslive.nim.session.extension.CustomAttachment;
import com.bribemex.kisslive.nim.session.extension.CustomAttachmentType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RoomTypeChangedAttachment extends CustomAttachment {

    private int roomTypeId;
    @Nullable
    private Integer seatNum = 0;
    @Nullable
    private String headFrame;
    @Nullable
    private String background;

    public void parseData(@Nullable JSONObject data) {
        // A null payload resets the numbers to 0 and the strings to null. With a payload, missing
        // numeric keys also give 0 and missing string keys give null, so {"roomTypeId":2} yields
        // id 2, seats 0, and no frame or background.
        roomTypeId = (data != null) ? data.getIntValue("roomTypeId") : 0;
        seatNum = (data != null) ? data.getIntValue("seatNum") : 0;
        headFrame = (data != null) ? data.getString("headFrame") : null;
        background = (data != null) ? data.getString("background") : null;
    }

    @Nullable
    public final String getBackground() {
        return this.background;
    }

    @Nullable
    public final String getHeadFrame() {
        return this.headFrame;
    }

    public final int getRoomTypeId() {
        return this.roomTypeId;
    }

    @Nullable
    public final Integer getSeatNum() {
        return this.seatNum;
    }

    public final void setBackground(@Nullable String background) {
        this.background = background;
    }

    public final void setHeadFrame(@Nullable String headFrame) {
        this.headFrame = headFrame;
    }

    public final void setRoomTypeId(int roomTypeId) {
        this.roomTypeId = roomTypeId;
    }

    public final void setSeatNum(@Nullable Integer seatNum) {
        this.seatNum = seatNum;
    }

    @NotNull
    public JSONObject packData() {
        return new JSONObject();
    }

    public RoomTypeChangedAttachment() {
        super(CustomAttachmentType.roomTypeChanged);
    }
}
