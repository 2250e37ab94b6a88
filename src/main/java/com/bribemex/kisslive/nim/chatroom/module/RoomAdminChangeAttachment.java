/*
 * Reports a change of room admin: which user changed, and an operation flag. This is the
 * attachment here that both parses and packs, using the same two keys in each direction, so an
 * instance can be received and sent again unchanged.
 */
package com.bribemex.kisslive.nim.chatroom.module;

import com.alibaba.fastjson.JSONObject;
import com.bribemex.kisslive.nim.session.extension.CustomAttachment;
import com.bribemex.kisslive.nim.session.extension.CustomAttachmentType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RoomAdminChangeAttachment extends CustomAttachment {
    /**
     * These defaults hold only until parseData runs, which may replace both with null.
     */
    @Nullable
    private String userId = "";
    @Nullable
    private Boolean operationStatus = false;

    @Nullable
    public final String getUserId() {
        return userId;
    }

    public final void setUserId(@Nullable String userId) {
        this.userId = userId;
    }

    @Nullable
    public final Boolean getOperationStatus() {
        return operationStatus;
    }

    public final void setOperationStatus(@Nullable Boolean operationStatus) {
        this.operationStatus = operationStatus;
    }

    @Override
    public void parseData(@Nullable JSONObject object) {
        // A null payload sets both fields to null. A payload that lacks a key also yields null for
        // that field, because the fastjson getters return null for absent keys.
        userId = object != null ? object.getString("userId") : null;
        operationStatus = object != null ? object.getBoolean("operationStatus") : null;
    }

    @NotNull
    @Override
    public JSONObject packData() {
        // Writes exactly the keys parseData reads, so a parsed instance repacks to the same
        // values.
        JSONObject object = new JSONObject();
        object.put("userId", userId);
        object.put("operationStatus", operationStatus);
        return object;
    }

    public RoomAdminChangeAttachment() {
        super(CustomAttachmentType.roomAdminChange);
    }
}
