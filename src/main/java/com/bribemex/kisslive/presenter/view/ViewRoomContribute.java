/*
 * Callback contract for a paged contribution list: nullable pages, a load-more flag, an error
 * signal and loading state.
 */
package com.bribemex.kisslive.presenter.view;

import com.bribemex.kisslive.net.bean.resp.RespRoomContribute;

import org.jetbrains.annotations.Nullable;

public interface ViewRoomContribute {
    void bindData(@Nullable RespRoomContribute data, boolean isLoadMore);

    void loadError();

    void showLoading();

    void hideLoading();
}
