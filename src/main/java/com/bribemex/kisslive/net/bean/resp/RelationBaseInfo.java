/*
 * Public-field bean listing relation card goods, with an id and an amount for each card kind.
 */
package com.bribemex.kisslive.net.bean.resp;

public class RelationBaseInfo {

    public String cpCardGoodsId;
    public String dismissCardGoodsId;
    public String dismissCardGoodsAmount;
    public String cpCardGoodsAmount;
    public String friendCardGoodsAmount;//友请卡价格
    public String friendCardGoodsId;//友请卡id
    public String friendExtendCardGoodsAmount;
    public String friendExtendCardGoodsId;//扩容卡id
    /**
     * The brother and sister amounts are ints that default to 0, while the other amounts are
     * Strings that default to null.
     */
    public int brotherCardGoodsAmount;
    public String brotherCardGoodsId;
    public String sistersCardGoodsId;
    public int sistersCardGoodsAmount;

}
