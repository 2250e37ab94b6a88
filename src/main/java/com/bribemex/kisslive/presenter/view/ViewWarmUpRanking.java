/*
 * Warm-up ranking contract: show or hide loading, report an error, and bind nullable ranking data
 * with a weekly or total flag.
 */
package com.bribemex.kisslive.presenter.view;

import com.bribemex.kisslive.net.bean.resp.WarmUpRankingTotalInfoEntity;

import org.jetbrains.annotations.Nullable;

public interface ViewWarmUpRanking {

    void showLoading();

    void hideLoading();

    void bindData(@Nullable WarmUpRankingTotalInfoEntity data,boolean isWeekly);

    void getError();

}
