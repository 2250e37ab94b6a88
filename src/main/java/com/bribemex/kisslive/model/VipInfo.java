/*
 * VIP progress: two long experience values plus current and maximum levels.
 */
package com.bribemex.kisslive.model;

public class VipInfo {

    public long newExp;

    public long newExpNext;

    public int vipLevel;

    public int vipMaxLevel;

}
