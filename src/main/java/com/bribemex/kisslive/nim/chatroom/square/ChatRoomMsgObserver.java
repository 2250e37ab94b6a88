/*
 * Base chat room message observer whose callbacks all have empty bodies, including the list
 * callback that the NIM SDK Observer interface requires. Subclasses override only the events they
 * handle: single messages, message lists, the variants with a flag, and the start and end of
 * history loading.
 */
package com.bribemex.kisslive.nim.chatroom.square;

import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;

import java.util.List;

public class ChatRoomMsgObserver implements Observer<List<ChatRoomMessage>> {

    /**
     * 消息接收观察者
     *
     * @param chatRoomMessages 收到的消息
     */
    @Override
    public void onEvent(List<ChatRoomMessage> chatRoomMessages) {

    }

    public void onEvent(List<ChatRoomMessage> messages, boolean isLoginEcoded) {
    }

    public void onEvent(ChatRoomMessage message) {
    }

    public void onEvent(ChatRoomMessage message, boolean isLoginEcoded) {
    }

    public void onStartHistory() {
    }

    public void onHistoryLoaded() {
    }
}
