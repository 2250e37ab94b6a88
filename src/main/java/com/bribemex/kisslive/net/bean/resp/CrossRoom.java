/*
 * Read-only bean holding a cross-room image and an int flag that is exposed through isView().
 */
package com.bribemex.kisslive.net.bean.resp;

import org.jetbrains.annotations.Nullable;

public final class CrossRoom
{
    @Nullable
    private String crossRoomImg;
    private int isView;


    @Nullable
    public final String getCrossRoomImg() {
        return this.crossRoomImg;
    }

    /**
     * Returns the raw int, not a boolean, so callers compare the number themselves.
     */
    public final int isView() {
        return this.isView;
    }
}
