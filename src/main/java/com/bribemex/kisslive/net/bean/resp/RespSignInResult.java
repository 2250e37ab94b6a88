/*
 * Holds one sign-in reward as strings (type code, count, image, description, titles, button text
 * and room id) and is Serializable.
 */
package com.bribemex.kisslive.net.bean.resp;

import java.io.Serializable;

public class RespSignInResult implements Serializable {

    /**
     * 1：钻石
     * 2：黄钻
     * 3：贵族
     * 4：座驾
     * 5: ...
     */
    public String signType;

    /**
     * 道具、推荐礼物等对应的数量
     */
    public String rewardNum;

    /**
     * 礼物，座驾等奖励 展示图
     */
    public String rewardImg;

    public String desc;

    public String titleText;
    public String secondTitle;
    public String buttonText;
    public String roomId;

    public String title;
}
