/*
 * Callback contract for room creation: defaults arrive through bindData, and opening ends in
 * either a RespChatRoom or a failure.
 */
package com.bribemex.kisslive.presenter.view;

import com.bribemex.kisslive.net.bean.resp.RespChatRoom;
import com.bribemex.kisslive.net.bean.resp.RespCreateRoomDefault;

import org.jetbrains.annotations.NotNull;

public interface ViewCreateRoom {

    void showLoading();

    void hideLoading();

    void bindData(@NotNull RespCreateRoomDefault data);

    void openRoomSuccess(@NotNull RespChatRoom data);

    /**
     * The failure passes message, room id and code as non-null Strings; code is text, not an int.
     */
    void joinRoomFailed(@NotNull String msg, @NotNull String roomId, @NotNull String code);
}
