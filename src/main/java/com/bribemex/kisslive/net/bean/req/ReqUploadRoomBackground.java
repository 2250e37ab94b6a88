/*
 * Carries a single image URL string in the options object.
 */
package com.bribemex.kisslive.net.bean.req;

public class ReqUploadRoomBackground extends BaseReqEntity {
    public Option options = new Option();

    public class Option {
        public String imageUrl;// 图片地址
    }
}
