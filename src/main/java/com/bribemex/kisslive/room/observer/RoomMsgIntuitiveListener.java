/*
 * Single-method callback that delivers a non-null batch of room messages to insert.
 */
package com.bribemex.kisslive.room.observer;

import com.bribemex.kisslive.room.model.RoomMsg;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

public interface RoomMsgIntuitiveListener {
	/**
	 * 要插入消息
	 */
	void onMsgAdd(@NotNull ArrayList<RoomMsg> msgs);
}
