/*
 * Holds a prop id string and an int quantity.
 */
package com.bribemex.kisslive.net.bean.resp;

public class RespSendProp {
    /**
     * 道具id
     */
    public String amId;

    /**
     * 道具数量
     */
    public int propNum;
}
