/*
 * Callbacks from the game options UI: create a game, pick a sort value, or tap a game entrance by
 * id.
 */
package com.bribemex.kisslive.ui.home.game;

import org.jetbrains.annotations.Nullable;

public interface OptionsCallback {

    public void onCreateGameClick();

    public void onSortClick(@Nullable String sort);

    /**
     * 点击游戏图标
     */
    public void onGameEntranceClick(@Nullable String id);
}
