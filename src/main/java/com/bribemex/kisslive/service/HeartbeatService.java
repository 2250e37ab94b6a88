/*
 * Singleton that reports to the server through AppApi.syncData: a timed report every five minutes,
 * plus one-off reports on entering and leaving a room. The timed loop runs on a main-looper
 * Handler. startHeartbeat posts the runnable at once, and each run re-posts itself, so the loop
 * goes on until stopHeartbeat removes the pending post. Each request is subscribed on a new-thread
 * scheduler, and its result is only logged, so a failure does not retry or stop the loop.
 */
package com.bribemex.kisslive.service;

import android.os.Handler;
import android.os.Looper;

import cn.dranovel.other.utils.OtherTools;
import cn.dranovel.simple_network_engine.other.DebugLog;

import com.bribemex.kisslive.net.apis.AppApi;
import com.bribemex.kisslive.net.okhttp.RxSchedulersHelper;
import com.bribemex.kisslive.net.okhttp.def.DefaultSubscriber;
import com.bribemex.kisslive.room.data.RoomDataCenter;

import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.NotNull;

public final class HeartbeatService {

    @NotNull
    public static final HeartbeatService INSTANCE = new HeartbeatService();

    private HeartbeatService() {
    }

    /**
     * The runnable and its re-posts run on the UI thread; the network call itself is moved off it
     * by subscribeOn.
     */
    @NotNull
    private static final Handler handler = new Handler(Looper.getMainLooper());

    // 5分钟间隔
    private static final long HEARTBEAT_INTERVAL = 5 * 60 * 1000;

    /**
     * Fires every HEARTBEAT_INTERVAL, which is 5 × 60 × 1000 = 300,000 ms. Calling startHeartbeat
     * twice without stopping posts a second copy, so two loops run; removeCallbacks drops every
     * pending copy of this one Runnable.
     */
    @NotNull
    private static final Runnable heartbeatRunnable = new Runnable() {
        @Override
        public void run() {

            // checkHeartbeat catches its own exceptions, so the re-post below still happens when a
            // report fails.
            HeartbeatService.INSTANCE.checkHeartbeat();

            // 继续发送下一次心跳
            handler.postDelayed(this, HEARTBEAT_INTERVAL);
        }
    };

    public final void startHeartbeat() {
        DebugLog.e("LQAtZLGGsKFXSS", "_");
        DebugLog.e("LQAtZLGGsKFXSS", "HeartbeatService : startHeartbeat -->");
        // post rather than postDelayed sends the first report immediately; the next one follows
        // 300,000 ms later.
        handler.post(heartbeatRunnable);
    }

    public final void stopHeartbeat() {
        handler.removeCallbacks(heartbeatRunnable);
    }

    private void checkHeartbeat() {
        try {
            DebugLog.e("LQAtZLGGsKFXSS", "_");
            DebugLog.e("LQAtZLGGsKFXSS", "HeartbeatService : 【定时】心跳上报 onBegin -->");

            // No room id is passed. The last two arguments (0, 3) set this timed report apart from
            // the enter (1, 1) and exit (1, 2) reports.
            AppApi.syncData("", 0, 3)
                    .subscribeOn(RxSchedulersHelper.schedulersNewThread())
                    .subscribe(new DefaultSubscriber<Object>() {

                        @Override
                        public void onApiError(int statusCode, @Nullable String statusDesc, @Nullable Object data) {
                            DebugLog.e("LQAtZLGGsKFXSS", "【定时】心跳上报 : onApiError （心跳上报失败） --> code = " + statusCode + ", message = " + statusDesc);
                        }

                        @Override
                        public void onNetError(@Nullable String errorMsg) {
                            DebugLog.e("LQAtZLGGsKFXSS", "【定时】心跳上报 : onNetError （心跳上报失败） --> message = " + errorMsg);
                        }

                        @SuppressWarnings("DataFlowIssue")
                        @Override
                        public void onSuccess(@Nullable Object data) {
                            DebugLog.e("LQAtZLGGsKFXSS", "【定时】心跳上报 : onSuccess （心跳上报成功） --> " + OtherTools.isMainThread());
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void enterRoomHeartbeat() {
        DebugLog.e("LQAtZLGGsKFXSS", "_");
        DebugLog.e("LQAtZLGGsKFXSS", "HeartbeatService : 【进房】心跳上报 : onBegin -->");

        // The room id is read from RoomDataCenter at call time, so this reports whatever room is
        // set at that moment. Unlike checkHeartbeat, there is no try/catch here, so a synchronous
        // exception reaches the caller.
        AppApi.syncData(RoomDataCenter.Companion.getInstance().getRoomId(), 1, 1)
                .subscribeOn(RxSchedulersHelper.schedulersNewThread())
                .subscribe(new DefaultSubscriber<Object>() {

                    @Override
                    public void onApiError(int statusCode, @Nullable String statusDesc, @Nullable Object data) {
                        DebugLog.e("LQAtZLGGsKFXSS", "【进房】心跳上报 : onApiError （心跳上报失败） --> code = " + statusCode + ", message = " + statusDesc);
                    }

                    @Override
                    public void onNetError(@Nullable String errorMsg) {
                        DebugLog.e("LQAtZLGGsKFXSS", "【进房】心跳上报 : onNetError （心跳上报失败） --> message = " + errorMsg);
                    }

                    @SuppressWarnings("DataFlowIssue")
                    @Override
                    public void onSuccess(@Nullable Object data) {
                        DebugLog.e("LQAtZLGGsKFXSS", "【进房】心跳上报 : onSuccess （心跳上报成功） --> " + OtherTools.isMainThread());
                    }
                });
    }

    public final void exitRoomHeartbeat() {
        DebugLog.e("LQAtZLGGsKFXSS", "_");
        DebugLog.e("LQAtZLGGsKFXSS", "HeartbeatService : 【退房】心跳上报 : onBegin -->");

        // The exit report passes an empty room id rather than the id of the room being left.
        AppApi.syncData("", 1, 2)
                .subscribeOn(RxSchedulersHelper.schedulersNewThread())
                .subscribe(new DefaultSubscriber<Object>() {

                    @Override
                    public void onApiError(int statusCode, @Nullable String statusDesc, @Nullable Object data) {
                        DebugLog.e("LQAtZLGGsKFXSS", "【退房】心跳上报 : onApiError （心跳上报失败） --> code = " + statusCode + ", message = " + statusDesc);
                    }

                    @Override
                    public void onNetError(@Nullable String errorMsg) {
                        DebugLog.e("LQAtZLGGsKFXSS", "【退房】心跳上报 : onNetError （心跳上报失败） --> message = " + errorMsg);
                    }

                    @SuppressWarnings("DataFlowIssue")
                    @Override
                    public void onSuccess(@Nullable Object data) {
                        DebugLog.e("LQAtZLGGsKFXSS", "【退房】心跳上报 : onSuccess （心跳上报成功） --> " + OtherTools.isMainThread());
                    }
                });
    }
}
