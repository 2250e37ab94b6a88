/*
 * Sud game room callbacks: a settlement with a winner flag, a result URL and the score list, plus
 * enter success or failure and game errors.
 */
package com.bribemex.kisslive.room.control;

import com.bribemex.kisslive.nim.chatroom.module.ScoreBoardData;
import com.netease.nimlib.sdk.util.Entry;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface SudGameRoomListener {
    void showSudGameSettlement(boolean isWinner, @NotNull String matchResultUrl, @NotNull List<ScoreBoardData> scoreList);

    void enterSudGameRoomFailed();

    void enterSudGameRoomSuccess();

    void sudGameFailed(@NotNull String msg);

    void seatSudGameRoomSuccess();

    void refreshSudGameRoomSeatMap();

    /**
     * The queue result has the same shape as onRoomQueueSuccess in ChatRoomHandleListener.
     */
    void sudGameRoomQueueSuccess(@NotNull String roomId, @NotNull List<? extends Entry<String, String>> mRoomInfoEntries, boolean isSyncRemoteMuteAudio);
}
