/*
 * Callback contract whose methods take DynamicEntity and CommentList objects, string ids and list
 * positions; it holds no state and sets no call order, and its JetBrains annotations tell
 * implementers which arguments may be null.
 */
package com.bribemex.kisslive.ui.activity;

import android.view.View;

import com.bribemex.kisslive.model.DynamicEntity;
import com.bribemex.kisslive.net.bean.resp.CommentList;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface OptionsCallback {

    void onGoodClick(boolean reversal);

    void onShareClick();

    void onMoreClick(@NotNull DynamicEntity dynamic);

    void onHeaderClick(@NotNull DynamicEntity dynamic);

    void onSortClick(int type);

    void onCommentGoodClick(@NotNull CommentList comment, boolean reversal);

    void onCommentClick(@NotNull CommentList comment);

    void onAttentionButtonClick();

    void onCommentButtonClick(@Nullable String hint);

    void onGotoDynamicDetailClick();

    void loadMoreReply(@NotNull CommentList commentList);

    /**
     * Every reference argument here is nullable, so implementations must cope with null lists and
     * content; position and setResult are plain values.
     */
    void showReview(@Nullable List<? extends View> list, @Nullable String defaultContent, @Nullable List<String> atUser, int position, boolean setResult);

    void report(@NotNull String reason);

    void shieldUser(@NotNull String id);

    void shieldDynamic();

    void onDeleteDynamic();

    void onDeleteComment(int position);

    void sendGiftClick(@NotNull String id);

    /**
     * Takes two indexes, unlike onDeleteComment, which takes one.
     */
    void onDeleteReply(int position, int cPosition);
}
