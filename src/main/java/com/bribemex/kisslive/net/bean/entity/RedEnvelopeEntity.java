/*
 * Public-field record with no behavior; insdt and upddt are boxed Longs that may be null, while
 * the two int amounts default to 0.
 */
package com.bribemex.kisslive.net.bean.entity;

public class RedEnvelopeEntity {
    public String id;
    public String prizeId;
    public String imgBg;
    public String rewardPrizeId;
    public String prizeType;
    public String rewardType;
    public String rewardParam;
    public String prizeImageUrl;
    public String status;
    public int rewardAmount;
    public int prizeAmount;
    public Long insdt;
    public Long upddt;


}
