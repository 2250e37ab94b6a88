/*
 * Serializable background record with public fields; audit is a boxed Boolean, so it can be null.
 */
package com.bribemex.kisslive.model;

import java.io.Serializable;

/**
 * 房间背景
 */
public class RoomBackgroundEntity implements Serializable {
    public Boolean audit;
    public String canUse;  //是否被使用
    public String gifImgUrl;
    public String imgId;
    public String imgUrl;
    public int roomLevel;
    public String type;
    /**
     * Marked transient, so Java serialization skips this field and it comes back null after
     * deserialization.
     */
    public transient String isUse; //是否确定使用
}
