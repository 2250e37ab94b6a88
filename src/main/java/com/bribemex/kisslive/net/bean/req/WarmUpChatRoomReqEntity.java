/*
 * Request body whose options object carries only a room id.
 */
package com.bribemex.kisslive.net.bean.req;

public class WarmUpChatRoomReqEntity extends BaseReqEntity {

    public class Option {
        public String roomId;
    }

    public Option options = new Option();
}
