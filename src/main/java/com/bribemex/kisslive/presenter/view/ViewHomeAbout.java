/*
 * Callback contract for a section loaded in one response: nullable data, loading state and an
 * error signal.
 */
package com.bribemex.kisslive.presenter.view;

import com.bribemex.kisslive.net.bean.resp.RespHomeAbout;

import org.jetbrains.annotations.Nullable;

public interface ViewHomeAbout {
    void bindData(@Nullable RespHomeAbout data);

    void showLoading();

    void hideLoading();

    void loadError();
}
