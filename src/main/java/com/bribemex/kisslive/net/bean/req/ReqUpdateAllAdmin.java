/*
 * Carries a room id and many user ids packed into one String field.
 */
package com.bribemex.kisslive.net.bean.req;

/**
 * 一键修改/删除管理
 */
public class ReqUpdateAllAdmin extends BaseReqEntity {
    public Option options = new Option();

    public class Option {
        public String roomId;
        public String otherUserIds;// 逗号拼接
    }
}
