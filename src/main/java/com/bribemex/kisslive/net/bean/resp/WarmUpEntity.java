/*
 * Carries the details of one warm-up activity: descriptive strings, room and user identifiers, an
 * optional BannerEntity and three nullable Long values (insdt, startDt, upddt). Every field starts
 * null except isOfficial, which starts at 0. Only banner, reservationCount, roomName and status
 * have setters; this class exposes the others read-only.
 */
package com.bribemex.kisslive.net.bean.resp;

import com.bribemex.kisslive.model.BannerEntity;

import org.jetbrains.annotations.Nullable;

public final class WarmUpEntity {

    @Nullable
    private String activityDesc;
    @Nullable
    private String activityImg;
    @Nullable
    private String activityName;
    @Nullable
    private String activityType;
    @Nullable
    private String activityTypeName;
    @Nullable
    private String avatar;
    @Nullable
    private BannerEntity banner;
    @Nullable
    private String id;
    /**
     * Long, not long, so an absent value stays null instead of 0; the same holds for startDt and
     * upddt, and unboxing them without a null check throws NullPointerException.
     */
    @Nullable
    private Long insdt;
    /**
     * A plain int rather than a boolean, so an absent value reads as 0; isOfficial() returns this
     * int, not a boolean.
     */
    private int isOfficial;
    @Nullable
    private String language;
    /**
     * Kept as a String, not a number, so callers must parse it before any arithmetic;
     * setReservationCount replaces it as text.
     */
    @Nullable
    private String reservationCount;
    @Nullable
    private String roomId;
    @Nullable
    private String roomIdentityId;
    @Nullable
    private String roomName;
    @Nullable
    private Long startDt;
    @Nullable
    private String status;
    @Nullable
    private Long upddt;
    @Nullable
    private String userId;

    @Nullable
    public final String getActivityDesc() {
        return activityDesc;
    }

    @Nullable
    public final String getActivityImg() {
        return activityImg;
    }

    @Nullable
    public final String getActivityName() {
        return activityName;
    }

    @Nullable
    public final String getActivityType() {
        return activityType;
    }

    @Nullable
    public final String getActivityTypeName() {
        return activityTypeName;
    }

    @Nullable
    public final String getAvatar() {
        return avatar;
    }

    @Nullable
    public final BannerEntity getBanner() {
        return banner;
    }

    @Nullable
    public final String getId() {
        return id;
    }

    @Nullable
    public final Long getInsdt() {
        return insdt;
    }

    public final int isOfficial() {
        return isOfficial;
    }

    @Nullable
    public final String getLanguage() {
        return language;
    }

    @Nullable
    public final String getReservationCount() {
        return reservationCount;
    }

    @Nullable
    public final String getRoomId() {
        return roomId;
    }

    @Nullable
    public final String getRoomIdentityId() {
        return roomIdentityId;
    }

    @Nullable
    public final String getRoomName() {
        return roomName;
    }

    @Nullable
    public final Long getStartDt() {
        return startDt;
    }

    @Nullable
    public final String getStatus() {
        return status;
    }

    @Nullable
    public final Long getUpddt() {
        return upddt;
    }

    @Nullable
    public final String getUserId() {
        return userId;
    }

    /**
     * The setters store the given reference directly, null included, and are the only way this
     * class lets a caller change a field.
     */
    public final void setBanner(@Nullable BannerEntity banner) {
        this.banner = banner;
    }

    public final void setReservationCount(@Nullable String reservationCount) {
        this.reservationCount = reservationCount;
    }

    public final void setRoomName(@Nullable String roomName) {
        this.roomName = roomName;
    }

    public final void setStatus(@Nullable String status) {
        this.status = status;
    }
}
