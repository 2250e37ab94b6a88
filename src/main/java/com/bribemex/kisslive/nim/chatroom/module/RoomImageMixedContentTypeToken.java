/*
 * Carries the HashMap<String, String> type to Gson for parsing RoomImageMixedAttachment's message
 * content.
 */
package com.bribemex.kisslive.nim.chatroom.module;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

public final class RoomImageMixedContentTypeToken extends TypeToken<HashMap<String, String>> {
    /**
     * Package-private constructor, so instances come from this package.
     */
    RoomImageMixedContentTypeToken() {
    }
}
