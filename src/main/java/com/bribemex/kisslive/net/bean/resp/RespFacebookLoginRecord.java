/*
 * Holds a nullable list of user records for earlier logins.
 */
package com.bribemex.kisslive.net.bean.resp;

import com.bribemex.kisslive.model.UserEntity;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public final class RespFacebookLoginRecord {

	@Nullable
	private List<? extends UserEntity> list;

	@Nullable
	public final List<UserEntity> getList() {
		// Casts the wildcard list to List<UserEntity> without a runtime check and returns the same
		// list, so anything added through it must match its real element type.
		return (List<UserEntity>) this.list;
	}

	public final void setList(@Nullable List<? extends UserEntity> list) {
		this.list = list;
	}
}
