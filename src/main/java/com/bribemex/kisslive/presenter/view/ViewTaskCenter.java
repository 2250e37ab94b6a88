/*
 * Task center contract: show or hide loading and bind a task response that may be null.
 */
package com.bribemex.kisslive.presenter.view;

import com.bribemex.kisslive.net.bean.resp.RespTaskEntity;

import org.jetbrains.annotations.Nullable;

public interface ViewTaskCenter {

    void showLoading();

    void hideLoading();

    void bindData(@Nullable RespTaskEntity response);

}
