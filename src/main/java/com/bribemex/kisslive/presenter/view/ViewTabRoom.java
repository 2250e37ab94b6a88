/*
 * Room tab contract: the Context may be null, and it shows or hides loading. It binds a page with
 * a nullable maxId and receives app update, room open, error, sign-in and task results.
 */
package com.bribemex.kisslive.presenter.view;

import android.content.Context;

import com.bribemex.kisslive.net.bean.resp.RespAppUpdate;
import com.bribemex.kisslive.net.bean.resp.RespChatRoom;
import com.bribemex.kisslive.net.bean.resp.RespHomeTask;
import com.bribemex.kisslive.net.bean.resp.RespRoomPage;
import com.bribemex.kisslive.net.bean.resp.RespSignInInfo;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ViewTabRoom {

    @Nullable
    Context context();

    void showLoading();

    void hideLoading();

    void bindData(@NotNull RespRoomPage data, @Nullable String maxId);

    void showNewestVersion(@Nullable RespAppUpdate info);

    void openRoomSuccess(@NotNull RespChatRoom data);

    void loadError();

    /**
     * The sign-in data may be null, and fromCache marks results that were taken from a cache.
     */
    void getSignInSuccess(@Nullable RespSignInInfo data, boolean fromCache);

    void getTaskSuccess(@NotNull RespHomeTask data);

}
