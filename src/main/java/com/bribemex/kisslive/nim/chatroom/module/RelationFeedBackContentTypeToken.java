/*
 * Gives Gson the full HashMap<String, String> type, which erasure would otherwise hide.
 */
package com.bribemex.kisslive.nim.chatroom.module;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

public final class RelationFeedBackContentTypeToken extends TypeToken<HashMap<String, String>> {
    /**
     * Package-private, so only code in this package can create the token.
     */
    RelationFeedBackContentTypeToken() {
    }
}
