/*
 * List request bean with int rows, rowStart and type, each 0 unless set; it sits in the resp
 * package but extends BaseReqEntity.
 */
package com.bribemex.kisslive.net.bean.resp;

import com.bribemex.kisslive.net.bean.req.BaseReqEntity;

/**
 * @description : 获取列表的通用请求参数
 */

public class ReqListCommon extends BaseReqEntity {
    public Option options = new Option();

    public class Option {
        public int rows;
        public int rowStart;
        public int type;
    }
}
