/*
 * Wraps a nullable list of hot registration country strings.
 */
package com.bribemex.kisslive.net.bean.resp;

import java.util.ArrayList;

import org.jetbrains.annotations.Nullable;

public final class RespHotRegisterCountry {
	/**
	 * Null until set; the getter returns the stored list, not a copy.
	 */
	@Nullable
	private ArrayList<String> hotCountry;

	@Nullable
	public final ArrayList<String> getHotCountry() {
		return this.hotCountry;
	}

	public final void setHotCountry(@Nullable ArrayList<String> hotCountry) {
		this.hotCountry = hotCountry;
	}
}
