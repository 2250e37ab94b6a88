/*
 * Callback contract for the room's top info bar: top user list, room name, cover, attention and
 * style updates, mute-all refresh, network ping, contribution text and the close button.
 * updateRoomBasisInfo passes the room ID, avatar, a number string and an int in a single call.
 */
package com.bribemex.kisslive.room.observer;

import com.bribemex.kisslive.room.model.RoomUser;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface RoomTopInfoListener {

    void updateTopUserList(@NotNull List<RoomUser> list);

    void getLocation();

    void updateRoomInfo();

    void updateRoomName(@Nullable String nick);

    void refreshMuteAll();

    void onNetworkTypeChange(int transportLayerPing);

    void onContributionChange(@NotNull String contribution);

    void updateRoomAttention();

    void updateRoomCover();

    void showClose();

    void updateRoomSVipStyle();

    void updateRoomBasisInfo(@NotNull String curRoomId,@NotNull  String avatar, @NotNull String number, int number1);

}
