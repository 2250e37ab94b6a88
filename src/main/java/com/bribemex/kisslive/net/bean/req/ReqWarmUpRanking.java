/*
 * Request bean for a ranking keyed by activity id, with an int rowStart that stays 0 unless set.
 */
package com.bribemex.kisslive.net.bean.req;

/**
 * @description :赛事预热排行榜请求参数
 */

public class ReqWarmUpRanking extends BaseReqEntity {
    public Option options = new Option();

    public class Option {

        /* 预约id */
        public String activityId;
        public int rowStart;
    }
}
