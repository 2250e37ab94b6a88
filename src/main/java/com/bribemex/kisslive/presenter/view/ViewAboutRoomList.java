/*
 * Callback contract for a paged room list, with follow results, loading state and a nullable
 * Context.
 */
package com.bribemex.kisslive.presenter.view;

import android.content.Context;

import com.bribemex.kisslive.net.bean.resp.RespHomeAboutRoomList;

import org.jetbrains.annotations.Nullable;

public interface ViewAboutRoomList {
    void bindData(@Nullable RespHomeAboutRoomList data, boolean isLoadMore);

    void loadError();

    /**
     * The single follow result names a row by position, while batchAttentionSuccess carries no
     * index.
     */
    void attentionSuccess(int position);

    void batchAttentionSuccess();

    @Nullable Context context();

    void showLoading();

    void hideLoading();
}
