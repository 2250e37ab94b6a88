/*
 * Holds the caller's room plus two chat room lists for the home page. The fields are nullable and
 * are reached through getters and setters that store and return the same references.
 */
package com.bribemex.kisslive.net.bean.resp;

import com.bribemex.kisslive.model.ChatRoomEntity;
import com.bribemex.kisslive.model.MyRoomEntity;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public final class RespHomeAboutRoomList {

	@Nullable
	private MyRoomEntity myRoom;

	/**
	 * Declared with a wildcard so the setters accept lists of any ChatRoomEntity subtype.
	 */
	@Nullable
	private List<? extends ChatRoomEntity> chatRoomExtendList;

	@Nullable
	private List<? extends ChatRoomEntity> chatRoomList;

	@Nullable
	public final List<ChatRoomEntity> getChatRoomExtendList() {
		// This cast is unchecked: it returns the stored list as List<ChatRoomEntity> with no
		// runtime check and no copy, so adding a plain ChatRoomEntity to a list of a subtype
		// breaks its element type.
		return (List<ChatRoomEntity>) this.chatRoomExtendList;
	}

	@Nullable
	public final List<ChatRoomEntity> getChatRoomList() {
		// Uses the same unchecked cast as the extend-list getter; a null field passes straight
		// through.
		return (List<ChatRoomEntity>) this.chatRoomList;
	}

	@Nullable
	public final MyRoomEntity getMyRoom() {
		return this.myRoom;
	}

	public final void setChatRoomExtendList(@Nullable List<? extends ChatRoomEntity> chatRoomExtendList) {
		this.chatRoomExtendList = chatRoomExtendList;
	}

	public final void setChatRoomList(@Nullable List<? extends ChatRoomEntity> chatRoomList) {
		this.chatRoomList = chatRoomList;
	}

	public final void setMyRoom(@Nullable MyRoomEntity myRoom) {
		this.myRoom = myRoom;
	}
}
