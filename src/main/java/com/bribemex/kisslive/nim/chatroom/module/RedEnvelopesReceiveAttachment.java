/*
 * Decodes the receive record carried by a redEnvelopesReceive attachment into a
 * RedEnvelopesReceiveEntity that callers read through getEntity. The class only parses: packData
 * produces no fields.
 */
package com.bribemex.kisslive.nim.chatroom.module;

import com.alibaba.fastjson.JSONObject;
import com.bribemex.kisslive.model.RedEnvelopesReceiveEntity;
import com.bribemex.kisslive.net.okhttp.GsonManager;
import com.bribemex.kisslive.nim.session.extension.CustomAttachment;
import com.bribemex.kisslive.nim.session.extension.CustomAttachmentType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RedEnvelopesReceiveAttachment extends CustomAttachment {
    /**
     * Null on a new instance, and parseData can overwrite it with null.
     */
    @Nullable
    private RedEnvelopesReceiveEntity entity;

    @Nullable
    public final RedEnvelopesReceiveEntity getEntity() {
        return entity;
    }

    public final void setEntity(@Nullable RedEnvelopesReceiveEntity redEnvelopesReceiveEntity) {
        entity = redEnvelopesReceiveEntity;
    }

    @Override
    public void parseData(@Nullable JSONObject object) {
        // Reads the receiveObject key as a string and lets GsonManager build the entity from it.
        // When the JSON object itself is null, null goes to the parser.
        entity = GsonManager.parseJson2Bean(object != null ? object.getString("receiveObject") : null, RedEnvelopesReceiveEntity.class);
    }

    @NotNull
    @Override
    public JSONObject packData() {
        // The entity is not packed, so this attachment carries no data outward.
        return new JSONObject();
    }

    public RedEnvelopesReceiveAttachment() {
        super(CustomAttachmentType.redEnvelopesReceive);
    }
}
