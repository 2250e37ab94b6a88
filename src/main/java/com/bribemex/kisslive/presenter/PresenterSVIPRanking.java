/*
 * Requests the SVIP ranking list from SVipApi and passes it to a nullable ViewSVIPRanking. Each
 * loadData call starts its own request. Replies go to whatever view getView returns when they
 * arrive, so after setView(null) a late reply does nothing beyond the error toast.
 */
package com.bribemex.kisslive.presenter;

import com.bribemex.kisslive.R;
import com.bribemex.kisslive.net.apis.SVipApi;
import com.bribemex.kisslive.net.bean.resp.RespSVipRankingList;
import com.bribemex.kisslive.net.okhttp.def.DefaultSubscriber;
import com.bribemex.kisslive.presenter.view.ViewSVIPRanking;
import com.bribemex.kisslive.util.TopLevelKt;

import javax.inject.Inject;

import org.jetbrains.annotations.Nullable;

public final class PresenterSVIPRanking {

    @Nullable
    private ViewSVIPRanking view;

    /**
     * On success, loading is hidden before bindData, and the view is read again between the two
     * calls; a null response binds null. API errors toast the server message, and network errors
     * toast the net_error string.
     */
    public final void loadData() {
        SVipApi.INSTANCE
                .querySVipRankingList()
                .subscribe(new DefaultSubscriber<RespSVipRankingList>() {
                    @Override
                    public void onApiError(int code, @Nullable String erroStr, @Nullable Object content) {
                        ViewSVIPRanking view = getView();
                        if (view != null) view.hideLoading();
                        // The toast shows even when no view is set, since it does not depend on
                        // the view.
                        TopLevelKt.toast(erroStr);
                    }

                    @Override
                    public void onNetError(@Nullable String erroStr) {
                        ViewSVIPRanking view = getView();
                        if (view != null) view.hideLoading();
                        TopLevelKt.toast(R.string.net_error);
                    }

                    @Override
                    public void onSuccess(@Nullable RespSVipRankingList result) {
                        ViewSVIPRanking view = getView();
                        if (view != null) view.hideLoading();
                        view = getView();
                        if (view != null) {
                            view.bindData(result == null ? null : result.getContent());
                        }
                    }
                });
    }

    @Inject
    public PresenterSVIPRanking(@Nullable ViewSVIPRanking view) {
        this.view = view;
    }

    @Nullable
    public final ViewSVIPRanking getView() {
        return this.view;
    }

    public final void setView(@Nullable ViewSVIPRanking view) {
        this.view = view;
    }
}
