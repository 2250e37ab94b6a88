/*
 * Loads a paged history list for one selectable type and passes each page to the view. rowStart is
 * the offset of the next page. It grows by the number of entries each successful load returns, and
 * refreshData sets it back to zero so the next result is bound as a first page. type starts as the
 * RECHARGE constant's value, and setType changes what later loads request. Requests are bound to
 * the view's lifecycle owner through AutoDispose, and nothing is requested when the view or its
 * owner is null.
 */
package com.bribemex.kisslive.presenter;

import androidx.lifecycle.LifecycleOwner;

import com.bribemex.kisslive.net.apis.UserApi;
import com.bribemex.kisslive.net.bean.resp.RespRechargeDiamondHistory;
import com.bribemex.kisslive.net.okhttp.def.DefaultSubscriber;
import com.bribemex.kisslive.presenter.view.ViewGoldDetail;
import com.bribemex.kisslive.util.Constants;
import com.bribemex.kisslive.util.TopLevelKt;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import java.util.List;

import javax.inject.Inject;

import kotlin.collections.CollectionsKt;

import org.jetbrains.annotations.Nullable;

public final class PresenterGoldDetail {
    private int type;
    @Nullable
    private final ViewGoldDetail view;

    /**
     * Page size sent with every request; it is set to 20 in the constructor and never changed.
     */
    private final int rows;
    /**
     * Example: loads returning 20 and then 7 entries leave this at 27, while a null response or
     * null list adds nothing.
     */
    private int rowStart;


    @Inject
    public PresenterGoldDetail(@Nullable ViewGoldDetail view) {
        this.view = view;
        rows = 20;
        type = Constants.GoldDetailType.RECHARGE.getValue();
    }

    public final void loadData() {
        ViewGoldDetail view = getView();
        if (view != null) {
            LifecycleOwner it = view.lifeCycle();
            if (it != null){
                UserApi.getGoldDetail(type, rowStart,rows).as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(it))).subscribe(new DefaultSubscriber<RespRechargeDiamondHistory>() {
                    @Override
                    public void onSuccess(@Nullable RespRechargeDiamondHistory respRechargeDiamondHistory) {
                        try {
                            List<RespRechargeDiamondHistory.RechargeHistoryEntity> historyList;
                            if (respRechargeDiamondHistory != null && respRechargeDiamondHistory.rechargeList != null){
                                historyList = respRechargeDiamondHistory.rechargeList;
                            }else {
                                historyList = CollectionsKt.emptyList();
                            }
                            // The first-page flag is true only while the offset is still 0, and it
                            // is read before the offset advances on the next line.
                            getView().bindData(historyList,rowStart == 0);
                            // Advances by the count actually returned, not by rows, so a short
                            // page of 7 entries moves the offset by 7.
                            rowStart += respRechargeDiamondHistory != null && respRechargeDiamondHistory.rechargeList != null ? respRechargeDiamondHistory.rechargeList.size() : 0;
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onApiError(int code, @Nullable String message, @Nullable Object data) {
                        try {
                            TopLevelKt.toast(message);
                            getView().bindError();
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onNetError(@Nullable String message) {
                        try {
                            // The offset is left unchanged on failure, so the next loadData asks
                            // for the same page again.
                            getView().bindError();
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                });
            }

        }
    }

    public final void refreshData() {
        rowStart = 0;
        loadData();
    }

    public final int getType() {
        return type;
    }

    @Nullable
    public final ViewGoldDetail getView() {
        return view;
    }

    /**
     * rowStart is not reset here; calling refreshData afterwards starts the new type from offset
     * 0.
     */
    public final void setType(int type) {
        this.type = type;
    }
}
