/*
 * Sets one user's status in a room; the status is a string, not an int.
 */
package com.bribemex.kisslive.net.bean.req;

/**
 * 修改/移除管理方法
 */
public class ReqUpdateAdmin extends BaseReqEntity {
    public Option options = new Option();

    public class Option {
        public String roomId;
        public String otherUserId;
        public String status;// 0：普通成员 1：管理员
    }
}
