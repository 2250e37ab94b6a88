/*
 * Starts the heartbeat upload by handing SystemHeartService to JobScheduler. The lazily built
 * singleton needs get to be called before any use, because the instance getter builds the object
 * from contextInnner with a non-null assertion. startHeart schedules a job only when the service
 * is not already running, and it logs any exception from these steps instead of throwing it.
 */
package com.bribemex.kisslive.service

import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.Context

import cn.dranovel.simple_network_engine.other.DebugLog

import com.bribemex.kisslive.util.AppUtil

/**
 * @description: 心跳包上传服务
 */
class SystemHeartController private constructor(private val context: Context) {
    companion object {
        private var contextInnner: Context? = null
        /**
         * The instance is built on the first read only, so it keeps the context passed to the
         * first get call. Later calls overwrite contextInnner but still return the same instance.
         */
        private var instance: SystemHeartController? = null
            get() {
                if (null == field) {
                    field = SystemHeartController(contextInnner!!)
                }
                return field
            }

        fun get(context: Context): SystemHeartController {
            contextInnner = context
            return instance!!
        }
    }

    /**
     * 启动 SystemHeartService 系统心跳上报服务
     */
    fun startHeart(force: Boolean) {
        try {
            if (AppUtil.isServiceRunning(context, SystemHeartService::class.java.name)) {
                DebugLog.e(
                    "LQAZLGGKFXSS",
                    "SystemHeartController : ${SystemHeartService::class.java.simpleName} 服务已经启动了，直接返回 ！！！"
                )
            } else {
                DebugLog.e(
                    "LQAZLGGKFXSS",
                    "SystemHeartController : 开始启动 ${SystemHeartService::class.java.simpleName} -->"
                )

                /**这里数字随便设一个，不要有依赖*/
                val jobID = 1001
                //通过 JobService 启动 SystemHeartService
                val jobScheduler = context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler

                val componentName = ComponentName(context, SystemHeartService::class.java)
                val jobInfoBuilder = JobInfo.Builder(jobID, componentName)

                // The job may run on any connected network. Scheduling again with the same jobID
                // replaces a pending job with that ID instead of adding a second one.
                jobInfoBuilder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                //将 job 传给 JobScheduler
                jobScheduler.schedule(jobInfoBuilder.build())
            }
        } catch (e: Exception) {
            DebugLog.e("LQAZLGGKFXSS", "catch exception : ${e.message}")
        }
    }

}
