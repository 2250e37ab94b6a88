/*
 * Exposes a nullable list of playing games through a getter only; nothing in the class sets the
 * field.
 */
package com.bribemex.kisslive.net.bean.resp;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public final class RespRoomPlayingGame {

    @Nullable
    private List<RoomPlayingGame> content;

    @Nullable
    public final List<RoomPlayingGame> getContent() {
        return content;
    }

}
