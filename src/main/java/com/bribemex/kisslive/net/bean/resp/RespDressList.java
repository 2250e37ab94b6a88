/*
 * Holds a dress-up response made of room info plus skin and corner-mark lists. All three fields
 * are nullable, and the plain getters and setters store and return the same references without
 * copying or checking for null.
 */
package com.bribemex.kisslive.net.bean.resp;

import java.util.ArrayList;

import org.jetbrains.annotations.Nullable;

public final class RespDressList {
	/**
	 * Stays null until deserialization or setRoomInfo assigns it, so callers check it before use.
	 */
	@Nullable
	private RoomInfo roomInfo;

	@Nullable
	private ArrayList<SkinInfo> cornerMarkList;

	@Nullable
	private ArrayList<SkinInfo> skinList;

	@Nullable
	public final ArrayList<SkinInfo> getCornerMarkList() {
		return this.cornerMarkList;
	}

	@Nullable
	public final RoomInfo getRoomInfo() {
		return this.roomInfo;
	}

	@Nullable
	public final ArrayList<SkinInfo> getSkinList() {
		return this.skinList;
	}

	public final void setCornerMarkList(@Nullable ArrayList<SkinInfo> cornerMarkList) {
		this.cornerMarkList = cornerMarkList;
	}

	public final void setRoomInfo(@Nullable RoomInfo roomInfo) {
		this.roomInfo = roomInfo;
	}

	public final void setSkinList(@Nullable ArrayList<SkinInfo> skinList) {
		this.skinList = skinList;
	}
}
