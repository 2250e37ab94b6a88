/*
 * Callback contract for a home section fed by three separate nullable responses: main data, a
 * warm-up list and game data.
 */
package com.bribemex.kisslive.presenter.view;

import com.bribemex.kisslive.net.bean.resp.RespHomeWorld;
import com.bribemex.kisslive.net.bean.resp.RespHomeWorldGame;
import com.bribemex.kisslive.net.bean.resp.RespWarmUpList;

import org.jetbrains.annotations.Nullable;

public interface ViewHomeWorld {
    void bindData(@Nullable RespHomeWorld data);

    void bindWarmUp(@Nullable RespWarmUpList data);

    void bindGameData(@Nullable RespHomeWorldGame data);

    void loadError();

    /**
     * Game loading has its own error callback, so a game failure is reported apart from loadError.
     */
    void loadGameError();

    void showLoading();

    void hideLoading();
}
