/*
 * Decodes an imageMixed attachment into a text map and a banner. parseData reads both from the
 * payload and callers use the getters. packData writes neither back.
 */
package com.bribemex.kisslive.nim.chatroom.module;

import com.alibaba.fastjson.JSONObject;
import com.bribemex.kisslive.model.BannerEntity;
import com.bribemex.kisslive.net.okhttp.GsonManager;
import com.bribemex.kisslive.nim.session.extension.CustomAttachment;
import com.bribemex.kisslive.nim.session.extension.CustomAttachmentType;
import com.bribemex.kisslive.util.TopLevelKt;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RoomImageMixedAttachment extends CustomAttachment {
    @Nullable
    private BannerEntity banner;
    /**
     * Null until parsed. It stays null, or keeps its previous value, when map parsing throws.
     */
    @Nullable
    private Map<String, String> msgContent;

    @Nullable
    public final BannerEntity getBanner() {
        return banner;
    }

    public final void setBanner(@Nullable BannerEntity bannerEntity) {
        banner = bannerEntity;
    }

    @Nullable
    public final Map<String, String> getMsgContent() {
        return msgContent;
    }

    public final void setMsgContent(@Nullable Map<String, String> map) {
        msgContent = map;
    }

    @Override
    public void parseData(@Nullable JSONObject object) {
        try {
            // The msgContent string is parsed as a HashMap<String, String> through
            // RoomImageMixedContentTypeToken. A failure is only logged, so parsing continues to
            // the banner.
            msgContent = GsonManager.parseJson2Map2(object != null ? object.getString("msgContent") : null, new RoomImageMixedContentTypeToken().getType());
        } catch (Exception e) {
            TopLevelKt.logWTF(e.getMessage());
        }
        // This banner parse sits outside the try, so an exception from it leaves parseData, and
        // msgContent has already been set by then.
        banner = GsonManager.parseJson2Bean(object != null ? object.getString("banner") : null, BannerEntity.class);
    }

    @NotNull
    @Override
    public JSONObject packData() {
        // Neither the banner nor the map is packed.
        return new JSONObject();
    }

    public RoomImageMixedAttachment() {
        super(CustomAttachmentType.imageMixed);
    }
}
