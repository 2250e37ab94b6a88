/*
 * Describes one game: ids, name, mode, version, download and preview URLs, a venue level string,
 * and two int layout values. The string fields are nullable objects. gameOrientation and
 * safeHeight are primitives that read 0 when never set.
 */
package com.bribemex.kisslive.net.bean.resp;

import org.jetbrains.annotations.Nullable;

public final class RespBaiShunGameInfoEntity {

    @Nullable
    private String downloadUrl;

    /**
     * gameId and name have getters but no setters, so once filled from data they cannot be changed
     * through the public methods.
     */
    @Nullable
    private String gameId;

    @Nullable
    private String gameMode;
    /**
     * Primitive int: an absent value reads as 0, which cannot be told apart from an explicit 0.
     */
    private int gameOrientation;

    @Nullable
    private String gameVersion;

    @Nullable
    private String name;

    @Nullable
    private String previewUrl;
    /**
     * Also an int defaulting to 0, so a height of 0 may mean the value was never set.
     */
    private int safeHeight;

    /**
     * The snake-case name is kept as is, and the accessors getVenue_level and setVenue_level keep
     * it too. Field-based and accessor-based mapping therefore both use the key venue_level.
     */
    @Nullable
    private String venue_level;

    @Nullable
    public final String getDownloadUrl() {
        return this.downloadUrl;
    }

    @Nullable
    public final String getGameId() {
        return this.gameId;
    }

    @Nullable
    public final String getGameMode() {
        return this.gameMode;
    }

    public final int getGameOrientation() {
        return this.gameOrientation;
    }

    @Nullable
    public final String getGameVersion() {
        return this.gameVersion;
    }

    @Nullable
    public final String getName() {
        return this.name;
    }

    @Nullable
    public final String getPreviewUrl() {
        return this.previewUrl;
    }

    public final int getSafeHeight() {
        return this.safeHeight;
    }

    @Nullable
    public final String getVenue_level() {
        return this.venue_level;
    }

    public final void setDownloadUrl(@Nullable String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public final void setGameMode(@Nullable String gameMode) {
        this.gameMode = gameMode;
    }

    public final void setGameOrientation(int gameOrientation) {
        this.gameOrientation = gameOrientation;
    }

    public final void setGameVersion(@Nullable String gameVersion) {
        this.gameVersion = gameVersion;
    }

    public final void setPreviewUrl(@Nullable String previewUrl) {
        this.previewUrl = previewUrl;
    }

    public final void setSafeHeight(int safeHeight) {
        this.safeHeight = safeHeight;
    }

    public final void setVenue_level(@Nullable String venue_level) {
        this.venue_level = venue_level;
    }
}
