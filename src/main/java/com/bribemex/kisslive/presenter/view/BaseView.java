/*
 * Shared view contract for showing and hiding loading plus a Lifecycle declared @NotNull; the Ludo
 * ranking, medal and medal ranking views extend it.
 */
package com.bribemex.kisslive.presenter.view;

import androidx.lifecycle.Lifecycle;

import org.jetbrains.annotations.NotNull;

public interface BaseView {

    /**
     * 显示加载
     */
    void showLoading();

    /**
     * 隐藏加载
     */
    void hideLoading();

    @NotNull Lifecycle lifecycle();
}
