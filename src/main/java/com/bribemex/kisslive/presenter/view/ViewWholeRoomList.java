/*
 * Full room list contract: the Context may be null, and it shows or hides loading. It binds a
 * nullable page with a refresh flag, reports load errors, and receives a non-null room list for a
 * random join.
 */
package com.bribemex.kisslive.presenter.view;

import android.content.Context;

import com.bribemex.kisslive.model.ChatRoomEntity;
import com.bribemex.kisslive.net.bean.resp.RespHomeWholeRoomList;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ViewWholeRoomList {

    @Nullable
    Context context();

    void showLoading();

    void hideLoading();

    void bindData(@Nullable RespHomeWholeRoomList data, boolean isRefresh);

    void loadError();

    void randomJoinRoom(@NotNull List<? extends ChatRoomEntity> data);

}
