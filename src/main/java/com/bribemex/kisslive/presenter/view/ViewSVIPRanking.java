/*
 * Screen contract for SVIP ranking: show or hide loading and bind ranking content, which may be
 * null.
 */
package com.bribemex.kisslive.presenter.view;

import com.bribemex.kisslive.net.bean.resp.RespSVipRankingListContent;

import org.jetbrains.annotations.Nullable;

public interface ViewSVIPRanking {

    void showLoading();

    void hideLoading();

    void bindData(@Nullable RespSVipRankingListContent data);

}
