/*
 * Serializable recharge entry in which every field, including the amounts and the first-recharge
 * flag, is a String, so callers parse or compare text.
 */
package com.bribemex.kisslive.model;

import java.io.Serializable;

/**
 * 一级充值信息
 */
public class RechargeEntity implements Serializable {
    public String currencyChar;
    public String currencyType;
    public String ownMoney;
    public String productId;
    public String rechargeMoney;
    public String rechargeBubble;
    public String walletImg;
    public String isFirstRecharge;


}
