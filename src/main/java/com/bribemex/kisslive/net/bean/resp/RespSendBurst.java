/*
 * Holds a burst send result: the total gain, a list of per-item gains, a combo id and count, and
 * the remaining balance as an int.
 */
package com.bribemex.kisslive.net.bean.resp;

import java.util.List;

public class RespSendBurst {
    /**
     * 总中奖金额
     */
    public int totalGoldsGain;

    /**
     * 中奖信息列表
     */
    public List<Integer> goldsGains;

    /**
     * 连击id
     */
    public String continueId;

    /**
     * 连击次数
     */
    public String continueCount;

    public int gold; //用户钻石余额
}
