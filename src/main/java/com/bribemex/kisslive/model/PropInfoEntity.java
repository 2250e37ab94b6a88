/*
 * Serializable gift entry with public fields and no methods. animationName and animationUrl start
 * as empty strings rather than null, and downloadState and progress start at 0.
 */
package com.bribemex.kisslive.model;

import java.io.Serializable;
import java.util.Map;

//滑动礼物gift列表
public class PropInfoEntity implements Serializable {
    public String propName;
    public int price;
    public int goldPrice;
    public String image;
    public String isExpire;
    public String animationName = "";
    public String animationUrl = "";
    public String amId;
    public int propNum;
    public int downloadState = 0;
    public int progress = 0;   //下载进度
    public int roomLevel;
    public BannerEntity giftDescRoute;

    /**
     * Here expireTime is a long, unlike the String expiry fields in PropEntity.
     */
    public long expireTime;
    public Map<String, String> giftDesc;   // 按语言的礼物描述
    public String labelImg; // 道具标签
}
