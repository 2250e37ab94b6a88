/*
 * Bean holding one nullable image string for an inside-room view; the string is null until the
 * setter is called.
 */
package com.bribemex.kisslive.net.bean.resp;

import org.jetbrains.annotations.Nullable;

public final class InsideRoom {

    @Nullable
    private String insideRoomImg;


    @Nullable
    public final String getInsideRoomImg() {
        return this.insideRoomImg;
    }

    public final void setInsideRoomImg(@Nullable String insideRoomImg) {
        this.insideRoomImg = insideRoomImg;
    }
}
