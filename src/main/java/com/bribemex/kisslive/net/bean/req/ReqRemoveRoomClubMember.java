/*
 * Request whose options carry a single clubJoinId.
 */
package com.bribemex.kisslive.net.bean.req;

public class ReqRemoveRoomClubMember extends BaseReqEntity{
    public Option options = new Option();

    public class Option{
        public String clubJoinId;
    }
}
