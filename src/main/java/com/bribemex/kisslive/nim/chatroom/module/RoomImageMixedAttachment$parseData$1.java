package com.bribemex.kisslive.nim.chatroom.module;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

/**
 * Gives Gson the full HashMap<String, String> type at runtime.
 */
public final class RoomImageMixedAttachment$parseData$1 extends TypeToken<HashMap<String, String>> {
    RoomImageMixedAttachment$parseData$1() {
    }
}
