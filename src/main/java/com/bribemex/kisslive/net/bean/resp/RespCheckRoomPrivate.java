/*
 * Holds a private-room eligibility flag, a prop id, a long price and a days string.
 */
package com.bribemex.kisslive.net.bean.resp;

public class RespCheckRoomPrivate {
    //	是否能开启私密房间
    public String canPrivate;
    //	勋章商品编号
    public String propId;
    //	价格
    public long goldPrice;
    //	天数
    public String days;
}
