/*
 * Reads a game hall table room id from an incoming attachment and keeps it for the getter;
 * packData sends an empty object.
 */
package com.bribemex.kisslive.nim.chatroom.module;

import com.alibaba.fastjson.JSONObject;
import com.bribemex.kisslive.nim.session.extension.CustomAttachment;
import com.bribemex.kisslive.nim.session.extension.CustomAttachmentType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RoomSudGameRoomIdAttachment extends CustomAttachment {
    @Nullable
    private String gameHallTableNetEaseRoomId;

    @NotNull
    public JSONObject packData() {
        return new JSONObject();
    }

    public void parseData(@Nullable JSONObject data) {
        try {
            // There are three outcomes: an absent key leaves the field unchanged (null on a fresh
            // instance), a key with a JSON null becomes an empty string, and a key with text
            // stores that text. An empty string and null therefore mean different things to
            // callers.
            if (data != null && true == data.containsKey("gameHallTableNetEaseRoomId")) {
                gameHallTableNetEaseRoomId = data.getString("gameHallTableNetEaseRoomId");
                if (gameHallTableNetEaseRoomId == null) {
                    gameHallTableNetEaseRoomId = "";
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Nullable
    public final String getGameHallTableNetEaseRoomId() {
        return this.gameHallTableNetEaseRoomId;
    }

    public final void setGameHallTableNetEaseRoomId(@Nullable String gameHallTableNetEaseRoomId) {
        this.gameHallTableNetEaseRoomId = gameHallTableNetEaseRoomId;
    }

    public RoomSudGameRoomIdAttachment() {
        super(CustomAttachmentType.sudGameRoomId);
    }
}
