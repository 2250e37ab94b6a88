/*
 * Behaviour log entry sent with the empty-user-id header, so its userId starts empty; the Option
 * is static, so it can be built alone and reused in ReqBehaviorBatch.
 */
package com.bribemex.kisslive.net.bean.req;

/**
 * @ClassName ReqBehavior
 * @Description 行为日志
*/
public class ReqBehavior extends BaseReqEmptyUserIdEntity {

    public Option options = new Option();

    public static class Option {
        public String action; //INIT_APP：初始化App
        public String from;
        public String param;
        public String param_02;
        public String param_03;
        public String param_04;
        public String location; //地理位置json格式
        public String timeMillis; //时间戳
    }
}
