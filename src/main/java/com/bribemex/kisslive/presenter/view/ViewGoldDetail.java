/*
 * Callback contract for a paged history list with no loading callbacks, which exposes nullable
 * LifecycleOwner and BaseActivity handles.
 */
package com.bribemex.kisslive.presenter.view;

import androidx.lifecycle.LifecycleOwner;

import com.bribemex.kisslive.net.bean.resp.RespRechargeDiamondHistory;
import com.bribemex.kisslive.ui.activity.base.BaseActivity;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public interface ViewGoldDetail {
    /**
     * The wildcard list accepts any subtype of RechargeHistoryEntity, and the list itself may be
     * null.
     */
    void bindData(@Nullable List<? extends RespRechargeDiamondHistory.RechargeHistoryEntity> data, boolean isLoadMore);

    void bindError();

    @Nullable LifecycleOwner lifeCycle();

    @Nullable BaseActivity activity();
}
