/*
 * Carries a room id, an image id and a background type, all as strings.
 */
package com.bribemex.kisslive.net.bean.req;

public class ReqUseBackground extends BaseReqEntity {
    public Option options = new Option();

    public class Option {
        public String roomId;
        public String imgId;// 背景图id
        public String type;// 1：默认背景 2：自定义背景
    }
}
