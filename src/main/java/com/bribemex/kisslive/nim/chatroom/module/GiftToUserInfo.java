package com.bribemex.kisslive.nim.chatroom.module;

/**
 * One recipient of a multi-user gift, packed as one entry of "toUserInfos".
 */
public class GiftToUserInfo {
    // 用户ID
    public String userId;
    // 用户昵称
    public String nickName;
    // 用户头像
    public String headImg;
    // to User 唯一ID
    public String giftContinueId; // 多人礼物连击id

    public String sendGiftSmallBannerImageUrl;  //小坐骑
}
