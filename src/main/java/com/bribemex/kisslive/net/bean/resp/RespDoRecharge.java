/*
 * Pairs an order id with a recharge id, both strings.
 */
package com.bribemex.kisslive.net.bean.resp;

public class RespDoRecharge  {

    public String orderId;
    public String rechargeId;
}
