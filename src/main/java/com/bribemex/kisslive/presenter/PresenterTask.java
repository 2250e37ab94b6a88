/*
 * Loads the task center list through UserApi.getTaskList and binds it to an optional, replaceable
 * view. Every failure path ends in bindData(null), so an attached view gets exactly one bindData
 * call per response, whatever the outcome.
 */
package com.bribemex.kisslive.presenter;

import com.bribemex.kisslive.R;
import com.bribemex.kisslive.net.apis.UserApi;
import com.bribemex.kisslive.net.bean.resp.RespTaskEntity;
import com.bribemex.kisslive.net.okhttp.def.DefaultSubscriber;
import com.bribemex.kisslive.presenter.view.ViewTaskCenter;
import com.bribemex.kisslive.util.TopLevelKt;

import javax.inject.Inject;

import org.jetbrains.annotations.Nullable;

public final class PresenterTask {
    @Inject
    public PresenterTask(@Nullable ViewTaskCenter view){
        this.view = view;
    }

    public final void loadData(){
        UserApi.getTaskList()
            .subscribe(new DefaultSubscriber<RespTaskEntity>() {
                @Override
                public void onSuccess(@Nullable RespTaskEntity t) {
                    ViewTaskCenter taskView;
                    // A missing entity or a detached view is handled like a network error
                    if(t!=null && (taskView = PresenterTask.this.getView()) != null){
                        taskView.bindData(t);
                    }else{
                        // Delegating here adds the net_error toast and, when a view is attached, a
                        // call to bindData(null); with no view, only the toast is shown.
                        this.onNetError(null);
                    }

                }

                // An API error binds null without showing a toast, unlike the network error path.
                @Override
                public void onApiError(int code, @Nullable String msg, @Nullable Object response) {
                    ViewTaskCenter taskView = view;
                    if (taskView != null) {
                        taskView.bindData(null);
                    }

                }
                @Override
                public void onNetError(@Nullable String msg) {
                    TopLevelKt.toastNow(R.string.net_error);
                    {
                        ViewTaskCenter taskView = view;
                        if (taskView != null) {
                            taskView.bindData(null);
                        }

                    }
                }
            });

    }

    /**
     * Callbacks fetch the view when the response arrives, so replacing or clearing it here
     * redirects or drops any pending result.
     */
    public final void setView(@Nullable ViewTaskCenter view) {
        this.view = view;
    }

    @Nullable
    public final ViewTaskCenter getView() {
        return this.view;
    }

    @Nullable
    private ViewTaskCenter view;

}
