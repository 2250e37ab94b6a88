/*
 * Callback contract for one user's post feed that mirrors ViewDynamicList but has a nullable
 * LifecycleOwner.
 */
package com.bribemex.kisslive.presenter.view;

import android.content.Context;

import androidx.lifecycle.LifecycleOwner;

import com.bribemex.kisslive.net.bean.resp.RespDynamicList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ViewProfileDynamic {
    void bindData(@NotNull RespDynamicList data, boolean isLoadMore);

    void loadError();

    /**
     * The like flag is named isWant here, but it sits first, in the same place as isGood in
     * ViewDynamicList.
     */
    void doGoodSuccess(boolean isWant, int position);

    void deleteSuccess(int position);

    @Nullable Context context();

    @Nullable LifecycleOwner getLifeCycle();

    void showLoading();

    void hideLoading();

    void doAttentionFailed(@NotNull String msg);
}
