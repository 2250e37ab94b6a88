package com.bribemex.kisslive.net.bean.req;

/**
 * @ClassName ReqCommitFeedBack
 * @Description 反馈
 */
public class ReqCommitFeedBack extends BaseReqEntity {

    public Option options = new Option();

    public class Option {
        /**
         * Category codes are held as a String, not an int.
         */
        public String type; //1产品体验，2功能异常，3其他问题，4充值相关，5认证相关
        public String material; //图片url，多个以|隔开
        public String desc;  //描述
    }
}
