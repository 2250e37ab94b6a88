package com.bribemex.kisslive.presenter.view;

import com.bribemex.kisslive.net.bean.resp.RespLudoRanking;

import org.jetbrains.annotations.NotNull;

/**
 * Loading and lifecycle methods come from BaseView, not from this interface.
 */
public interface ViewLudoRanking extends BaseView{
    void bindData(@NotNull RespLudoRanking data, boolean isLoadMore);

    void loadError();
}
