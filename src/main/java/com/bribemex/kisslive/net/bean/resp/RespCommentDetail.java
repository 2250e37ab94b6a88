/*
 * One page of comments: a nullable cursor string and a nullable list of CommentList items. Both
 * are stored and read back as the same references with no checks, and null stays distinct from an
 * empty list.
 */
package com.bribemex.kisslive.net.bean.resp;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public final class RespCommentDetail{

    @Nullable
    private String nextCursor;

    @Nullable
    private List<CommentList> resultList;

    @Nullable
    public final String getNextCursor() {
        return this.nextCursor;
    }

    @Nullable
    public final List<CommentList> getResultList() {
        return this.resultList;
    }

    public final void setNextCursor(@Nullable String nextCursor) {
        this.nextCursor = nextCursor;
    }

    public final void setResultList(@Nullable List<CommentList> resultList) {
        this.resultList = resultList;
    }
}
