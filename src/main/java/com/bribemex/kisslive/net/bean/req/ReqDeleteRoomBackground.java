/*
 * Deletes a room background identified by the single idStr string field.
 */
package com.bribemex.kisslive.net.bean.req;

/**
 * @ClassName ReqDeleteRoomBackground
 * @Description 删除房间背景图
 *
 */
public class ReqDeleteRoomBackground extends BaseReqEntity {

    public Option options = new Option();

    public class Option {
        public String idStr;
    }
}
