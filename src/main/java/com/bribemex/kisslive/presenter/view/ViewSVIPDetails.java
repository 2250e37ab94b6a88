/*
 * Screen contract for SVIP details: show or hide loading, bind a possibly null list, and update
 * one item's button by index with an int state.
 */
package com.bribemex.kisslive.presenter.view;

import com.bribemex.kisslive.net.bean.resp.RespSVipDetailsListContent;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public interface ViewSVIPDetails {

    void showLoading();

    void hideLoading();

    void bindData(@Nullable List<RespSVipDetailsListContent> data);

    void updateButtonState(int index, int state);

}
