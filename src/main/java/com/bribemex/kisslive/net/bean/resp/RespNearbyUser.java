/*
 * Nearby-user results: a list of user entries plus a noDataDoc string. Each entry carries profile,
 * medal, dress, online and level fields.
 */
package com.bribemex.kisslive.net.bean.resp;

import com.bribemex.kisslive.model.DressEntity;
import com.bribemex.kisslive.model.MedalEntity;

import java.util.List;

public class RespNearbyUser {
    public List<NearbyUsersEntity> nearbyUsers;

    public String noDataDoc;

    /**
     * Static nested, so entries can exist without a RespNearbyUser instance; its int level fields
     * default to 0 when not set.
     */
    public static class NearbyUsersEntity {
        public String userId;
        public String nickName;
        public String headImg;
        public List<MedalEntity> medals;
        public String sex;
        public int age;
        public String distance;
        public DressEntity headDress;
        public String descr;
        public String hometownAbbreviation;
        public String hometownCircularIcon;
        public List<String> interests;
        public List<String> purposes;
        /**
         * 1 :在线，2：离线
         */
        public String isOnline;
        public String inRoomId;
        public int nobility;
        public int costLevel;
        public int svipLevel;
        public int receiveLevel;
        /**
         * lastLoginTime and latestLoginTime are separate long fields, and nothing here keeps them
         * in step.
         */
        public long lastLoginTime;
        public String onlineMsg;
        public String country;
        public long latestLoginTime;



        /**
         * 1：私密账号 2:非私密
         */
        public String isPrivate;
    }
}
