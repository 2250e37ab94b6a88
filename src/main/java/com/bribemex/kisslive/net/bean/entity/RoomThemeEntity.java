/*
 * Public-field description of a room theme, with one private field read through a null-safe
 * getter.
 */
package com.bribemex.kisslive.net.bean.entity;

public class RoomThemeEntity {
    public String topicId;
    public String skinId;
    public String topicPreviewImg;
    public String topicThumbnailImg;
    public String topicName;
    public String topicBgImg;
    public long activityStartTime;
    public long activityEndTime;
    public String activityUrl;
    public String activityDesc;
    public long expireTime;
    public String ownStatus;
    public int topicType;
    public String wheatConfig;
    public int isShowAuditorium;
    public int chatSeatNum;
    public String bgImgId;
    public String bgImgUrl;

    private String randomBgIds;

    /**
     * Replaces a null randomBgIds with an empty string and stores it, so the result is never null
     * and later calls return the same stored value.
     */
    public String getRandomBgIds() {

        if (randomBgIds == null) randomBgIds = "";

        return randomBgIds;
    }
}
