/*
 * Serializable gift record with public fields for prices, level requirements, display images,
 * descriptions, flag strings and a sort number. GiftSortNumComparator orders gifts by giftSortNum,
 * and RespGiftList.parse applies that order within each category.
 */
package com.bribemex.kisslive.model;

import java.io.Serializable;
import java.util.Map;

public class GiftInfoEntity implements Serializable {
    public long countDownDt;
    public String crownAvatar;
    public String crownUserId;
    public int crystalPrice;
    public Map<String, String> giftDesc;
    public Map<String, BannerEntity> giftDescRoute;
    public int giftSortNum;
    public int goldPrice;
    public String id;
    public String image;
    public String isCrystal;
    public String isGold;
    public String isGoldLuckyBox;
    public String isMagic;
    public String labelImg;
    public String name;
    public int nobilityLevel;
    public int price;
    public int roomLevel;
    public int vipLevel;
}
