/*
 * Fetches the home about data through AppApi and passes the whole response, not just its content,
 * to a nullable ViewHomeAbout. API and network errors are ignored, with no toast and no view call.
 * A success with a null body still calls bindData, with null. The view is set only by the
 * constructor.
 */
package com.bribemex.kisslive.presenter;

import com.bribemex.kisslive.net.apis.AppApi;
import com.bribemex.kisslive.net.bean.resp.RespHomeAbout;
import com.bribemex.kisslive.net.okhttp.def.DefaultSubscriber;
import com.bribemex.kisslive.presenter.view.ViewHomeAbout;

import javax.inject.Inject;

import org.jetbrains.annotations.Nullable;

public final class PresenterTabHomeAbout {

    @Nullable
    private ViewHomeAbout view;

    public final void loadData() {
        AppApi.getHomeAbout().subscribe(new DefaultSubscriber<RespHomeAbout>() {
            @Override
            public void onApiError(int code, @Nullable String erroStr, @Nullable Object content) {

            }

            @Override
            public void onNetError(@Nullable String erroStr) {

            }

            @Override
            public void onSuccess(@Nullable RespHomeAbout result) {
                ViewHomeAbout view = PresenterTabHomeAbout.this.view;
                if (view != null) {
                    view.bindData(result);
                }

            }
        });
    }

    @Inject
    public PresenterTabHomeAbout(@Nullable ViewHomeAbout view) {
        this.view = view;
    }
}
