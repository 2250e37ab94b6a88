/*
 * Holds what a chat screen needs about another user: identity, greeting count, relation flags, vip
 * and nobility levels, transfer rules, and quick reply texts grouped by key. The transfer fee
 * percentage is a string while the minimum amount is an int, so the fee must be parsed before any
 * arithmetic with it.
 */
package com.bribemex.kisslive.net.bean.resp;

import java.util.List;
import java.util.Map;

public class RespSimpleUserTalkInfo {

    public String headImg;

    public String userId;

    public int helloCount;

    public String userName;

    public String ignoreFriendLimit;

    public boolean sendVideoIgnore;

    public String inRoomId;

    public String isFriend;

    public String isFriendMatch;

    public String isFriendRing;

    public String isAttention;

    public String isFollower;

    public int svipLevel;

    public int nobility;

    public String simpleInfo;

    public String transferHandlingFeePercentage;

    public int transferMinimumAmount;

    public boolean transferPermissions;

    public String userIdentityId;

    public Map<String, List<String>> quickReplyContents;

    public int sendVideoVipLimit;
}
