/*
 * Adds paging options to the common request data: a start offset, a page size and a timestamp.
 */
package com.bribemex.kisslive.net.bean.req;

/**
 * @ClassName BasePageReqEntity
 * @Description 基础分页查询请求
 */
public class BasePageReqEntity extends BaseReqEntity {

    public Option options = new Option();

    public class Option {
        public int rowStart;
        public int rows;
        public long currentTimeMillis;//当前时间戳
    }
}
