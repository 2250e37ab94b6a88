/*
 * Wraps one CommentList under resultInfo; the setter stores the reference as given and the getter
 * returns it, null until set.
 */
package com.bribemex.kisslive.net.bean.resp;

import org.jetbrains.annotations.Nullable;

public final class ResSendComment  {

    @Nullable
    private CommentList resultInfo;

    @Nullable
    public final CommentList getResultInfo() {
        return this.resultInfo;
    }

    public final void setResultInfo(@Nullable CommentList resultInfo) {
        this.resultInfo = resultInfo;
    }
}
