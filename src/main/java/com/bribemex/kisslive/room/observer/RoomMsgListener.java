/*
 * Callback contract for a message list view: add notices, with or without a position and size,
 * replace, clear, visibility and height.
 */
package com.bribemex.kisslive.room.observer;

/**
 * 房间内发送消息观察者
 */
public interface RoomMsgListener {
	/**
	 * 有消息过来
	 */
	void onMsgChangeAdd();

	/**
	 * 有消息过来
	 */
	void onMsgChangeAdd(int position, int size);


	void onMsgChangeReplace();

	/**
	 * 删除所有消息
	 */
	void onMsgClear();

	void showMessageView(boolean show);
	void layoutSize(int height);
}
