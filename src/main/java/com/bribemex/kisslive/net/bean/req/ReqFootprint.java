package com.bribemex.kisslive.net.bean.req;

/**
 * @ClassName ReqFootprint
 */
public class ReqFootprint extends BaseReqEntity{
    public Option options = new Option();

    /**
     * Inner class; rowStart and rows default to 0.
     */
    public class Option {
        public String flag;//1:pv, 2 :pk
        public int rowStart;//起始
        public int rows;//一页多少条
    }
}
