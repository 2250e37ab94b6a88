/*
 * Plain data holder for login results: the UserEntity, a token, room info and a long set of
 * switches, rewards and display settings. It has no methods, so every field is public and read
 * directly. Most flags are Strings and a few are int or boolean, so callers must compare each
 * field as its own type.
 */
package com.bribemex.kisslive.net.bean.resp;

import com.bribemex.kisslive.model.BannerEntity;
import com.bribemex.kisslive.model.TabConfig;
import com.bribemex.kisslive.model.TreasureBoxEntity;
import com.bribemex.kisslive.model.UserEntity;

import java.util.List;
import java.util.Map;

public class RespLogin {
    public UserEntity user;

    public String agoraId;

    public LoginRoomInfo roomInfo;

    public String tk;

    public String isLockUserGm;

    public String isGm;

    public int loudspeakerNum;

    public String incomePageTurnDiamondsButton;

    public String incomePageTurnGoldButton;

    public int incognitoMode;

    public int simpleMode;

    public int matchMax;

    public List<TaskRewardEntity> dailyLoginRewardList;

    public String dailyLoginRewardTitle;

    public String dailyLoginRewardDesc;

    /**
     * A Boolean wrapper, so it can be null when unset, unlike registerTaskSwitch, which defaults
     * to false.
     */
    public Boolean dailyLoginTaskSwitch;

    /**
     * These maps have String keys and values; a key that is missing gives null from get, so check
     * the result before use.
     */
    public Map<String,String> nearbySwitch;

    public BannerEntity splashAd;

    public String incomePageWithdrawalButton;

    public String jumpToData;

    public String isWhite;

    public String hideLotteryGuideEntrance;

    public String isOpenGift;

    public String incomePageIsShow;

    public String isSkipUserInfoPage;

    public String isRingToggle;

    public String bhLevel;

    public String bhAchName;

    public String bhAchUrl;

    public String hometown;

    public String hometownId;

    public String hometownIcon;

    public RelationInfo relationInfo;

    public String registerRewardTitle;

    public String registerRewardDesc;

    public List<TaskRewardEntity> registerRewardList;

    public String isNewUser;

    public String guideGiftId;

    public int maxInterestsLength;

    public int maxPurposesLength;

    public String cpActivityIconUrl;

    public String loginNextDay;

    public Map<String, String> firstRechargeChatRoomIcon;

    public Map<String, String> mountParam;

    public String isJoinFirstRecharge;

    public Map<String, String> dynamicSwitch;

    public boolean registerTaskSwitch;

    public String cpActivityTopUrl;

    public RespCpActivityTop cpActivityTop;

    public String publicChatRoomToggle;

    public Map<String, String> publicChatRoom;

    /**
     * Tab 显示配置
     */
    public TabConfig tabConfig;

    public TreasureBoxEntity treasureBox;

    /**
     * Static nested, so it can be created without a RespLogin instance; onlineNum defaults to 0.
     */
    public static class LoginRoomInfo {
        public int onlineNum;

        public String roomAnnouncement;

        public String roomCorver;

        public String roomId;

        public String roomName;
    }
}
