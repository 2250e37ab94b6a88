/*
 * Loads the SVIP level list from SVipApi and hands it to a ViewSVIP, which may be null or may be
 * swapped through setView at any time. Each loadData call subscribes once. Every callback reads
 * the view afresh through getView, so a view cleared before the reply arrives is skipped rather
 * than touched. Errors hide loading and show a toast: the server text for API errors and the
 * net_error string for network errors.
 */
package com.bribemex.kisslive.presenter;

import com.bribemex.kisslive.R;
import com.bribemex.kisslive.net.apis.SVipApi;
import com.bribemex.kisslive.net.bean.resp.RespSVipList;
import com.bribemex.kisslive.net.bean.resp.SvipInfo;
import com.bribemex.kisslive.net.okhttp.def.DefaultSubscriber;
import com.bribemex.kisslive.presenter.view.ViewSVIP;
import com.bribemex.kisslive.util.TopLevelKt;

import javax.inject.Inject;

import org.jetbrains.annotations.Nullable;

public final class PresenterSVIP {

    @Nullable
    private ViewSVIP view;

    @Inject
    public PresenterSVIP(@Nullable ViewSVIP view) {
        this.view = view;
    }

    @Nullable
    public final ViewSVIP getView() {
        return this.view;
    }

    public final void loadData() {
        SVipApi.INSTANCE
                .querySVipList()
                .subscribe(new DefaultSubscriber<RespSVipList>() {
                    @Override
                    public void onApiError(int code, @Nullable String erroStr, @Nullable Object content) {
                        ViewSVIP view = getView();
                        if (view != null) view.hideLoading();
                        TopLevelKt.toast(erroStr);
                    }

                    @Override
                    public void onNetError(@Nullable String erroStr) {
                        ViewSVIP view = getView();
                        if (view != null) view.hideLoading();
                        TopLevelKt.toast(R.string.net_error);
                    }

                    @Override
                    public void onSuccess(@Nullable RespSVipList result) {
                        // Logic to link SVIP levels
                        if (result != null) {
                            SvipInfo lastInfo = null;
                            // Each entry gets the entry before it in list order. For levels [A, B,
                            // C] this sets A's link to null, B's to A and C's to B, so the
                            // server's ordering decides the chain.
                            for (SvipInfo it : result.getContent().getSvipInfoList()) {
                                it.setLastLevelInfo(lastInfo);
                                lastInfo = it;
                            }
                        }

                        // Loading is hidden before binding, and the view is read again between the
                        // two calls. A null result still reaches bindData, as null.
                        ViewSVIP view = getView();
                        if (view != null) view.hideLoading();
                        view = getView();
                        if (view != null) {
                            view.bindData(result == null ? null : result.getContent());
                        }
                    }
                });
    }

    public final void setView(@Nullable ViewSVIP view) {
        this.view = view;
    }
}
