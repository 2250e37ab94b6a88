/*
 * Clears the public chat messages of the room named by roomId.
 */
package com.bribemex.kisslive.net.bean.req;

/**
 * @ClassName ReqClearPublicChat
 * @Description 清空公屏消息
 *
 */
public class ReqClearPublicChat extends BaseReqEntity {

    public Option options = new Option();

    public class Option {
        public String roomId;
    }
}
