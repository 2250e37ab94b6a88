/*
 * Holds the red envelope entity decoded from an incoming redEnvelopesAdd attachment. parseData
 * fills it from the payload and callers read it through getEntity. packData sends no fields back.
 */
package com.bribemex.kisslive.nim.chatroom.module;

import com.alibaba.fastjson.JSONObject;
import com.bribemex.kisslive.model.RedEnvelopesEntity;
import com.bribemex.kisslive.net.okhttp.GsonManager;
import com.bribemex.kisslive.nim.session.extension.CustomAttachment;
import com.bribemex.kisslive.nim.session.extension.CustomAttachmentType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RedEnvelopesAddAttachment extends CustomAttachment {
    /**
     * Stays null until parseData or setEntity runs, and parseData can leave it null when the
     * payload has nothing to map.
     */
    @Nullable
    private RedEnvelopesEntity entity;

    @Nullable
    public final RedEnvelopesEntity getEntity() {
        return entity;
    }

    public final void setEntity(@Nullable RedEnvelopesEntity redEnvelopesEntity) {
        entity = redEnvelopesEntity;
    }

    @Override
    public void parseData(@Nullable JSONObject object) {
        // The value under redEnvelopesObject is read as a string and handed to GsonManager to map
        // onto RedEnvelopesEntity. A null payload passes null instead.
        entity = GsonManager.parseJson2Bean(object != null ? object.getString("redEnvelopesObject") : null, RedEnvelopesEntity.class);
    }

    @NotNull
    @Override
    public JSONObject packData() {
        // Returns an empty object, so an entity set on this instance is not written into the
        // outgoing data.
        return new JSONObject();
    }

    public RedEnvelopesAddAttachment() {
        super(CustomAttachmentType.redEnvelopesAdd);
    }
}
