/*
 * Callback contract for a single post's detail screen, covering the post itself, its comments,
 * nested replies and the results of liking, deleting and blocking. Comment callbacks name a row by
 * one position, but deleting a reply needs both the comment position and the reply position.
 */
package com.bribemex.kisslive.presenter.view;

import android.content.Context;

import com.bribemex.kisslive.model.CommentDetail;
import com.bribemex.kisslive.model.DynamicEntity;
import com.bribemex.kisslive.net.bean.resp.CommentList;
import com.bribemex.kisslive.net.bean.resp.RespCommentDetail;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ViewDynamic {
    void bindData(@Nullable DynamicEntity data);

    void insertComment(@Nullable CommentList data);

    /**
     * position is a boxed Integer that may be null, so implementations must handle a call with no
     * row index; the values of type are not defined in this interface.
     */
    void blockCommentOrReplySuccess(@NotNull String message, int type, @Nullable Integer position);

    void doCommentGoodSuccess(int position, boolean isGood);

    void doReplyGoodSuccess(int position, boolean isGood);

    void delCommentSuccess(int position);

    void bindCommentData(boolean isLoadMore, @Nullable RespCommentDetail data);

    void insertReply(int position, @Nullable CommentList data);

    /**
     * isLoadMore is a nullable Boolean here, unlike the primitive flag of bindCommentData, so null
     * must be handled too.
     */
    void bindReplyData(int position, @Nullable RespCommentDetail data, @Nullable Boolean isLoadMore);

    void delReplySuccess(int commentPosition, int replyPosition);

    void bindCommentDetailData(@Nullable CommentDetail list);

    @Nullable Context context();

    void deleteSuccess();

    void doGoodSuccess(boolean isGood);

    void doAttentionFailed(@NotNull String message);

    void showLoading();

    void hideLoading();

}
