/*
 * Wraps one nullable RespPkInviteList under content, which is read through getContent only.
 */
package com.bribemex.kisslive.net.bean.resp;

import org.jetbrains.annotations.Nullable;

public final class RespPkInviteListEntity {
    @Nullable
    private RespPkInviteList content;

    @Nullable
    public final RespPkInviteList getContent() {
        return content;
    }
}
