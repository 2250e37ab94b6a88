/*
 * Callback contract for paged, nullable RespRoomPage data, with an error signal, loading state and
 * a nullable Context.
 */
package com.bribemex.kisslive.presenter.view;

import android.content.Context;

import com.bribemex.kisslive.net.bean.resp.RespRoomPage;

import org.jetbrains.annotations.Nullable;

public interface ViewRoomList {
    void bindData(@Nullable RespRoomPage data, boolean isLoadMore);

    void loadError();

    @Nullable Context context();

    void showLoading();

    void hideLoading();
}
