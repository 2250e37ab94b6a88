/*
 * Reads a banner entity from a roomParkingLotUpdate attachment. parseData maps the carParkBanner
 * value and callers get it from getEntity. packData returns no fields.
 */
package com.bribemex.kisslive.nim.chatroom.module;

import com.alibaba.fastjson.JSONObject;
import com.bribemex.kisslive.model.BannerEntity;
import com.bribemex.kisslive.net.okhttp.GsonManager;
import com.bribemex.kisslive.nim.session.extension.CustomAttachment;
import com.bribemex.kisslive.nim.session.extension.CustomAttachmentType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RoomParkingLotUpdateAttachment extends CustomAttachment {
    /**
     * Stays null when parsing fails or the key is absent.
     */
    @Nullable
    private BannerEntity entity;

    @Nullable
    public final BannerEntity getEntity() {
        return entity;
    }

    public final void setEntity(@Nullable BannerEntity bannerEntity) {
        entity = bannerEntity;
    }

    @Override
    public void parseData(@Nullable JSONObject object) {
        try {
            // The carParkBanner value is read as a string and mapped to BannerEntity. Exceptions
            // are caught and ignored, so entity keeps its prior value after a failure.
            entity = GsonManager.parseJson2Bean(object != null ? object.getString("carParkBanner") : null, BannerEntity.class);
        } catch (Exception e) {
        }
    }

    @NotNull
    @Override
    public JSONObject packData() {
        // The banner is never written outward.
        return new JSONObject();
    }

    public RoomParkingLotUpdateAttachment() {
        super(CustomAttachmentType.roomParkingLotUpdate);
    }
}
