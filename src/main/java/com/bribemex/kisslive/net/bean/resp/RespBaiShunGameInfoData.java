/*
 * Read-only wrapper for one RespBaiShunGameInfoEntity, exposed through getContent and null until
 * filled.
 */
package com.bribemex.kisslive.net.bean.resp;

import org.jetbrains.annotations.Nullable;

public final class RespBaiShunGameInfoData {

    @Nullable
    private RespBaiShunGameInfoEntity content;

    @Nullable
    public final RespBaiShunGameInfoEntity getContent() {
        return this.content;
    }
}
