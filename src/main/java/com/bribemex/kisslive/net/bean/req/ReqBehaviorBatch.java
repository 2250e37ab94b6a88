/*
 * Submits a list of ReqBehavior.Option entries in one request; those are static, so each entry
 * exists without a request of its own.
 */
package com.bribemex.kisslive.net.bean.req;

import java.util.List;

/**
 * @ClassName ReqBehaviorBatch
 * @Description 行为日志批量提交
*/
public class ReqBehaviorBatch extends BaseReqEmptyUserIdEntity {

    public Option options = new Option();

    public class Option {
        public List<ReqBehavior.Option> data;
    }
}
