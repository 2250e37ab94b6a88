/*
 * Request bean for a warm-up list filtered by type and room, with row count and start values.
 */
package com.bribemex.kisslive.net.bean.req;

/**
 * @description :预热列表请求参数
 */

public class ReqWarmUpListEntity extends BaseReqEntity {
    public Option options = new Option();


    public class Option {
        /* 类型，1、通知   2、赛事 */
        public String type;
        public String roomId;
        /** 是否查询最近已结束的一场 true查询  false不查询 */
        public Boolean isReturnEnd;
        /**
         * rows and rowStart are ints that stay 0 unless set, while isReturnEnd above is a Boolean,
         * so leaving it null is different from setting false.
         */
        public int rows;
        public int rowStart;
    }
}
