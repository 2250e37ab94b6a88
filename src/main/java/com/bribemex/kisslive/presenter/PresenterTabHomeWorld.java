/*
 * Drives the home world tab with three independent requests: the main tab data, game data and a
 * warm-up list, each delivered to the view the presenter holds when the response arrives.
 * Callbacks read the view through getView at that moment, so a view replaced or cleared with
 * setView in the meantime decides who receives the result. The isInit flag records that the main
 * load has been started, and callers can read it or reset it with setInit.
 */
package com.bribemex.kisslive.presenter;

import com.bribemex.kisslive.R;
import com.bribemex.kisslive.net.apis.AppApi;
import com.bribemex.kisslive.net.apis.WarmUpActivityApi;
import com.bribemex.kisslive.net.bean.resp.RespHomeWorld;
import com.bribemex.kisslive.net.bean.resp.RespHomeWorldGame;
import com.bribemex.kisslive.net.bean.resp.RespWarmUpList;
import com.bribemex.kisslive.net.okhttp.def.DefaultSubscriber;
import com.bribemex.kisslive.presenter.view.ViewHomeWorld;
import com.bribemex.kisslive.util.TopLevelKt;

import io.reactivex.Observable;

import javax.inject.Inject;

import org.jetbrains.annotations.Nullable;

public final class PresenterTabHomeWorld {
     /**
      * Main tab load: success binds the response, possibly null, and both failure kinds show a
      * toast and then call loadError.
      */
     public final void loadData(){
          AppApi.getHomeWorld()
               .subscribe(new DefaultSubscriber<RespHomeWorld>() {
                    @Override
                    public void onSuccess(@Nullable RespHomeWorld t) {
                         ViewHomeWorld view = PresenterTabHomeWorld.this.getView();
                         if (view != null) {
                              view.bindData(t);
                         }

                    }

                    @Override
                    public void onApiError(int code, @Nullable String msg, @Nullable Object response) {
                         TopLevelKt.toastNow(msg);
                         ViewHomeWorld view = PresenterTabHomeWorld.this.getView();
                         if (view != null) {
                              view.loadError();
                         }

                    }

                    @Override
                    public void onNetError(@Nullable String msg) {
                         TopLevelKt.toastNow(R.string.net_error);
                         ViewHomeWorld view = PresenterTabHomeWorld.this.getView();
                         if (view != null) {
                              view.loadError();
                         }

                    }
               });
          // Set right after subscribing and regardless of the outcome, so the flag stays true even
          // when this load fails.
          isInit = true;
     }


     /**
      * Game data load reports both failure kinds only through loadGameError and, unlike loadData,
      * shows no toast.
      */
     public final void loadGameData(){
          AppApi.getHomeWorldGame().subscribe(new DefaultSubscriber<RespHomeWorldGame>() {
               @Override
               public void onSuccess(@Nullable RespHomeWorldGame t) {
                    ViewHomeWorld view = PresenterTabHomeWorld.this.getView();
                    if (view != null) {
                         view.bindGameData(t);
                    }

               }

               @Override
               public void onApiError(int code, @Nullable String msg, @Nullable Object response) {
                    ViewHomeWorld view = PresenterTabHomeWorld.this.getView();
                    if (view != null) {
                         view.loadGameError();
                    }

               }

               @Override
               public void onNetError(@Nullable String msg) {
                    ViewHomeWorld view = PresenterTabHomeWorld.this.getView();
                    if (view != null) {
                         view.loadGameError();
                    }

               }
          });

     }

     /**
      * Warm-up list load. The observable from WarmUpActivityApi may be null, and then nothing is
      * requested. Both error callbacks are empty, so a failed warm-up request leaves the view
      * untouched and shows no message.
      */
     public final void loadWarmUpData(){
          Observable<RespWarmUpList> warmUpList = WarmUpActivityApi.INSTANCE.getHomeWorldWarmUpList();
          if (warmUpList != null) {
               warmUpList.subscribe(new DefaultSubscriber<RespWarmUpList>() {
                    @Override
                    public void onSuccess(@Nullable RespWarmUpList t) {
                         ViewHomeWorld view = PresenterTabHomeWorld.this.getView();
                         if (view != null) {
                              view.bindWarmUp(t);
                         }
                    }

                    @Override
                    public void onApiError(int code, @Nullable String msg, @Nullable Object response) {
                    }

                    @Override
                    public void onNetError(@Nullable String msg) {
                    }
               });
          }
     }



     /**
      * Receives every callback in this class; it is nullable and can be replaced at any time
      * through setView.
      */
     private @Nullable ViewHomeWorld view;
     private boolean isInit;

     @Nullable
     public final ViewHomeWorld getView() {
          return view;
     }

     @Inject public PresenterTabHomeWorld(@Nullable ViewHomeWorld view){
          this.view = view;
     }

     public final boolean isInit() {
          return isInit;
     }

     /**
      * Lets callers clear or set the flag that loadData sets after subscribing.
      */
     public final void setInit(boolean isInit) {
          this.isInit = isInit;
     }

     public final void setView(@Nullable ViewHomeWorld view) {
          this.view= view;
     }

}
