package com.bribemex.kisslive.net.bean.resp;

/**
 * 房间内送礼物
 */

public class RespSendGift {
    //用户钻石余额
    public long diamond;
    //用户金币余额
    public long gold;
    //用户黄钻余额
    public long crystal;

    /**
     * 0:开 1：关
     */
    public int beckoningIsNotOpen;
}
