/*
 * Callbacks a Ludo view receives: a new current player, annotated non-null; a point change, which
 * may be null; and requests to show or hide hosting.
 */
package com.bribemex.kisslive.ui.view;

import com.bribemex.kisslive.model.LudoPlayer;
import com.bribemex.kisslive.model.LudoPoint;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ILudoPlayer {
    /**
     * 玩家切换了
     */
    void onPlayerChanged(@NotNull LudoPlayer ludoPlayer);

    void showHosting();

    void hideHosting();

    /**
     * 点数切换了
     */
    void onPointPlayerChanged(@Nullable LudoPoint ludoPoint);
}
