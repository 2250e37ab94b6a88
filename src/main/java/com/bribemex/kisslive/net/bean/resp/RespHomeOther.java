/*
 * Reports whether the profile is complete as a String flag, so callers compare text.
 */
package com.bribemex.kisslive.net.bean.resp;

public class RespHomeOther {

	/**
	 * 个人资料是否填写
	 */
	public String isComplete;
}
