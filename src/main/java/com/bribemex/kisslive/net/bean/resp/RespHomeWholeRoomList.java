/*
 * Bundles the home page banners, two ad rows and the chat room list. Each is held as a nullable
 * wildcard list so the setters accept lists of subtypes, and each getter casts it back to the base
 * element type.
 */
package com.bribemex.kisslive.net.bean.resp;

import com.bribemex.kisslive.model.BannerEntity;
import com.bribemex.kisslive.model.ChatRoomEntity;
import com.bribemex.kisslive.model.RoomGameEntity;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public final class RespHomeWholeRoomList {
	/**
	 * Null until set, so callers check it before iterating.
	 */
	@Nullable
	private List<? extends RoomGameEntity> bannerList;

	@Nullable
	private List<? extends BannerEntity> firstBanner;

	@Nullable
	private List<? extends ChatRoomEntity> chatRoomList;

	@Nullable
	private List<? extends BannerEntity> secondBanner;

	@Nullable
	public final List<RoomGameEntity> getBannerList() {
		// This cast is unchecked and hands back the same list, not a copy, typed as
		// List<RoomGameEntity>. Elements are not checked, so adding a base-type element to a list
		// of a subtype goes unnoticed until a typed read fails.
		return (List<RoomGameEntity>) this.bannerList;
	}

	@Nullable
	public final List<ChatRoomEntity> getChatRoomList() {
		// Follows the same unchecked cast pattern; a null field is returned as null.
		return (List<ChatRoomEntity>) this.chatRoomList;
	}

	@Nullable
	public final List<BannerEntity> getFirstBanner() {
		return (List<BannerEntity>) this.firstBanner;
	}

	@Nullable
	public final List<BannerEntity> getSecondBanner() {
		return (List<BannerEntity>) this.secondBanner;
	}

	/**
	 * Stores the caller's list by reference, so later changes to that list show through the
	 * getter.
	 */
	public final void setBannerList(@Nullable List<? extends RoomGameEntity> bannerList) {
		this.bannerList = bannerList;
	}

	public final void setChatRoomList(@Nullable List<? extends ChatRoomEntity> chatRoomList) {
		this.chatRoomList = chatRoomList;
	}

	public final void setFirstBanner(@Nullable List<? extends BannerEntity> firstBanner) {
		this.firstBanner = firstBanner;
	}

	public final void setSecondBanner(@Nullable List<? extends BannerEntity> secondBanner) {
		this.secondBanner = secondBanner;
	}
}
