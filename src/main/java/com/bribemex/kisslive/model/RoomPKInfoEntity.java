/*
 * Holds one room PK: timing and limit strings, status, rival, two team rosters, per-team voice
 * settings and a nested result. The status string and the private type code become enums only
 * through getPkStateEnum and getPkType. GroupUser is an inner class, so each row holds a reference
 * to its enclosing entity, and serializing a row serializes that entity too.
 */
package com.bribemex.kisslive.model;

import com.bribemex.kisslive.util.Constants;
import com.bribemex.kisslive.util.PkFlag;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

public class RoomPKInfoEntity implements Serializable {

    public String pkId;

    public String startTimeStamp;

    public String stopTimeStamp;

    public String giftSendLimit;

    public String pkPersonNum;

    public String punishmentOvertopTimeStamp;

    public String battleOverstopTimeStamp;

    public String id;

    public int type;

    public String status;

    public String rivalId;

    public String version;

    public int groupAVoice = 1;
    public Boolean clickVoice = true;
    public int groupBVoice = 1;
    public List<GroupUser> groupA;
    public List<GroupUser> groupB;

    /**
     * 贡献榜页面地址
     */
    public String contributorUrl;

    /**
     * The type is stored as a raw code that starts at 0, so getPkType returns whatever PKTypeEnum
     * maps 0 to until setPkType is called.
     */
    private int pkTypeCode = 0;

    public RoomInPkDataEntity result;

    public class GroupUser implements Serializable {
        public String headImg;
        public String identityId;
        public String nickName;
        public String userId;
        public String score;
        public Boolean lock = false;
        /**
         * 在pk中的A队
         */
        public Boolean pkInATeam = false;

        public Boolean pkInBTeam = false;

        /**
         * Compares all eight fields, including score and the lock and team flags, so the same user
         * with a changed score or flag is not equal to an earlier copy.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            GroupUser user = (GroupUser) o;
            return Objects.equals(headImg, user.headImg) && Objects.equals(identityId, user.identityId) && Objects.equals(nickName, user.nickName) && Objects.equals(userId, user.userId) && Objects.equals(score, user.score) && Objects.equals(lock, user.lock) && Objects.equals(pkInATeam, user.pkInATeam) && Objects.equals(pkInBTeam, user.pkInBTeam);
        }

        @Override
        public int hashCode() {
            return Objects.hash(headImg, identityId, nickName, userId, score, lock, pkInATeam, pkInBTeam);
        }
    }

    public PkFlag getPkStateEnum() {
        return PkFlag.valueOfCode(status);
    }


    public Constants.PKTypeEnum getPkType() {
        return Constants.PKTypeEnum.valueOfCode(pkTypeCode);
    }

    /**
     * 设置pk类型方法
     */
    public void setPkType(Constants.PKTypeEnum pkTypeEnum) {
        // Passing null throws a NullPointerException, because the code is read straight from the
        // argument.
        pkTypeCode = pkTypeEnum.getCode();
    }
}
