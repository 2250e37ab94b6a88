/*
 * Fetches the current user's web token and hands its tk field to the attached view, showing a
 * loading state while the request runs. attachToView must come before getWebToken, because the
 * view is used before the request starts. Both error paths hide the loading state and show a
 * toast: API errors show the server's message, and network errors show a fixed net_error string.
 */
package com.bribemex.kisslive.presenter;

import com.bribemex.kisslive.R;
import com.bribemex.kisslive.net.apis.UserApi;
import com.bribemex.kisslive.net.bean.resp.RespWebToken;
import com.bribemex.kisslive.net.okhttp.RxSchedulersHelper;
import com.bribemex.kisslive.net.okhttp.base.BaseSubscriber;
import com.bribemex.kisslive.ui.view.ViewJs;
import com.bribemex.kisslive.util.TopLevelKt;

public class PresenterJs {
    private ViewJs mRootView;

    public void attachToView(ViewJs view) {
        this.mRootView = view;
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void loadData() {
    }

    public void getWebToken() {
        mRootView.showLoading();
        UserApi.getCurrentUserWebToken()
                .compose(RxSchedulersHelper.threadOnIOMain())
                .subscribe(new BaseSubscriber<RespWebToken>() {
                    @Override
                    public void onNext(RespWebToken respWebToken) {
                        // The view field is read again at completion, so a view attached while the
                        // request was running receives the token.
                        if (mRootView != null){
                            mRootView.hideLoading();
                            mRootView.updateWebToken(respWebToken.tk);
                        }
                    }

                    @Override
                    public void onApiError(int code, String message, Object data) {
                        mRootView.hideLoading();
                        TopLevelKt.toast(message);
                    }

                    @Override
                    public void onNetError(String message) {
                        mRootView.hideLoading();
                        TopLevelKt.toast(R.string.net_error);
                    }
                });
    }
}
