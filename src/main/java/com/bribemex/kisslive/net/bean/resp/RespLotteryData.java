/*
 * Wraps one nullable RespLotteryEntity under content; it has a getter and no setter.
 */
package com.bribemex.kisslive.net.bean.resp;

import org.jetbrains.annotations.Nullable;

public final class RespLotteryData {
    @Nullable
    private RespLotteryEntity content;

    @Nullable
    public final RespLotteryEntity getContent() {
        return content;
    }
}
