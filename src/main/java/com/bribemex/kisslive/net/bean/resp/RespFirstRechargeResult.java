/*
 * Wraps a first-recharge result entity in content.
 */
package com.bribemex.kisslive.net.bean.resp;

import org.jetbrains.annotations.Nullable;

public final class RespFirstRechargeResult {

	/**
	 * No setter exists here, so content stays null unless field-level deserialization fills it.
	 */
	@Nullable
	private RespFirstRechargeResultEntity content;

	@Nullable
	public final RespFirstRechargeResultEntity getContent() {
		return this.content;
	}
}
