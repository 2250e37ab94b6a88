/*
 * Runs the heartbeat as a started foreground service instead of a scheduled job. onCreate puts the
 * service in the foreground on Android O and later. onStartCommand starts an RxJava timer that
 * calls AppApi.syncData on each tick while a network is available, and onDestroy disposes that
 * timer. heartDisposable is the shared state between these methods: it is set when the timer
 * subscribes and is cleared on restart or destroy.
 */
package com.bribemex.kisslive.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.os.Build
import android.os.IBinder

import com.bribemex.kisslive.R
import com.bribemex.kisslive.app.AppApplication
import com.bribemex.kisslive.app.CommonInfoProvider
import com.bribemex.kisslive.net.apis.AppApi
import com.bribemex.kisslive.net.bean.resp.BaseResponseEntity
import com.bribemex.kisslive.net.okhttp.RxSchedulersHelper
import com.bribemex.kisslive.net.okhttp.def.DefaultSubscriber
import com.bribemex.kisslive.util.NetworkUtils

import io.reactivex.Observable
import io.reactivex.disposables.Disposable

import java.util.concurrent.TimeUnit

/**
 * 普通通知，作为前台服务支持一个系统心跳
 */
class SystemHeartNormalService : Service() {

    private var heartDisposable: Disposable? = null

    /**
     * Below Android O no channel is made and startForeground is not called, so on those versions
     * the service runs as an ordinary background service.
     */
    private fun initNation() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val mNotificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            val id = "CHANNEL_SYSTEM_HEART"
            val name = getString(R.string.ume_app_name)
            val importance = NotificationManager.IMPORTANCE_LOW //设置级别

            val mChannel = NotificationChannel(id, name, importance)
            mNotificationManager.createNotificationChannel(mChannel)

            val notification = Notification.Builder(applicationContext, id).build()
            // An otherwise empty notification on the low-importance channel keeps the service in
            // the foreground under notification ID 12.
            startForeground(12, notification)
        }
    }

    override fun onCreate() {
        super.onCreate()
        initNation()
    }

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onDestroy() {
        heartDisposable?.dispose()
        heartDisposable = null
        super.onDestroy()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A null intent skips the heartbeat. Each start with an intent replaces the previous
        // timer.
        intent?.let {
            heartDisposable?.dispose()
            // interval with a single period waits one full CLIENT_HEART_TIME before the first
            // tick. If that value were 30, syncs would run at 30, 60 and 90 seconds.
            Observable.interval(CommonInfoProvider.CLIENT_HEART_TIME.toLong(), TimeUnit.SECONDS)
                .subscribeOn(RxSchedulersHelper.schedulersNewThread())
                .flatMap {
                    if (NetworkUtils.isNetworkAvailable(AppApplication.mContext)) {
                        // A failed sync becomes an empty stream, so the error never reaches the
                        // outer timer and ticks keep coming. flatMap does not wait for the inner
                        // call, so a slow sync can overlap the next tick.
                        AppApi.syncData("", 0, 3).onErrorResumeNext(Observable.empty())
                    } else {
                        Observable.just(BaseResponseEntity())
                    }
                }.doOnSubscribe { heartDisposable = it }.subscribe(
                    object : DefaultSubscriber<Any?>() {
                        override fun onSuccess(data: Any?) {

                        }

                        override fun onApiError(code: Int, message: String?, data: Any?) {

                        }

                        override fun onNetError(message: String?) {

                        }
                    })
        }
        // For current target SDKs the Service default returns START_STICKY, so after the process
        // is killed the system may restart the service with a null intent.
        return super.onStartCommand(intent, flags, startId)
    }

}
