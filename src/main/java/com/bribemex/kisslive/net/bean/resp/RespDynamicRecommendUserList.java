/*
 * Wraps the recommended-user list for the dynamic feed in one nullable field.
 */
package com.bribemex.kisslive.net.bean.resp;

import com.bribemex.kisslive.model.UserEntity;

import java.util.ArrayList;

import org.jetbrains.annotations.Nullable;

public final class RespDynamicRecommendUserList {

	/**
	 * Stays null until set; the getter returns the stored list itself, so changes made through it
	 * affect this object.
	 */
	@Nullable
	private ArrayList<UserEntity> recommendUserList;

	@Nullable
	public final ArrayList<UserEntity> getRecommendUserList() {
		return this.recommendUserList;
	}

	public final void setRecommendUserList(@Nullable ArrayList<UserEntity> recommendUserList) {
		this.recommendUserList = recommendUserList;
	}
}
