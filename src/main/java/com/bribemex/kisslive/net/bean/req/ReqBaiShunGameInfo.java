package com.bribemex.kisslive.net.bean.req;

/**
 * @ClassName ReqBaiShunGameInfo
 * @Description 百盛 >> 游戏信息
 */
public class ReqBaiShunGameInfo extends BaseReqEntity {

    public Option options = new Option();

    /**
     * Boxed Long, so gameId stays null rather than 0 when never set.
     */
    public class Option {
        public Long gameId;//游戏ID
    }
}
