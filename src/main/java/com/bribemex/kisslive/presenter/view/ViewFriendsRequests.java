/*
 * Callback contract for incoming friend requests: nullable pages, a load error, loading state and
 * a nullable Context.
 */
package com.bribemex.kisslive.presenter.view;

import android.content.Context;

import com.bribemex.kisslive.net.bean.resp.RespFriendsRequests;

import org.jetbrains.annotations.Nullable;

public interface ViewFriendsRequests {
    void bindData(@Nullable RespFriendsRequests data, boolean isLoadMore);

    /**
     * A reply result names the row by position and passes the isAgree flag.
     */
    void replySuccess(int position, boolean isAgree);

    void loadError();

    @Nullable Context context();

    void showLoading();

    void hideLoading();
}
