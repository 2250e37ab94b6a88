/*
 * Asks for the bag gift list, filtered by the single pid option.
 */
package com.bribemex.kisslive.net.bean.req;

/**
 * @ClassName ReqBagGiftsList
 * @Description 背包送礼列表
 *
 */
public class ReqBagGiftsList extends BaseReqEntity {

    public Option options = new Option();

    public class Option {
        public String pid;
    }
}
