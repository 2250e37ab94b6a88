/*
 * Fetches the privilege details of one SVIP level and toggles a single privilege, reporting both
 * to a nullable ViewSVIPDetails that setView may replace. Both requests go through SVipApi and
 * share the same error handling: hide loading if a view is present, then toast the server message
 * or the net_error string. Callbacks read the view through getView when they fire, so they act on
 * whatever view is set at that moment.
 */
package com.bribemex.kisslive.presenter;

import com.bribemex.kisslive.R;
import com.bribemex.kisslive.net.apis.SVipApi;
import com.bribemex.kisslive.net.bean.resp.BaseResponseEntity;
import com.bribemex.kisslive.net.bean.resp.RespSVipDetailsList;
import com.bribemex.kisslive.net.okhttp.def.DefaultSubscriber;
import com.bribemex.kisslive.presenter.view.ViewSVIPDetails;
import com.bribemex.kisslive.util.TopLevelKt;

import javax.inject.Inject;

import org.jetbrains.annotations.Nullable;

public final class PresenterSVIPDetails {

    @Nullable
    private ViewSVIPDetails view;

    /**
     * svipId is passed unchanged to querySVipDetailsList. On success, loading is hidden first, and
     * then the response content is bound, or null when the response itself is null.
     */
    public final void loadData(final int svipId) {
        SVipApi.INSTANCE
                .querySVipDetailsList(svipId)
                .subscribe(new DefaultSubscriber<RespSVipDetailsList>() {
                    @Override
                    public void onApiError(int code, @Nullable String erroStr, @Nullable Object content) {
                        ViewSVIPDetails view = getView();
                        if (view != null) view.hideLoading();
                        TopLevelKt.toast(erroStr);
                    }

                    @Override
                    public void onNetError(@Nullable String erroStr) {
                        ViewSVIPDetails view = getView();
                        if (view != null) view.hideLoading();
                        TopLevelKt.toast(R.string.net_error);
                    }

                    @Override
                    public void onSuccess(@Nullable RespSVipDetailsList list) {
                        ViewSVIPDetails view = getView();
                        if (view != null) view.hideLoading();
                        view = getView();
                        if (view != null) {
                            view.bindData(list == null ? null : list.getContent());
                        }
                    }
                });

    }

    @Inject
    public PresenterSVIPDetails(@Nullable ViewSVIPDetails view) {
        this.view = view;
    }

    @Nullable
    public final ViewSVIPDetails getView() {
        return this.view;
    }

    public final void setView(@Nullable ViewSVIPDetails view) {
        this.view = view;
    }

    /**
     * Sends the new status for one privilege. The view is told only after the server replies with
     * a non-null body.
     */
    public final void updateSvipPrivilege(final int privilegeId, final int status) {
        SVipApi.INSTANCE
                .updateSVipPrivilege(privilegeId, status)
                .subscribe(new DefaultSubscriber<BaseResponseEntity>() {
                    @Override
                    public void onApiError(int code, @Nullable String erroStr, @Nullable Object content) {
                        ViewSVIPDetails view = getView();
                        if (view != null) view.hideLoading();
                        TopLevelKt.toast(erroStr);
                    }

                    @Override
                    public void onNetError(@Nullable String erroStr) {
                        ViewSVIPDetails view = getView();
                        if (view != null) view.hideLoading();
                        TopLevelKt.toast(R.string.net_error);
                    }

                    @Override
                    public void onSuccess(@Nullable BaseResponseEntity result) {
                        if (result != null) {

                            ViewSVIPDetails view = getView();
                            if (view != null) {
                                // The button state comes from the privilegeId and status captured
                                // at call time, not from the response, so the view shows what was
                                // requested once the server accepts it. This success path does not
                                // call hideLoading.
                                view.updateButtonState(privilegeId, status);
                            }

                        }

                    }
                });
    }
}
