package com.bribemex.kisslive.net.bean.req;

/**
 * @ClassName ReqCommitReport
 * @Description 举报
 */
public class ReqCommitReport extends BaseReqEntity {

    public Option options = new Option();

    public class Option {
        /*
        1=昵称违规,
        2=签名违规,
        3=恶意扰乱秩序,
        4=侮辱谩骂,
        5=诈骗,
        6=广告,
        其他
        */
        public String type;
        /**
         * type is a String even though its listed values are numbers.
         */
        public String toUserId;
        public String material; //图片url，多个以|隔开
        public String desc;  //描述
    }
}
