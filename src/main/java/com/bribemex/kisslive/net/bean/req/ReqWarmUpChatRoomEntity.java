/*
 * Request bean whose options carry only the room id to check.
 */
package com.bribemex.kisslive.net.bean.req;

/**
 * @description :查看版头是否设置直播间提醒
 */

public class ReqWarmUpChatRoomEntity extends BaseReqEntity {
    public Option options = new Option();

    public class Option {
        public String roomId;
    }
}
