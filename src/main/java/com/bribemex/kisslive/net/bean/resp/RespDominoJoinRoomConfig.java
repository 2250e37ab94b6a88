package com.bribemex.kisslive.net.bean.resp;

/**
 * rewardGoldsJson is JSON text to parse; seats and ticket read 0 if unset.
 */
public class RespDominoJoinRoomConfig{
    /**座位*/
    public int seats;
    /**门票*/
    public int ticket;
    /**金额对象 json*/
    public String rewardGoldsJson;
    /**金额多语言*/
    public String rewardGolds;
}
