/*
 * Turns a theme-change attachment into a flat string map. The whole payload, not one entry, is
 * converted to text and parsed back with GsonManager as a HashMap<String, String>.
 */
package com.bribemex.kisslive.nim.chatroom.module;

import com.alibaba.fastjson.JSONObject;
import com.bribemex.kisslive.net.okhttp.GsonManager;
import com.bribemex.kisslive.nim.session.extension.CustomAttachment;
import com.bribemex.kisslive.nim.session.extension.CustomAttachmentType;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RoomThemeChangedAttachment extends CustomAttachment {
    @Nullable
    private HashMap<String, String> strMap;

    @NotNull
    public JSONObject packData() {
        return new JSONObject();
    }

    public void parseData(@Nullable JSONObject data) {
        try {
            // String.valueOf turns a null payload into the text "null" rather than throwing here.
            // Any exception from parsing is swallowed, and strMap keeps its previous value.
            strMap = GsonManager.parseJson2Map2(String.valueOf(data), new TypeToken<HashMap<String, String>>() {
            }.getType());
        } catch (Exception e) {
        }
    }

    @Nullable
    public final HashMap<String, String> getStrMap() {
        return this.strMap;
    }

    public final void setStrMap(@Nullable HashMap<String, String> strMap) {
        this.strMap = strMap;
    }

    public RoomThemeChangedAttachment() {
        super(CustomAttachmentType.roomThemeChanged);
    }
}
