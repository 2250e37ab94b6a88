/*
 * Nearby tab contract: the Context may be null, and it shows or hides loading. It binds users with
 * a refresh flag, reports errors, ends refresh and load-more, and receives the filter options.
 */
package com.bribemex.kisslive.presenter.view;

import android.content.Context;

import com.bribemex.kisslive.net.bean.resp.RespNearbyUser;
import com.bribemex.kisslive.net.bean.resp.RespNearbyUserFilter;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ViewTabNearby {

    @Nullable
    Context context();

    void showLoading();

    void hideLoading();

    void bindData(@NotNull RespNearbyUser bean, boolean refresh);

    void loadError();

    void finishRefresh();

    void finishLoadMore();

    void getFilterSuccess(@NotNull RespNearbyUserFilter data);

}
