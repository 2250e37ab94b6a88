/*
 * Callback contract for a paged blacklist: non-null pages, removal by position, a load error and a
 * non-null LifecycleOwner.
 */
package com.bribemex.kisslive.presenter.view;

import androidx.lifecycle.LifecycleOwner;

import com.bribemex.kisslive.net.bean.resp.RespBlackList;

import org.jetbrains.annotations.NotNull;

public interface ViewBlackList {
    void bindData(@NotNull RespBlackList data, boolean isLoadMore);

    void removeSuccess(int position);

    void loadError();

    /**
     * Returns a LifecycleOwner, unlike BaseView, which returns a Lifecycle.
     */
    @NotNull
    LifecycleOwner lifecycle();
}
