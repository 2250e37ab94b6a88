/*
 * Wraps one nullable RespJoinPkData under content, which is read through its getter only.
 */
package com.bribemex.kisslive.net.bean.resp;

import org.jetbrains.annotations.Nullable;

public final class RespJoinPkEntity {
    @Nullable
    private RespJoinPkData content;

    @Nullable
    public final RespJoinPkData getContent() {
        return content;
    }
}
