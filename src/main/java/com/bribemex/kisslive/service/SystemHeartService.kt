/*
 * Runs the heartbeat as the JobScheduler job that SystemHeartController schedules. onStartJob
 * starts an RxJava timer that calls AppApi.syncData at once and then every CLIENT_HEART_TIME
 * seconds. It keeps the job open by returning true. The timer runs until onStopJob disposes the
 * stored heartDisposable. If there is no network when the job starts, the job is finished at once
 * instead.
 */
package com.bribemex.kisslive.service

import android.app.job.JobParameters
import android.app.job.JobService

import cn.dranovel.simple_network_engine.other.DebugLog

import com.bribemex.kisslive.app.AppApplication
import com.bribemex.kisslive.app.CommonInfoProvider
import com.bribemex.kisslive.net.apis.AppApi
import com.bribemex.kisslive.net.bean.resp.BaseResponseEntity
import com.bribemex.kisslive.net.okhttp.RxSchedulersHelper
import com.bribemex.kisslive.net.okhttp.def.DefaultWithoutRepeatDispose
import com.bribemex.kisslive.util.NetworkUtils

import io.reactivex.Observable
import io.reactivex.disposables.Disposable

import java.util.concurrent.TimeUnit

/**
 * 通过 JobService 开启 SystemHeartService 去上传系统心跳包到服务器
 */
class SystemHeartService : JobService() {

    private var heartDisposable: Disposable? = null

    private fun startHeartPackage(jobParameters: JobParameters?) {
            if (NetworkUtils.isNetworkAvailable(AppApplication.mContext)) {
                // An initial delay of 0 makes the first sync fire on subscription. The foreground
                // service, by contrast, waits one period first.
                Observable.interval(0, CommonInfoProvider.CLIENT_HEART_TIME.toLong(), TimeUnit.SECONDS)
                    .subscribeOn(RxSchedulersHelper.schedulersNewThread())
                    .flatMap {
                        // The network is checked again on each tick because it may drop after the
                        // job started. With no network a blank BaseResponseEntity is emitted
                        // instead, and a failed sync is swallowed into an empty stream so the
                        // timer survives.
                        if (NetworkUtils.isNetworkAvailable(AppApplication.mContext)) {
                            AppApi.syncData("", 0, 3).onErrorResumeNext(Observable.empty())
                        } else {
                            Observable.just(BaseResponseEntity())
                        }
                    }
                    .doOnSubscribe { heartDisposable = it }
                    .subscribe(
                        object : DefaultWithoutRepeatDispose<Any>("heart") {
                            override fun onSuccess(value: Any) {
                                DebugLog.e("LQAZLGGKFXSS", "SystemHeartService : onSuccess （心跳上报成功） -->")
                                DebugLog.e("LQAZLGGKFXSS", "value = $value")
                            }

                            override fun onApiError(code: Int, message: String, data: Any?) {
                                DebugLog.e("LQAZLGGKFXSS", "SystemHeartService : onApiError （心跳上报失败） -->")
                            }

                            override fun onNetError(message: String) {
                                DebugLog.e("LQAZLGGKFXSS", "SystemHeartService : onNetError （心跳上报失败） -->")
                            }

                            override fun onNext(t: Any) {
                                DebugLog.e("LQAZLGGKFXSS", "SystemHeartService : onNext -->")
                                super.onNext(t)
                            }
                        })
            } else {
                // Passing false to jobFinished means the system does not reschedule the job. A
                // start without network therefore ends the heartbeat until startHeart schedules it
                // again.
                finish(jobParameters)
            }

    }

    override fun onStartJob(jobParameters: JobParameters?): Boolean {
        DebugLog.e("LQAZLGGKFXSS", "SystemHeartService : onStartJob -->")
        startHeartPackage(jobParameters)
        // Returning true tells JobScheduler that work goes on on another thread, so the job stays
        // active until jobFinished or onStopJob.
        return true
    }

    override fun onStopJob(jobParameters: JobParameters?): Boolean {
        DebugLog.e("LQAZLGGKFXSS", "SystemHeartService : onStopJob -->")
        heartDisposable?.dispose()
        heartDisposable = null
        // Returning false asks the system not to reschedule the job after stopping it.
        return false
    }

    private fun finish(jobParameters: JobParameters?) {
        jobFinished(jobParameters, false)
    }
}
