/*
 * Carries what is shown about one selected user: dress, gift and ranking lists, club, friend and
 * follow flags, CP info, black-hole badge data, a label image, messaging state, shield status,
 * country icon, admin flag and svip level. Flags stay as raw strings or ints, so callers compare
 * against the exact encoding, such as "0" or "1" for shieldStatus.
 */
package com.bribemex.kisslive.net.bean.resp;

import com.bribemex.kisslive.model.DressEntity;
import com.bribemex.kisslive.model.GiftRanking;
import com.bribemex.kisslive.model.UserEntity;
import com.bribemex.kisslive.model.UserRanking;
import com.bribemex.kisslive.room.model.CPUserInfo;

import java.util.List;

public class RespSelectUserInfo {

    public DressEntity headDress;

    public List<GiftRanking> sendList;

    public int ranking;

    public List<UserRanking> rankingList;

    public String isJoinClub;

    public UserEntity userInfo;

    public String isFriend;

    public String isAttention;

    public CPUserInfo cpUserInfo;

    public String blackHoleAchievementUrl;

    public String blackHoleAchievementName;

    public String blackHoleLevel;

    public String blackHoleMembersNum;

    public String blackHoleDetailJumpUrl;

    public String userLabelImageUrl;

    public int textSendingStatus;

    public String msgBtn;

    public String shieldStatus; //0=未屏蔽，1=已屏蔽

    public String countryIcon;
    public int isAdmin;
    public int svipLevel;
}
