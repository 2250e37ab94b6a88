/*
 * Ludo game view contract: combines the base view with the chessboard and player roles, and adds
 * callbacks for state changes of the local side and of the game.
 */
package com.bribemex.kisslive.ui.view;

import com.bribemex.kisslive.presenter.view.BaseView;

import org.jetbrains.annotations.Nullable;

public interface ILudo extends BaseView, ILudoChessboard, ILudoPlayer {

    /**
     * 我方的游戏状态是否发生变化
     */
    public void onOwnStateChanged(boolean isOwn, @Nullable Boolean playerIsReady);

    /**
     * 游戏状态更新
     */
    public void onStateChanged();
}
