/*
 * Holds a nullable Boolean share result behind a getter and setter, so it has three states: true,
 * false, and null when unset.
 */
package com.bribemex.kisslive.net.bean.resp;

import org.jetbrains.annotations.Nullable;

public final class RespShare {

    @Nullable
    private Boolean shareResult;

    @Nullable
    public final Boolean getShareResult() {
        return shareResult;
    }

    public final void setShareResult(@Nullable Boolean shareResult) {
        this.shareResult = shareResult;
    }
}
