/*
 * Reads a title and content text from an attachment built with the literal type code 279.
 * parseData never leaves either field null: a missing payload or key becomes an empty string.
 * Nothing is packed outward.
 */
package com.bribemex.kisslive.nim.chatroom.module;

import com.alibaba.fastjson.JSONObject;
import com.bribemex.kisslive.nim.session.extension.CustomAttachment;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RoomPkR2RWillStart extends CustomAttachment {
    @Nullable
    private String content;
    @Nullable
    private String title;

    @Nullable
    public final String getContent() {
        return content;
    }

    public final void setContent(@Nullable String content) {
        this.content = content;
    }

    @Nullable
    public final String getTitle() {
        return title;
    }

    public final void setTitle(@Nullable String title) {
        this.title = title;
    }

    @Override
    public void parseData(@Nullable JSONObject object) {
        String titleValue;
        String contentValue;
        String rawContent = null;
        // The title is read inside the condition. When the object or the key is missing, the empty
        // string is used, so {"content":"x"} gives title "" and content "x".
        if (object == null || (titleValue = object.getString("title")) == null) {
            titleValue = "";
        }
        title = titleValue;
        if (object != null) {
            // rawContent stays null when the object is null, and the check below then turns that
            // into an empty string.
            rawContent = object.getString("content");
        }
        if (rawContent == null) {
            contentValue = "";
        } else {
            contentValue = rawContent;
        }
        content = contentValue;
    }

    @NotNull
    @Override
    public JSONObject packData() {
        // Neither title nor content is packed.
        return new JSONObject();
    }

    public RoomPkR2RWillStart() {
        super(279);
    }
}
