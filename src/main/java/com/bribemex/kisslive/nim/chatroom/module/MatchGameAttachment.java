/*
 * Reads a room's game-match details from a custom message and converts them to a
 * RespRoomOtherData.GameMatchInfo. parseData fills all six fields from the JSON, setting each one
 * to null when the data object is null or its key is absent. packData sends an empty object, so
 * none of these values travel outward. toGameInfo copies the strings directly and replaces null
 * numbers with -1.
 */
package com.bribemex.kisslive.nim.chatroom.module;

import com.alibaba.fastjson.JSONObject;
import com.bribemex.kisslive.net.bean.resp.RespRoomOtherData;
import com.bribemex.kisslive.nim.session.extension.CustomAttachment;
import com.bribemex.kisslive.nim.session.extension.CustomAttachmentType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class MatchGameAttachment extends CustomAttachment {

    @Nullable
    private String roomId;
    @Nullable
    private String roomCover;
    @Nullable
    private String gameIcon;
    @Nullable
    private Long version;
    @Nullable
    private Integer optionType;
    @Nullable
    private Integer dataType;

    @NotNull
    @Override
    public JSONObject packData() {
        // Returns an empty object, so a sent instance carries none of these fields.
        return new JSONObject();
    }

    @Override
    public void parseData(@Nullable JSONObject data) {
        // A null data object clears every field to null rather than keeping earlier values.
        this.roomId = data != null ? data.getString("roomId") : null;
        this.roomCover = data != null ? data.getString("roomCover") : null;
        this.gameIcon = data != null ? data.getString("gameIcon") : null;
        this.version = data != null ? data.getLong("version") : null;
        // The JSON key is type, and its value is stored as optionType.
        this.optionType = data != null ? data.getInteger("type") : null;
        this.dataType = data != null ? data.getInteger("dataType") : null;
    }

    public MatchGameAttachment() {
        super(CustomAttachmentType.MATCH_GAME);
    }

    @Nullable
    public final String getRoomId() {
        return this.roomId;
    }

    public final void setRoomId(@Nullable String roomId) {
        this.roomId = roomId;
    }

    @Nullable
    public final String getRoomCover() {
        return this.roomCover;
    }

    public final void setRoomCover(@Nullable String roomCover) {
        this.roomCover = roomCover;
    }

    @Nullable
    public final String getGameIcon() {
        return this.gameIcon;
    }

    public final void setGameIcon(@Nullable String gameIcon) {
        this.gameIcon = gameIcon;
    }

    @Nullable
    public final Long getVersion() {
        return this.version;
    }

    public final void setVersion(@Nullable Long version) {
        this.version = version;
    }

    @Nullable
    public final Integer getOptionType() {
        return this.optionType;
    }

    public final void setOptionType(@Nullable Integer optionType) {
        this.optionType = optionType;
    }

    @Nullable
    public final Integer getDataType() {
        return this.dataType;
    }

    public final void setDataType(@Nullable Integer dataType) {
        this.dataType = dataType;
    }

    @NotNull
    public final RespRoomOtherData.GameMatchInfo toGameInfo() {
        // Builds a new GameMatchInfo on each call, so changes to it do not reach this attachment's
        // fields.
        RespRoomOtherData.GameMatchInfo gameInfo = new RespRoomOtherData.GameMatchInfo();
        gameInfo.roomId = this.roomId;
        gameInfo.roomCover = this.roomCover;
        gameInfo.gameIcon = this.gameIcon;
        // Missing numbers become -1: a message without version gives gameInfo.version -1, while a
        // version of 5 stays 5.
        gameInfo.version = this.version != null ? this.version : -1;
        gameInfo.type = this.optionType != null ? this.optionType : -1;
        gameInfo.dataType = this.dataType != null ? this.dataType : -1;

        return gameInfo;
    }
}
