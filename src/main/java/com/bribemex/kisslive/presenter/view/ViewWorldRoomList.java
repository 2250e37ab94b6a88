/*
 * World room list contract: show or hide loading, report an error, and bind nullable data flagged
 * by whether it came from load-more.
 */
package com.bribemex.kisslive.presenter.view;

import com.bribemex.kisslive.net.bean.resp.RespWorldRoomList;

import org.jetbrains.annotations.Nullable;

public interface ViewWorldRoomList {

    void showLoading();

    void hideLoading();

    void bindData(@Nullable RespWorldRoomList data, boolean fromLoadMore);

    void loadError();

}
