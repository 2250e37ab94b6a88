/*
 * Pairs a long balance value with a content string; the balance reads 0 when absent.
 */
package com.bribemex.kisslive.net.bean.resp;

public class RespBuyRoomPrivate {
    /** 钻石余额 */
    public long diamond ;
    public String content;
}
