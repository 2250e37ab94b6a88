/*
 * Reports a friend-match result and how many match attempts remain.
 */
package com.bribemex.kisslive.net.bean.resp;

import org.jetbrains.annotations.Nullable;

public final class RespFriendMatchReply {
	@Nullable
	private String isMatch;
	/**
	 * Defaults to 0 when the response omits it.
	 */
	private int remainmatchTimes;

	public final int getRemainmatchTimes() {
		return this.remainmatchTimes;
	}

	/**
	 * It is named like a boolean test but returns the raw String, so callers compare text and
	 * handle null.
	 */
	@Nullable
	public final String isMatch() {
		return this.isMatch;
	}

	public final void setMatch(@Nullable String isMatch) {
		this.isMatch = isMatch;
	}

	public final void setRemainmatchTimes(int remainmatchTimes) {
		this.remainmatchTimes = remainmatchTimes;
	}
}
