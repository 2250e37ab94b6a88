/*
 * Observer for room member changes: joins, singly or as a list through the overloaded
 * onRoomMemberIn, exits, which may pass null, and admin or mute changes for one user.
 */
package com.bribemex.kisslive.room.observer;

import com.bribemex.kisslive.room.model.RoomUser;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface RoomMemberCacheObserver {
    void onRoomMemberIn(@NotNull RoomUser user);
    void onRoomMemberIn(@NotNull List<RoomUser> users);
    void onRoomMemberExit(@Nullable RoomUser user);
    void onRoomMemberAdminChanged(@NotNull RoomUser user);
    void onRoomMemberMutedChanged(@NotNull RoomUser user);
}
