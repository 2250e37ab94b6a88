/*
 * Callback contract between a room theme game and its host: queries for show state and view
 * heights, countdown start, seat refresh, and failure, release and settlement events.
 * onGameSettlement carries an image URL and a score-board list.
 */
package com.bribemex.kisslive.room.observer;

import com.bribemex.kisslive.nim.chatroom.module.ScoreBoardData;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface RoomThemeContentListener {
    boolean gameIsShow();
    void startCountDown();
    void refreshSeatLay();
    void onGameFailed();
    int getActionBarViewHeight();
    int getSmallMessageViewHeight();
    void onGameRelease();
    void releaseTotalSettlement();
    void onGameSettlement(boolean back, @NotNull String imageUrl, @NotNull List<ScoreBoardData> list);
}
