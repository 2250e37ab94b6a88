/*
 * Turns the room's beckoning switch on or off; isOpen is sent as a string, not a boolean.
 */
package com.bribemex.kisslive.net.bean.req;

/**
 * @ClassName ReqBeckoningSwitch
 * @Description 红包开关
 *
 */
public class ReqBeckoningSwitch extends BaseReqEntity {

    public Option options = new Option();

    public class Option {
        public String roomId;
        public String isOpen;
    }
}
