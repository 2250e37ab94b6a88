/*
 * Pairs a diamond count with its withdrawable amount held as a double.
 */
package com.bribemex.kisslive.net.bean.resp;

public class RespExchangeDiamondIncome {
	/**
	 * 可提现美元金额
	 */
	public double diamondIncome;
	/**
	 * 需要提现的钻石数
	 */
	public long diamond;
}
