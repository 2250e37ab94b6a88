/*
 * Decodes a wheel-game result: the winning user, a string map of contents and an integer bonus.
 * parseData fills all three from the incoming JSON, where user and contents are nested JSON text.
 * packData returns an empty object, so values reach other code only through parseData or the
 * setters.
 */
package com.bribemex.kisslive.nim.chatroom.module;

import com.alibaba.fastjson.JSONObject;
import com.bribemex.kisslive.model.RoomWheelUser;
import com.bribemex.kisslive.net.okhttp.GsonManager;
import com.bribemex.kisslive.nim.session.extension.CustomAttachment;
import com.bribemex.kisslive.nim.session.extension.CustomAttachmentType;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class GameWheelWinnerAttachment extends CustomAttachment {

    @Nullable
    private RoomWheelUser user;
    @Nullable
    private HashMap<String, String> contents;
    private int bonus;

    public GameWheelWinnerAttachment() {
        super(CustomAttachmentType.gameWheelWinner);
    }

    @Nullable
    public final RoomWheelUser getUser() {
        return user;
    }

    public final void setUser(@Nullable RoomWheelUser user) {
        this.user = user;
    }

    public final int getBonus() {
        return bonus;
    }

    public final void setBonus(int bonus) {
        this.bonus = bonus;
    }

    @Nullable
    public final HashMap<String, String> getContents() {
        return contents;
    }

    public final void setContents(@Nullable HashMap<String, String> contents) {
        this.contents = contents;
    }

    @Override
    @NotNull
    public JSONObject packData() {
        return new JSONObject();
    }

    @Override
    public void parseData(@Nullable JSONObject data) {
        // The "user" text is mapped to RoomWheelUser by Gson. Unlike the stage attachment, no
        // exception handling surrounds these parses, so any exception they raise reaches the
        // caller.
        this.user = GsonManager.parseJson2Bean(data != null ? data.getString("user") : null, RoomWheelUser.class);
        // contents is JSON object text converted to HashMap<String, String>. TypeToken keeps the
        // key and value types for Gson.
        this.contents = GsonManager.parseJson2Map2(data != null ? data.getString("contents") : null, new TypeToken<HashMap<String, String>>() {
        }.getType());
        // bonus falls back to 0 when the key is missing or data is null.
        this.bonus = data != null ? data.getIntValue("bonus") : 0;
    }
}
