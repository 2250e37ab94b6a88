/*
 * Callback contract for a paged feed of posts with like, delete, recommendation and follow
 * results, loading state and a nullable Context.
 */
package com.bribemex.kisslive.presenter.view;

import android.content.Context;

import com.bribemex.kisslive.net.bean.resp.RespDynamicList;
import com.bribemex.kisslive.net.bean.resp.RespDynamicRecommendUserList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ViewDynamicList {

    void bindData(@NotNull RespDynamicList data, boolean isLoadMore);

    void loadError();

    /**
     * The argument order is isGood first and position second, the reverse of ViewDynamic's
     * doCommentGoodSuccess.
     */
    void doGoodSuccess(boolean isGood, int position);

    void deleteSuccess(int position);

    void batchAttentionSuccess();

    void bindRecommend(@NotNull RespDynamicRecommendUserList data);

    @Nullable Context context();

    void showLoading();

    void hideLoading();

    void doAttentionFailed(@NotNull String message);
}
