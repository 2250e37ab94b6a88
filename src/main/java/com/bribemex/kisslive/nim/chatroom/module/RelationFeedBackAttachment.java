/*
 * Turns the content of a relationFeedBack attachment into a string-to-string map. parseData uses
 * RelationFeedBackContentTypeToken so the parser knows the generic map type, and callers read the
 * result through getContent. Nothing is packed outward.
 */
package com.bribemex.kisslive.nim.chatroom.module;

import com.alibaba.fastjson.JSONObject;
import com.bribemex.kisslive.net.okhttp.GsonManager;
import com.bribemex.kisslive.nim.session.extension.CustomAttachment;
import com.bribemex.kisslive.nim.session.extension.CustomAttachmentType;

import java.util.HashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RelationFeedBackAttachment extends CustomAttachment {
    @Nullable
    private HashMap<String, String> content;

    @Nullable
    public final HashMap<String, String> getContent() {
        return content;
    }

    public final void setContent(@Nullable HashMap<String, String> hashMap) {
        content = hashMap;
    }

    @Override
    public void parseData(@Nullable JSONObject object) {
        try {
            // The content value is read as a string and parsed into a HashMap using the token's
            // full generic type. Any exception is caught and ignored, so content keeps its
            // previous value, which is null on a new instance.
            content = GsonManager.parseJson2Map2(object != null ? object.getString("content") : null, new RelationFeedBackContentTypeToken().getType());
        } catch (Exception e) {
        }
    }

    @NotNull
    @Override
    public JSONObject packData() {
        // Returns an empty object, so the map is never serialized back.
        return new JSONObject();
    }

    public RelationFeedBackAttachment() {
        super(CustomAttachmentType.relationFeedBack);
    }
}
