/*
 * Request bean whose options carry a room id and a game id.
 */
package com.bribemex.kisslive.net.bean.req;

public class ReqYomiConfig extends BaseReqEntity {
    public Option options = new Option();

    public class Option {
        public String roomId;
        public String gameId;
    }
}
