/*
 * Buys a password room prop, naming the prop by propId and the room by roomId.
 */
package com.bribemex.kisslive.net.bean.req;

/**
 * @ClassName ReqBuyRoomPrivate
 * @Description 购买密码房
 */
public class ReqBuyRoomPrivate extends BaseReqEntity {

    public Option options = new Option();

    public class Option {
        public String propId;
        public String roomId;
    }
}
