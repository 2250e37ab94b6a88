/*
 * Loads wallet history one page at a time and hands each page to an optional view. Two mode flags
 * choose the endpoint: recharge plus gold selects gold recharge history, recharge alone selects
 * diamond recharge history, and otherwise diamond income history is used, whatever isGold says.
 * rowStart is the offset of the next page and rows is its size, which starts at 20. Each
 * successful response advances rowStart by the number of items received, and refresh resets it to
 * 0 before loading. Each request is tied to the view's lifecycle through AutoDispose, and a
 * loading state is shown that every outcome hides again.
 */
package com.bribemex.kisslive.presenter;

import androidx.lifecycle.LifecycleOwner;

import com.bribemex.kisslive.R;
import com.bribemex.kisslive.net.apis.UserApi;
import com.bribemex.kisslive.net.bean.resp.RespIncomeHistory;
import com.bribemex.kisslive.net.bean.resp.RespRechargeDiamondHistory;
import com.bribemex.kisslive.net.okhttp.def.DefaultSubscriber;
import com.bribemex.kisslive.presenter.view.ViewWalletDetail;
import com.bribemex.kisslive.util.TopLevelKt;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.ObservableSubscribeProxy;

import io.reactivex.Observable;

import java.util.ArrayList;

import javax.inject.Inject;

import org.jetbrains.annotations.Nullable;

public final class PresenterWalletDetail {
    /**
     * The mode flags are read at the start of each loadData. Changing them does not reset
     * rowStart, so switching mode without refresh requests the new history starting at the old
     * offset.
     */
    private boolean isRecharge;
    private boolean isGold;
    /**
     * Offset of the next row to fetch, counted in items received rather than in pages.
     */
    private int rowStart;
    /**
     * Fixed at construction and possibly null; every callback re-reads it through getView before
     * use.
     */
    private final @Nullable ViewWalletDetail view;
    private int rows;
    public final void loadData(){
        ViewWalletDetail w = view;
        if(w != null){
            // Shown before the request is built. Each callback below calls hideLoading, so an
            // error does not leave the loading state on.
            w.showLoading();
        }

        boolean recharge = isRecharge;
        if(recharge){
            if(!isGold){
                Observable ob = UserApi.getRechargeDiamondHistory(rowStart, rows);
                ViewWalletDetail viewRef = view;
                LifecycleOwner noLifecycle = null;
                // The subscription is scoped to the view's lifecycle through AutoDispose, so it is
                // disposed when that lifecycle ends instead of outliving the screen.
                ObservableSubscribeProxy opro = (ObservableSubscribeProxy) ob.as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(viewRef != null ? viewRef.lifeCycle() : noLifecycle)));
                DefaultSubscriber<RespRechargeDiamondHistory> ob1 = new DefaultSubscriber<RespRechargeDiamondHistory>() {
                    @Override
                    public void onSuccess(@Nullable RespRechargeDiamondHistory t) {
                        ViewWalletDetail view = PresenterWalletDetail.this.getView();
                        if (view != null) {
                            // The second argument is true only for the first page: with rows at
                            // 20, loads at offsets 0, 20 and 40 pass true, false and false.
                            // bindData must run before rowStart is advanced below, or the first
                            // page would be reported as a later one.
                            view.bindData(t, rowStart == 0);
                        }

                        // advance the paging offset by the number of rows received
                        PresenterWalletDetail detail = PresenterWalletDetail.this;
                        int start = detail.rowStart;
                        int received;
                        if (t != null) {
                            ArrayList list = t.rechargeList;
                            if (list != null) {
                                received = list.size();
                            } else {
                                received = 0;
                            }
                        } else {
                            received = 0;
                        }

                        // Example: rowStart 20 plus a page of 7 items gives 27, so the next
                        // request starts right after the last row received. A null response or a
                        // null list adds 0, so the same offset is requested again.
                        detail.rowStart = start + received;
                        ViewWalletDetail loadingView = PresenterWalletDetail.this.getView();
                        if (loadingView != null) {
                            loadingView.hideLoading();
                        }
                    }

                    @Override
                    public void onApiError(int code, @Nullable String msg, @Nullable Object response) {
                        // Errors leave rowStart unchanged, so the next loadData retries the same
                        // page. An API error shows the server's message, and the network path
                        // below shows net_error instead.
                        TopLevelKt.toast(msg);
                        ViewWalletDetail loadingView = PresenterWalletDetail.this.getView();
                        if (loadingView != null) {
                            loadingView.hideLoading();
                        }

                    }

                    @Override
                    public void onNetError(@Nullable String msg) {
                        TopLevelKt.toast(R.string.net_error);
                        ViewWalletDetail loadingView = PresenterWalletDetail.this.getView();
                        if (loadingView != null) {
                            loadingView.hideLoading();
                        }

                    }
                };
                opro.subscribe(ob1);
            }else{
               // Gold recharge history is parsed into the same response type as diamond recharge
               // history, and it is bound and paged by its rechargeList in the same way.
               Observable ob = UserApi.getRechargeGoldHistory(rowStart, rows);
               ViewWalletDetail viewRef = view;
               LifecycleOwner noLifecycle = null;
               ObservableSubscribeProxy proxy = (ObservableSubscribeProxy) ob.as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(viewRef!= null ? viewRef.lifeCycle() : noLifecycle)));
               DefaultSubscriber<RespRechargeDiamondHistory> obs0 = new DefaultSubscriber<RespRechargeDiamondHistory>() {
                    @Override
                    public void onSuccess(@Nullable RespRechargeDiamondHistory t) {
                         ViewWalletDetail w = PresenterWalletDetail.this.getView();
                         if (w != null) {
                              w.bindData(t, rowStart ==  0);
                         }

                         PresenterWalletDetail detail = PresenterWalletDetail.this;
                         int start = detail.rowStart;
                         int received;
                         if(t !=null){
                              ArrayList list = t.rechargeList;
                              if(list != null){
                                   received = list.size();
                              }else{
                                   received = 0;
                              }
                         }else{
                              received = 0;
                         }


                         detail.rowStart = start + received;
                         ViewWalletDetail loadingView = PresenterWalletDetail.this.getView();
                         if (loadingView != null) {
                              loadingView.hideLoading();
                         }

                    }

                    @Override
                    public void onApiError(int code, @Nullable String msg, @Nullable Object response) {
                         TopLevelKt.toast(msg);
                         ViewWalletDetail loadingView = PresenterWalletDetail.this.getView();
                         if (loadingView != null) {
                              loadingView.hideLoading();
                         }

                    }

                    @Override
                    public void onNetError(@Nullable String msg) {
                         TopLevelKt.toast(R.string.net_error);
                         ViewWalletDetail loadingView = PresenterWalletDetail.this.getView();
                         if (loadingView != null) {
                              loadingView.hideLoading();
                         }

                    }
               };

               proxy.subscribe(obs0);
          }

     }else{
            // Income history pages by incomeList instead of rechargeList; binding, paging and
            // error handling otherwise match the recharge branches.
            Observable ob = UserApi.getIncomeDiamondHistory(rowStart, rows);
            ViewWalletDetail viewRef = view;
            LifecycleOwner  noLifecycle = null;
            ObservableSubscribeProxy proxy = (ObservableSubscribeProxy) ob.as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(viewRef != null ? viewRef.lifeCycle() : noLifecycle)));
            DefaultSubscriber<RespIncomeHistory> obs0 = new DefaultSubscriber<RespIncomeHistory>() {
                 @Override
                 public void onSuccess(@Nullable RespIncomeHistory t) {
                      ViewWalletDetail view = PresenterWalletDetail.this.getView();
                      if (view != null) {
                           view.bindData(t, rowStart == 0);
                      }

                      PresenterWalletDetail detail = PresenterWalletDetail.this;
                      int start = detail.rowStart;
                      int received;
                      if (t != null) {
                           ArrayList list = t.incomeList;
                           if (list != null) {
                                received = list.size();
                           } else {
                                received = 0;
                           }
                      } else {
                           received = 0;
                      }

                      detail.rowStart = start + received;
                      ViewWalletDetail loadingView = PresenterWalletDetail.this.getView();
                      if (loadingView != null) {
                           loadingView.hideLoading();
                      }

                 }

                 @Override
                 public void onApiError(int code, @Nullable String msg, @Nullable Object response) {
                      TopLevelKt.toast(msg);
                      ViewWalletDetail loadingView = PresenterWalletDetail.this.getView();
                      if (loadingView != null) {
                           loadingView.hideLoading();
                      }

                 }

                 @Override
                 public void onNetError(@Nullable String msg) {
                      TopLevelKt.toast(R.string.net_error);
                      ViewWalletDetail loadingView = PresenterWalletDetail.this.getView();
                      if (loadingView != null) {
                           loadingView.hideLoading();
                      }

                 }
           };

           proxy.subscribe(obs0);
    }

    }

    /**
     * Restarts paging, so the next page is bound as the first one because rowStart is 0.
     */
    public final void refresh() {
        rowStart = 0;
        loadData();
    }

    @Inject
    public PresenterWalletDetail(@Nullable ViewWalletDetail view){
        this.view = view;
        // Default page size. setRows changes it for later requests only, and because rowStart
        // counts items rather than pages, the offset stays correct when the size changes partway
        // through the list.
        rows = 20;
    }
    public final int getRows() {
        return rows;
    }

    public final void setRows(int rows) {
        this.rows = rows;
    }

    @Nullable
    public final ViewWalletDetail getView() {
        return view;
    }

    public final boolean isGold(){
        return isGold;
    }

    public final boolean isRecharge() {
        return isRecharge;
    }

    /**
     * Matters only in recharge mode; in income mode isGold is ignored.
     */
    public final void setGold(boolean isGold) {
        this.isGold = isGold;
    }

    public final void setRecharge(boolean isRecharge) {
        this.isRecharge = isRecharge;
    }
}
