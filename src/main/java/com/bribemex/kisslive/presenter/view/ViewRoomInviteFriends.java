/*
 * Binds paged, nullable RespFriendsList data with a load-more flag, and adds an error signal and
 * loading state.
 */
package com.bribemex.kisslive.presenter.view;

import com.bribemex.kisslive.net.bean.resp.RespFriendsList;

import org.jetbrains.annotations.Nullable;

public interface ViewRoomInviteFriends {
    void bindData(@Nullable RespFriendsList data, boolean isLoadMore);

    void loadError();

    void showLoading();

    void hideLoading();
}
