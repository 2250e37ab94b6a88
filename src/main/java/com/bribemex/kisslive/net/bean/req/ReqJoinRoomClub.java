/*
 * Request whose options carry roomId plus isAddClub and cancelAttentionRoom as string flags.
 */
package com.bribemex.kisslive.net.bean.req;

public class ReqJoinRoomClub extends BaseReqEntity{
    public Option options = new Option();

    public class Option{
        public String roomId;
        public String isAddClub;
        public String cancelAttentionRoom;
    }
}
