/*
 * Serializable membership data held entirely as Strings: grade, expiry and trial fields, dress ids
 * and image URLs. It has no logic.
 */
package com.bribemex.kisslive.net.bean.resp;

import java.io.Serializable;

public class RespMember implements Serializable {

    public String grade;

    public String isUserMember;
    public String expire;

    public String isTrial;

    public String trialEndTime;

    public String userId;

    public String isExpire;

    public String headDressImgUrl;

    public String homeImageUrl;

    public String dressUpHorseId;

    public String dressId;
}
