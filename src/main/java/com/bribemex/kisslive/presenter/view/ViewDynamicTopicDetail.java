/*
 * Callback contract for a topic detail page that combines a paged, non-null post list with like,
 * delete and follow outcomes.
 */
package com.bribemex.kisslive.presenter.view;

import android.content.Context;

import com.bribemex.kisslive.net.bean.resp.RespTopicDetail;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ViewDynamicTopicDetail {
    void bindData(@NotNull RespTopicDetail data, boolean isLoadMore);

    void loadError();

    /**
     * A follow success carries a message and an int state whose values this interface does not
     * define.
     */
    void doAttentionSuccess(@NotNull String message, int state);

    void doGoodSuccess(boolean isGood, int position);

    void deleteSuccess(int position);

    @Nullable Context context();

    void showLoading();

    void hideLoading();

    void doAttentionFailed(@NotNull String message);

}
