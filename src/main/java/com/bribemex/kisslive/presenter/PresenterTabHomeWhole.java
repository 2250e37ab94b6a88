/*
 * Loads the data for the home "whole" tab through AppApi.getHomeWhole and passes the outcome to an
 * optional view. The view is fixed at construction and may be null, so every callback checks it
 * before use; with no view, only the error toasts still appear.
 */
package com.bribemex.kisslive.presenter;

import com.bribemex.kisslive.R;
import com.bribemex.kisslive.net.apis.AppApi;
import com.bribemex.kisslive.net.bean.resp.RespHomeWhole;
import com.bribemex.kisslive.net.okhttp.def.DefaultSubscriber;
import com.bribemex.kisslive.presenter.view.ViewHomeWhole;
import com.bribemex.kisslive.util.TopLevelKt;

import javax.inject.Inject;

import org.jetbrains.annotations.Nullable;

public final class PresenterTabHomeWhole {
     @Inject
     public PresenterTabHomeWhole(@Nullable ViewHomeWhole view){
          this.view = view;
     }

     /**
      * Each call starts a new request. Success passes the response, possibly null, to bindData,
      * and either kind of failure ends in loadError.
      */
     public final void loadData() {
          AppApi.getHomeWhole().subscribe(new DefaultSubscriber<RespHomeWhole>() {
               @Override
               public void onSuccess(@Nullable RespHomeWhole t) {
                    ViewHomeWhole view = PresenterTabHomeWhole.this.view;
                    if (view != null) {
                         view.bindData(t);
                    }

               }

               // An API error shows the server's message text; the network error path below shows
               // the fixed net_error string and ignores its message.
               @Override
               public void onApiError(int code, @Nullable String msg, @Nullable Object response) {
                    TopLevelKt.toastNow(msg);
                    ViewHomeWhole wholeView = PresenterTabHomeWhole.this.view;
                    if (wholeView != null) {
                         wholeView.loadError();
                    }

               }

               @Override
               public void onNetError(@Nullable String msg) {
                    TopLevelKt.toastNow(R.string.net_error);
                    ViewHomeWhole wholeView = PresenterTabHomeWhole.this.view;
                    if (wholeView != null) {
                         wholeView.loadError();
                    }

               }
          });
     }

     @Nullable
     private ViewHomeWhole view;
}
