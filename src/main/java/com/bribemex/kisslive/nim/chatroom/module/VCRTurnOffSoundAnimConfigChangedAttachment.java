/*
 * Receives a VCR_TURNOFF_SOUND_ANIM chat room notice carrying a version, a time and an optional
 * sound and animation switch config. Only parseData does work: it fills the three fields from the
 * incoming JSON, and the getters expose them, while packData returns an empty object.
 */
package com.bribemex.kisslive.nim.chatroom.module;

import com.alibaba.fastjson.JSONObject;
import com.bribemex.kisslive.net.okhttp.GsonManager;
import com.bribemex.kisslive.nim.session.extension.CustomAttachment;
import com.bribemex.kisslive.nim.session.extension.CustomAttachmentType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class VCRTurnOffSoundAnimConfigChangedAttachment extends CustomAttachment {
    private long version;
    private long time;
    /**
     * Stays null when no notice with an effectConfig key has been parsed, so readers must check
     * for null before use.
     */
    @Nullable
    private VCRTurnOffSoundAnimConfig effectConfig;

    public VCRTurnOffSoundAnimConfigChangedAttachment() {
        super(CustomAttachmentType.VCR_TURNOFF_SOUND_ANIM);
    }

    public final long getVersion() {
        return this.version;
    }

    public final void setVersion(long version) {
        this.version = version;
    }

    public final long getTime() {
        return this.time;
    }

    public final void setTime(long time) {
        this.time = time;
    }

    @Nullable
    public final VCRTurnOffSoundAnimConfig getEffectConfig() {
        return this.effectConfig;
    }

    public final void setEffectConfig(@Nullable VCRTurnOffSoundAnimConfig effectConfig) {
        this.effectConfig = effectConfig;
    }

    @Override
    @NotNull
    public JSONObject packData() {
        return new JSONObject();
    }

    @Override
    public void parseData(@Nullable JSONObject data) {
        if (data != null) {
            // Missing version or time keys give 0 through getLongValue.
            this.version = data.getLongValue("version");
            this.time = data.getLongValue("time");
            // When the key is absent the field is left as it was, not reset to null, so parsing
            // into a reused instance keeps its earlier config.
            if (data.containsKey("effectConfig")) {
                JSONObject configObject = data.getJSONObject("effectConfig");
                // The nested fastjson object is turned back into JSON text so that parseJson2Bean
                // can build a VCRTurnOffSoundAnimConfig from it.
                String configJson = configObject.toJSONString();
                this.effectConfig = (VCRTurnOffSoundAnimConfig) GsonManager.parseJson2Bean(configJson, VCRTurnOffSoundAnimConfig.class);
            }

        }
    }
}
