/*
 * Callback contract for publishing a post: a nullable hint string, loading state and the nullable
 * result after sending.
 */
package com.bribemex.kisslive.presenter.view;

import com.bribemex.kisslive.net.bean.resp.RespDynamicDetail;

import org.jetbrains.annotations.Nullable;

public interface ViewDynamicPublish {
    void bindHint(@Nullable String data);

    void showLoading();

    void hideLoading();

    void sendSuccess(@Nullable RespDynamicDetail data);
}
