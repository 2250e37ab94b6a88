/*
 * Holds the purchase response code as a String, so callers compare it as text.
 */
package com.bribemex.kisslive.net.bean.resp;

public class RespGooglePay {

	/**
	 * 返回601，说明已经领过该商品了
	 */
	public String code;
}
