/*
 * Wraps one nullable RespPkStartConfig under content, which is read through getContent only.
 */
package com.bribemex.kisslive.net.bean.resp;

import org.jetbrains.annotations.Nullable;

public final class RespPkStartConfigEntity {
    @Nullable
    private RespPkStartConfig content;

    @Nullable
    public final RespPkStartConfig getContent() {
        return content;
    }
}
