/*
 * Holds the payment result as a String, so callers compare text values.
 */
package com.bribemex.kisslive.net.bean.resp;

public class RespHuaWeiPay {

	/**
	 * 返回1说明支付成功 -1说明支付失败
	 */
	public String result;
}
