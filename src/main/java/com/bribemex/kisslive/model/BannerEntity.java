/*
 * Carries the data for one banner or activity entry: display images, the target URL or room,
 * version fields, and the related user, dress and comment ids. Equality compares values across
 * most fields. hashCode uses a subset of the fields that equals compares, so equal objects still
 * hash alike.
 */
package com.bribemex.kisslive.model;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

public class BannerEntity implements Serializable {
    public String title;
    public String bannerType;
    public String imageUrl;
        public String bannerImg;//直播间（房间内） 背景
        public String bannerImgDesc;//直播间底部活动banner
    public String bannerUrl;
    public String dressType;
    public int fullScreenStatus;
    public String version;
    public int currentVersionCode;

    /**
     * Both svip ids default to 0, so a banner that never sets them still compares and hashes
     * consistently.
     */
    public int sVipId = 0;
    public int sVipDetailsId = 0;

    public String content;
    public boolean showGuide = false;
    public String userId;
    public String dressId;
    public String roomId;
    public String showFirstRecharge;
    public String dynamicId;
    public String ratio;
    public String roomIdAndUrl;
    public String type;
    public String identity;
    public String intentDressRoomId;
    public int commentId;   // 评论id
    public String commentOwnerId; // 评论者用户id

    public List<LocationData> userList;
    public String buttonText;

    /**
     * Requires the exact same runtime class, so a subclass instance never equals a base instance.
     * dressType, version, intentDressRoomId, commentId, commentOwnerId and userList are not
     * compared, so two banners that differ only in those count as equal.
     */
    @Override
    public boolean equals(Object object) {
        if (this == object) return true;
        if (object == null || getClass() != object.getClass()) return false;
        BannerEntity that = (BannerEntity) object;
        return fullScreenStatus == that.fullScreenStatus &&
                Objects.equals(title, that.title) &&
                Objects.equals(dressId, that.dressId) &&
                Objects.equals(sVipId, that.sVipId) &&
                Objects.equals(sVipDetailsId, that.sVipDetailsId) &&
                currentVersionCode == that.currentVersionCode &&
                showGuide == that.showGuide &&
                Objects.equals(bannerType, that.bannerType) &&
                Objects.equals(imageUrl, that.imageUrl) &&
                Objects.equals(bannerUrl, that.bannerUrl) &&
                Objects.equals(content, that.content) &&
                Objects.equals(userId, that.userId) &&
                Objects.equals(roomId, that.roomId) &&
                Objects.equals(showFirstRecharge, that.showFirstRecharge) &&
                Objects.equals(dynamicId, that.dynamicId) &&
                Objects.equals(ratio, that.ratio) &&
                Objects.equals(roomIdAndUrl, that.roomIdAndUrl) &&
                Objects.equals(type, that.type) &&
                Objects.equals(identity, that.identity) &&
                Objects.equals(buttonText, that.buttonText) &&
                Objects.equals(bannerImg, that.bannerImg) &&
                Objects.equals(bannerImgDesc, that.bannerImgDesc);

    }

    /**
     * Hashes every field that equals compares except bannerImg and bannerImgDesc. Leaving fields
     * out keeps the hash contract, because equal objects still agree on every hashed field. Any
     * field added here must also be compared in equals, or equal objects could hash differently.
     */
    @Override
    public int hashCode() {
        return Objects.hash(fullScreenStatus, title, bannerType, imageUrl, bannerUrl, content, userId, roomId, showFirstRecharge, dynamicId, ratio, roomIdAndUrl, currentVersionCode, type, identity, showGuide, sVipDetailsId, sVipId, dressId, buttonText);
    }
}
