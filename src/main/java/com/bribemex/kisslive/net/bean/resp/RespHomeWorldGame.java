/*
 * Wraps the list of game buttons shown on the world page.
 */
package com.bribemex.kisslive.net.bean.resp;

import com.bribemex.kisslive.model.GameButtonEntity;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public final class RespHomeWorldGame {
	@Nullable
	private List<? extends GameButtonEntity> content;

	@Nullable
	public final List<GameButtonEntity> getContent() {
		// Casts the wildcard list to List<GameButtonEntity> without a check and returns the stored
		// list, or null.
		return (List<GameButtonEntity>) this.content;
	}

	public final void setContent(@Nullable List<? extends GameButtonEntity> content) {
		this.content = content;
	}
}
