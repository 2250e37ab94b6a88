/*
 * Sends a friend application to toUserId, with applyContent as the message attached to it.
 */
package com.bribemex.kisslive.net.bean.req;

/**
 * @ClassName ReqApplyFriend
 * @Description 申请好友
 */
public class ReqApplyFriend extends BaseReqEntity {

    public Option options = new Option();

    public class Option {
        public String toUserId;
        public String applyContent;
    }
}
