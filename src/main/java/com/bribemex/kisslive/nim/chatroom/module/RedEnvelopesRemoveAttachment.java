/*
 * Extracts the id of a red envelope from a redEnvelopesRemove attachment. parseData stores it and
 * callers read it through getId. packData sends an empty object.
 */
package com.bribemex.kisslive.nim.chatroom.module;

import com.alibaba.fastjson.JSONObject;
import com.bribemex.kisslive.nim.session.extension.CustomAttachment;
import com.bribemex.kisslive.nim.session.extension.CustomAttachmentType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RedEnvelopesRemoveAttachment extends CustomAttachment {
    @Nullable
    private String id;

    @Nullable
    public final String getId() {
        return id;
    }

    public final void setId(@Nullable String id) {
        this.id = id;
    }

    @Override
    public void parseData(@Nullable JSONObject object) {
        // A null payload, or one without redEnvelopesId, sets id to null and replaces any earlier
        // value.
        id = object != null ? object.getString("redEnvelopesId") : null;
    }

    @NotNull
    @Override
    public JSONObject packData() {
        // The id is not written, so packing and then parsing yields a null id.
        return new JSONObject();
    }

    public RedEnvelopesRemoveAttachment() {
        super(CustomAttachmentType.redEnvelopesRemove);
    }
}
