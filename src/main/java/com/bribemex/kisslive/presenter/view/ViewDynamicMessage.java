/*
 * Callback contract for a paged message list: nullable pages with a load-more flag, an error
 * signal, loading state and a nullable Context.
 */
package com.bribemex.kisslive.presenter.view;

import android.content.Context;

import com.bribemex.kisslive.net.bean.resp.RespDynamicMessage;

import org.jetbrains.annotations.Nullable;

public interface ViewDynamicMessage {
    void bindData(@Nullable RespDynamicMessage data, boolean isLoadMore);

    void loadError();

    @Nullable Context context();

    void showLoading();

    void hideLoading();
}
