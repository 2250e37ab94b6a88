/*
 * Serializable record of one sound effect: its audio URL, icon URL and name, each nullable and set
 * through plain setters with no validation. It is the element type of RespAtmosphereSoundList, so
 * keeping it Serializable lets that list serialize as well.
 */
package com.bribemex.kisslive.net.bean.resp;

import java.io.Serializable;

import org.jetbrains.annotations.Nullable;

public final class RespAtmosphereSound implements Serializable {
    @Nullable
    private String ambientSoundEffectsUrl;
    @Nullable
    private String iconUrl;
    @Nullable
    private String name;

    @Nullable
    public final String getAmbientSoundEffectsUrl() {
        return this.ambientSoundEffectsUrl;
    }

    @Nullable
    public final String getIconUrl() {
        return this.iconUrl;
    }

    @Nullable
    public final String getName() {
        return this.name;
    }

    public final void setAmbientSoundEffectsUrl(@Nullable String ambientSoundEffectsUrl) {
        this.ambientSoundEffectsUrl = ambientSoundEffectsUrl;
    }

    public final void setIconUrl(@Nullable String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public final void setName(@Nullable String name) {
        this.name = name;
    }
}
