/*
 * Holds first and second recharge entries plus a flag, all exposed read-only through getters.
 */
package com.bribemex.kisslive.net.bean.resp;

import org.jetbrains.annotations.Nullable;

public final class RespFirstRechargeResultEntity {

	@Nullable
	private FirstEntity first;

	@Nullable
	private SecondEntity second;
	/**
	 * 只有首充才会值为1 且表示第一单充值；
	 */
	private int flag;

	@Nullable
	public final FirstEntity getFirst() {
		return this.first;
	}

	/**
	 * Returns 0 when the response omits flag, which reads the same as not being a first recharge.
	 */
	public final int getFlag() {
		return this.flag;
	}

	@Nullable
	public final SecondEntity getSecond() {
		return this.second;
	}
}
