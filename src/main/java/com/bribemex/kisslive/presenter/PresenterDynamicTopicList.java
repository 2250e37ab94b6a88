/*
 * Loads the topic list for the dynamic feed and pushes it into an optional view. loadData shows a
 * loading state and subscribes to the DynamicApi topic-list request. It then hands the outcome to
 * a DefaultSubscriber whose three callbacks either bind the data or toast an error. Every outcome
 * hides the loading state when a view is present. The view is held only as a nullable reference,
 * and each callback reads it again at call time.
 */
package com.bribemex.kisslive.presenter;

import com.bribemex.kisslive.R;
import com.bribemex.kisslive.net.apis.DynamicApi;
import com.bribemex.kisslive.net.bean.resp.RespTopicList;
import com.bribemex.kisslive.net.okhttp.def.DefaultSubscriber;
import com.bribemex.kisslive.presenter.view.ViewDynamicTopicList;
import com.bribemex.kisslive.util.TopLevelKt;

import javax.inject.Inject;

import org.jetbrains.annotations.Nullable;

public final class PresenterDynamicTopicList {

    /**
     * May be null. Every access checks for null first, so a presenter without a view still runs
     * requests without failing.
     */
    @Nullable
    private ViewDynamicTopicList view;

    /**
     * Fires the request and returns at once. The result arrives later through the subscriber
     * below, so the view may have changed by then.
     */
    public final void loadData() {
        ViewDynamicTopicList view = this.view;
        if (view != null) {
            view.showLoading();
        }
        DynamicApi.INSTANCE.getTopicList().subscribe(new DefaultSubscriber<RespTopicList>() {
            @Override
            public void onSuccess(@Nullable RespTopicList result) {
                // A null result skips binding and goes to the network error path.
                if (result != null) {
                    ViewDynamicTopicList view = PresenterDynamicTopicList.this.view;
                    if (view != null) {
                        view.bindData(result);
                    }
                    // Read again after binding, so that hiding the loading state uses the current
                    // reference.
                    ViewDynamicTopicList innerView = PresenterDynamicTopicList.this.view;
                    if (innerView != null) {
                        innerView.hideLoading();
                        // Returning here keeps a successful bind from also running the error toast
                        // below.
                        return;
                    }
                }
                // an empty result or a detached view is reported as a network error
                onNetError(null);
            }

            @Override
            public void onNetError(@Nullable String errorMsg) {
                // Always shows the generic network error resource and ignores errorMsg, which can
                // be null when called from onSuccess.
                TopLevelKt.toastNow(R.string.net_error);
                ViewDynamicTopicList view = PresenterDynamicTopicList.this.view;
                if (view != null) {
                    view.hideLoading();
                }
            }

            @Override
            public void onApiError(int code, @Nullable String message, @Nullable Object data) {
                // Shows the server-supplied message. The code and data arguments are not used
                // here.
                TopLevelKt.toastNow(message);
                ViewDynamicTopicList view = PresenterDynamicTopicList.this.view;
                if (view != null) {
                    view.hideLoading();
                }
            }
        });
    }

    /**
     * Injectable constructor. It only stores the view and starts no request until loadData is
     * called.
     */
    @Inject
    public PresenterDynamicTopicList(@Nullable ViewDynamicTopicList view) {
        this.view = view;
    }


}
