/*
 * Asks for a channel number for roomId; channelName travels alongside and stays null unless set.
 */
package com.bribemex.kisslive.net.bean.req;

/**
 * @ClassName ReqChannelName
 * @Description 获取频道号
 *
 */
public class ReqChannelName extends BaseReqEntity {

    public Option options = new Option();

    public class Option {
        public String roomId;
        public String channelName;
    }
}
