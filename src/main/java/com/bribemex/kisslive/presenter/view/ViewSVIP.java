/*
 * Screen contract for the SVIP list: show or hide loading and bind list content that may be null.
 */
package com.bribemex.kisslive.presenter.view;

import com.bribemex.kisslive.net.bean.resp.RespSVipListContent;

import org.jetbrains.annotations.Nullable;

public interface ViewSVIP {

    void showLoading();

    void hideLoading();

    void bindData(@Nullable RespSVipListContent data);

}
