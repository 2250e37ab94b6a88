/*
 * Holds horn price and count; the transient timestamp stays out of the serialized form.
 */
package com.bribemex.kisslive.net.bean.resp;

public class RespHornPrice {
	public int price;
	public int num;
	/**
	 * 更新数据的时间
	 */
	public transient long timestamp;
}
