/*
 * Chat room control callbacks: three kinds of exit, room finish, minimize, success or failure on
 * entering, and a room queue result.
 */
package com.bribemex.kisslive.room.control;

import com.netease.nimlib.sdk.chatroom.model.EnterChatRoomResultData;
import com.netease.nimlib.sdk.util.Entry;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ChatRoomHandleListener {

    void exitRoom();

    void exitRoomWithoutApi();

    void exitRoomForce();

    void showRoomFinish();

    void minimizeRoom();

    void onEnterSuccess(@Nullable EnterChatRoomResultData resultData);

    void onEnterFail(int code, @NotNull String msg);

    /**
     * Queue entries are NIM string key and value pairs, and the boolean tells whether remote audio
     * mute state is synced.
     */
    void onRoomQueueSuccess(@NotNull String roomId, @NotNull List<? extends Entry<String, String>> mRoomInfoEntries, boolean isSyncRemoteMuteAudio);

}
