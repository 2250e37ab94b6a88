/*
 * Describes one exchange option; every amount is a String, so callers parse before comparing.
 */
package com.bribemex.kisslive.net.bean.resp;

public class RespExchangeInfo {
	/**
	 * 兑换类型，如帕卡币
	 */
	public String type;
	/**
	 * 可兑换数额
	 */
	public String canExchangeAmount;
	/**
	 * 兑换所需数额
	 */
	public String needAmount;
	/**
	 * 最小兑换数量
	 */
	public String minAmount;
}
