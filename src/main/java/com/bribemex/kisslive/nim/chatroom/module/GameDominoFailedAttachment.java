/*
 * Signal-only attachment typed CustomAttachmentType.dominoGameFailed. packData returns an empty,
 * non-null JSON object, matching its @NotNull annotation. parseData accepts a possibly null object
 * and reads nothing from it.
 */
package com.bribemex.kisslive.nim.chatroom.module;

import com.alibaba.fastjson.JSONObject;
import com.bribemex.kisslive.nim.session.extension.CustomAttachment;
import com.bribemex.kisslive.nim.session.extension.CustomAttachmentType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class GameDominoFailedAttachment extends CustomAttachment {

    public GameDominoFailedAttachment() {
        super(CustomAttachmentType.dominoGameFailed);
    }

    @Override
    @NotNull
    public JSONObject packData() {
        return new JSONObject();
    }

    @Override
    public void parseData(@Nullable JSONObject data) {
    }

}
