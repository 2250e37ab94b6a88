/*
 * Transfers room ownership to toUserId; isCurrentRoomOwner is a string, so the value 1 must be
 * sent as text.
 */
package com.bribemex.kisslive.net.bean.req;

/**
 * @ClassName ReqCommonToUserId
 * @Description 转让房主
 *
 */
public class ReqCommonToUserId extends BaseReqEntity {

    public Option options = new Option();

    public class Option {
        public String toUserId;
        public String isCurrentRoomOwner;//1:需要把当前用户变为非房主，其他数据：则不管
    }
}
