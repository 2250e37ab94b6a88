/*
 * Carries a user id and a boolean operation status for a send-permission change. It packs both
 * fields under the same keys parseData reads, so a packed object parses back to the same values.
 */
package com.bribemex.kisslive.nim.chatroom.module;

import com.alibaba.fastjson.JSONObject;
import com.bribemex.kisslive.nim.session.extension.CustomAttachment;
import com.bribemex.kisslive.nim.session.extension.CustomAttachmentType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RoomSendPermissionsChangeAttachment extends CustomAttachment {
    @Nullable
    private String userId = "";
    @Nullable
    private Boolean operationStatus = false;

    @NotNull
    public JSONObject packData() {
        JSONObject json = new JSONObject();
        json.put("userId", userId);
        json.put("operationStatus", operationStatus);
        return json;
    }

    public void parseData(@Nullable JSONObject data) {
        // Parsing overwrites both defaults: a null payload sets both fields to null, and a missing
        // key also gives null because getString and getBoolean return null for absent keys.
        userId = (data != null) ? data.getString("userId") : null;
        operationStatus = (data != null) ? data.getBoolean("operationStatus") : null;
    }


    @Nullable
    public final Boolean getOperationStatus() {
        return this.operationStatus;
    }

    @Nullable
    public final String getUserId() {
        return this.userId;
    }

    public final void setOperationStatus(@Nullable Boolean operationStatus) {
        this.operationStatus = operationStatus;
    }

    public final void setUserId(@Nullable String userId) {
        this.userId = userId;
    }

    public RoomSendPermissionsChangeAttachment() {
        super(CustomAttachmentType.roomSendPermissionsChange);
    }
}
