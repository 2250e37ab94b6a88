/*
 * Wraps the nullable list of friend match entries held in thumbList.
 */
package com.bribemex.kisslive.net.bean.resp;

import com.bribemex.kisslive.model.FriendMatchEntity;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public final class RespFriendMatchList {
	/**
	 * Stays null until deserialization or setThumbList assigns it; the getter returns that same
	 * list.
	 */
	@Nullable
	private List<FriendMatchEntity> thumbList;

	@Nullable
	public final List<FriendMatchEntity> getThumbList() {
		return this.thumbList;
	}

	public final void setThumbList(@Nullable List<FriendMatchEntity> thumbList) {
		this.thumbList = thumbList;
	}
}
