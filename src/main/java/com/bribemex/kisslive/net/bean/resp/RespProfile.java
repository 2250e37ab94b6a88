/*
 * Carries a user's profile data as plain public fields with no behavior: the viewed user, relation
 * flags, a ranking list, black-hole badge details, CP info and display settings. Callers read and
 * write the fields directly, and nothing here validates them or sets defaults beyond Java's zero,
 * false and null.
 */
package com.bribemex.kisslive.net.bean.resp;

import com.bribemex.kisslive.model.DressEntity;
import com.bribemex.kisslive.model.MinitypeUser;
import com.bribemex.kisslive.model.UserEntity;
import com.bribemex.kisslive.room.model.CPUserInfo;

import java.util.List;
import java.util.Map;

public class RespProfile {

    public RelationInfo relationInfo;

    public UserEntity userInfo;

    public String contributionUrl;

    /**
     * 0:资料；1:图骑；2:礼物
     */
    public int defaultTab;

    public List<MinitypeUser> topList;

    public BlackHole blackHole;

    /**
     * Level and achievement name appear both here and inside BlackHole, and the class keeps no
     * link between the two copies.
     */
    public String blackHoleLevel;

    public String blackHoleAchievementUrl;

    public DressEntity horseDress;

    public String isBlack;

    public String blackHoleMembersNum;

    /**
     * 0:不在房间，1:在自己房间，2：在别人房间
     * 0:没在线(123)， 1:在自己房间，2：在别人房间  3:在游戏中
     */
    public int inPk;

    /**
     * 用户所在的房间号
     */
    public String inRoomId;

    /**
     * 0:是；1:否
     */
    public String isFollower;

    /**
     * 0:是；1:否
     */
    public String isFriend;

    /**
     * CP档期  设置身份
     */
    public CPUserInfo cpUserInfo;

    public String shieldStatus; //0=未屏蔽，1=已屏蔽

    public int isMatch;         // 1好友、2僚机

    public Map<String,String> mountParam;

    public String cpActivityIconUrl;

    public String blackHoleDetailJumpUrl;

    public String cpActivityTopUrl;

    public String blackHoleAchievementName;

    public String toggleReqFriend;

    public RespCpActivityTop cpActivityTop;

    public String isPrivate;

    public boolean isHideProfileRank;

    /**
     * Declared as an inner (non-static) class, so each instance holds a reference to an enclosing
     * RespProfile and can't be created without one.
     */
    public class UpdateIdentityId {
        public String  identityId;
    }

    /**
     * Also an inner class: creating it needs an existing RespProfile instance.
     */
    public class BlackHole {
        public String blackHoleLevel;
        public String blackHoleAchievementName;
        public String achAnimationUrl;

    }
}
