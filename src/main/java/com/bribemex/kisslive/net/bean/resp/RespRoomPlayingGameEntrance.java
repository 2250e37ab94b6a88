/*
 * Exposes one boolean show flag through a read-only getter, and it defaults to false.
 */
package com.bribemex.kisslive.net.bean.resp;

public final class RespRoomPlayingGameEntrance {

    private boolean show;

    public final boolean getShow() {
        return show;
    }
}
