/*
 * Pairs a room id and a user id with a string status, not an int.
 */
package com.bribemex.kisslive.net.bean.req;

/**
 * 修改/移除禁言方法
 */
public class ReqUpdateMute extends BaseReqEntity {
    public Option options = new Option();

    public class Option {
        public String roomId;
        public String userId;
        public String status;// 0：普通成员 1：禁言
    }
}
