/*
 * Both fields are Strings, isSendTip included, so callers compare text rather than booleans.
 */
package com.bribemex.kisslive.net.bean.resp;

/**
 * 获取宝箱奖励
 * */
public class RespGetTreasureBox {
	public String toast;

	public String isSendTip;
}
