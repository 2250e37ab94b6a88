/*
 * Home tab contract: the Context may be null and loading can be shown or hidden. Results for room
 * joins, room opening, app updates, the create-room button and domino rooms arrive as callbacks.
 */
package com.bribemex.kisslive.presenter.view;

import android.content.Context;

import com.bribemex.kisslive.net.bean.resp.RespAppUpdate;
import com.bribemex.kisslive.net.bean.resp.RespChatRoom;
import com.bribemex.kisslive.net.bean.resp.RespDominoJoinRoom;
import com.bribemex.kisslive.net.bean.resp.RespHomeAbout;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ViewTabHome {

    @Nullable
    Context context();

    void showLoading();

    void hideLoading();

    /**
     * The error code is a plain Object that may be null, so an implementation must null-check and
     * type-check it before use.
     */
    void joinRoomError(@NotNull String msg, @Nullable Object code);

    void openRoomSuccess(@NotNull RespChatRoom data);

    void showNewestVersion(@Nullable RespAppUpdate info);

    void loadCreateRoomBtn(@NotNull RespHomeAbout data);

    void backToDomino(@NotNull RespDominoJoinRoom data);

    void showGoldIsBackDialog(@NotNull RespDominoJoinRoom data);

}
