/*
 * Purchase request giving a count num and a price, both plain ints that read 0 if unset.
 */
package com.bribemex.kisslive.net.bean.req;

/**
 * @ClassName ReqBuyHorn
 * @Description 购买喇叭
 */
public class ReqBuyHorn extends BaseReqEntity {

    public Option options = new Option();

    public class Option {
        public int num;
        public int price;
    }
}
