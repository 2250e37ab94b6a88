/*
 * Wraps a single dynamic post detail in one nullable field with a plain getter and setter.
 */
package com.bribemex.kisslive.net.bean.resp;

import com.bribemex.kisslive.model.DynamicEntity;

import org.jetbrains.annotations.Nullable;

public final class RespDynamicDetail {
	/**
	 * Stays null until deserialization or setDynamicDetail assigns it.
	 */
	@Nullable
	private DynamicEntity dynamicDetail;

	@Nullable
	public final DynamicEntity getDynamicDetail() {
		return this.dynamicDetail;
	}

	public final void setDynamicDetail(@Nullable DynamicEntity dynamicDetail) {
		this.dynamicDetail = dynamicDetail;
	}
}
