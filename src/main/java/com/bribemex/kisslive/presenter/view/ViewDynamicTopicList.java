/*
 * Callback contract for a topic list delivered whole, with no paging flag, plus loading state.
 */
package com.bribemex.kisslive.presenter.view;

import com.bribemex.kisslive.net.bean.resp.RespTopicList;

import org.jetbrains.annotations.NotNull;

public interface ViewDynamicTopicList {
    void bindData(@NotNull RespTopicList data);

    void showLoading();

    void hideLoading();

}
