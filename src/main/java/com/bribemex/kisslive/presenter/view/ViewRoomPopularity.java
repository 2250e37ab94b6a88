/*
 * Screen contract for room popularity: show or hide loading, report an error, and bind a possibly
 * null response with a refresh flag.
 */
package com.bribemex.kisslive.presenter.view;

import com.bribemex.kisslive.net.bean.resp.RespRoomPopularity;

import org.jetbrains.annotations.Nullable;

public interface ViewRoomPopularity {

    void showLoading();

    void hideLoading();

    void loadError();

    void bindData(@Nullable RespRoomPopularity bean, boolean refresh);

}
