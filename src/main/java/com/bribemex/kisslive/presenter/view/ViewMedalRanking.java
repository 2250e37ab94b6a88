/*
 * Paged ranking view that adds page binding and an error signal to BaseView's loading and
 * Lifecycle.
 */
package com.bribemex.kisslive.presenter.view;

import com.bribemex.kisslive.net.bean.resp.RespMedalRanking;

import org.jetbrains.annotations.NotNull;

public interface ViewMedalRanking extends BaseView{
    void bindData(@NotNull RespMedalRanking data, boolean isLoadMore);

    void loadError();
}
