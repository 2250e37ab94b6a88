/*
 * Slimmer public-field theme record.
 */
package com.bribemex.kisslive.net.bean.entity;

public class RoomThemeEntityV2 {

    public String topicId;
    public String topicPreviewImg;
    public String topicName;
    public long activityStartTime;
    public long activityEndTime;
    public String activityUrl;
    public String activityDesc;
    public String ownStatus;
    public int topicType;
    public long expireTime;
    /**
     * transient, so default Java serialization skips it and it reads false after deserialization.
     */
    public transient boolean isUsing;
}
