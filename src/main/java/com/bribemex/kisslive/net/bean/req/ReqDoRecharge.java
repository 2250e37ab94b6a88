/*
 * Starts a recharge for rechargeId in currencyType; driverId defaults to googlePay unless the
 * caller overwrites it.
 */
package com.bribemex.kisslive.net.bean.req;

/**
 * @ClassName ReqDoRecharge
 */
public class ReqDoRecharge extends BaseReqEntity {

    public Option options = new Option();

    public class Option {
        public String rechargeId;
        public String driverId = "googlePay";
        public String currencyType;
    }
}
