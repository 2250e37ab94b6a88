/*
 * Paged request options: attentionType and invitationInRoom strings plus rowStart and rows, which
 * default to zero.
 */
package com.bribemex.kisslive.net.bean.req;

public class ReqFriendsList extends BaseReqEntity{
    public Option options = new Option();

    public class Option{
        public String attentionType;
        public String invitationInRoom;
        public int rowStart;
        public int rows;
    }
}
