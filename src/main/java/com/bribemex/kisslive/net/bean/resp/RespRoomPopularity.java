/*
 * Holds popularity rows, each of which can be turned into a UserEntity.
 */
package com.bribemex.kisslive.net.bean.resp;

import com.bribemex.kisslive.model.UserEntity;

import java.util.List;

public class RespRoomPopularity {
    public List<PopularityListEntity> popularityList;

    public static class PopularityListEntity {

        public String userId;
        public String headImg;
        public String nickName;
        public int costLevel;
        public String money;
        public int svipLevel;
        public int nobility;

        /**
         * Builds a new UserEntity and copies seven fields across, with money landing in costMoney.
         * Any UserEntity field not listed keeps its default, so callers get a partial user.
         */
        public UserEntity toUserEntity(){
            UserEntity entity = new UserEntity();
            entity.costLevel = costLevel;
            entity.costMoney = money;
            entity.headImg = headImg;
            entity.userId = userId;
            entity.nickName = nickName;
            entity.svipLevel = svipLevel;
            entity.nobility = nobility;
            return entity;
        }
    }
}
