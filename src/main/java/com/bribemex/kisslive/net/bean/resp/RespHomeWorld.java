/*
 * Groups the world tab data: hot countries, game banners, hot rooms, room tags and popular users.
 * Each list is stored as a nullable wildcard list and set by reference through its setter. It is
 * read back through a getter that casts it to the base element type.
 */
package com.bribemex.kisslive.net.bean.resp;

import com.bribemex.kisslive.model.ChatRoomEntity;
import com.bribemex.kisslive.model.CountryEntity;
import com.bribemex.kisslive.model.RoomGameEntity;
import com.bribemex.kisslive.model.RoomTagEntity;
import com.bribemex.kisslive.model.UserEntity;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public final class RespHomeWorld {
	/**
	 * Null until set or deserialized, which is a different state from an empty list.
	 */
	@Nullable
	private List<? extends CountryEntity> hotCountryList;

	@Nullable
	private List<? extends RoomGameEntity> bannerList;

	@Nullable
	private List<? extends ChatRoomEntity> hotRoomList;

	@Nullable
	private List<? extends RoomTagEntity> roomTagList;

	@Nullable
	private List<? extends UserEntity> popularUsers;

	@Nullable
	public final List<RoomGameEntity> getBannerList() {
		// This cast is unchecked and does no runtime element check; the stored list itself is
		// returned, so writes through it land in this object's field.
		return (List<RoomGameEntity>) this.bannerList;
	}

	@Nullable
	public final List<CountryEntity> getHotCountryList() {
		// Works the same way. If the field holds a list of a CountryEntity subtype, a plain
		// CountryEntity put in through the returned reference only fails with ClassCastException
		// when a typed reader later takes that element.
		return (List<CountryEntity>) this.hotCountryList;
	}

	@Nullable
	public final List<ChatRoomEntity> getHotRoomList() {
		return (List<ChatRoomEntity>) this.hotRoomList;
	}

	@Nullable
	public final List<UserEntity> getPopularUsers() {
		return (List<UserEntity>) this.popularUsers;
	}

	@Nullable
	public final List<RoomTagEntity> getRoomTagList() {
		return (List<RoomTagEntity>) this.roomTagList;
	}

	/**
	 * Keeps the passed reference, not a copy, and passing null clears the list.
	 */
	public final void setBannerList(@Nullable List<? extends RoomGameEntity> bannerList) {
		this.bannerList = bannerList;
	}

	public final void setHotCountryList(@Nullable List<? extends CountryEntity> hotCountryList) {
		this.hotCountryList = hotCountryList;
	}

	public final void setHotRoomList(@Nullable List<? extends ChatRoomEntity> hotRoomList) {
		this.hotRoomList = hotRoomList;
	}

	public final void setPopularUsers(@Nullable List<? extends UserEntity> popularUsers) {
		this.popularUsers = popularUsers;
	}

	public final void setRoomTagList(@Nullable List<? extends RoomTagEntity> roomTagList) {
		this.roomTagList = roomTagList;
	}
}
