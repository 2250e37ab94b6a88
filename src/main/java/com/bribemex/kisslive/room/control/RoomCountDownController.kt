/*
 * Drives one shared one-second tick for room listeners. createCountDown cancels any running job,
 * then starts a loop on the room context's lifecycleScope that calls countUpdate on every
 * registered listener on the main thread. pauseCountDown stops the loop but keeps listeners, while
 * releaseCountDown also drops them. Listeners sit in a copy-on-write list, so they can register or
 * unregister while a tick is being delivered.
 */
package com.bribemex.kisslive.room.control

import androidx.lifecycle.lifecycleScope
import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.util.coroutines.CoroutinesUtil.launchIO
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

/**
 * 直播间倒计时管理，统一管理倒计时共享
 *
 */
class RoomCountDownController {
    companion object {
        @get:JvmName("instance")
        val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { RoomCountDownController() }

        @JvmStatic
        fun getInstance() = instance
    }

    // 核心任务
    private var countDownJob: Job? = null

    // 观察者列表（线程安全）
    private val observers = CopyOnWriteArrayList<RoomCountDownListener>()

    /**
     * 设置倒计时事件回调
     */
    interface RoomCountDownListener {
        fun countUpdate()
    }

    /**
     * 创建倒计时
     */
    fun createCountDown() {
        pauseCountDown()
        // If the room controller has no context or no lifecycleScope, nothing is launched and
        // countDownJob stays null, so listeners get no ticks until createCountDown is called
        // again.
        countDownJob = RoomDataCenter.instance.controller.mContext?.get()?.lifecycleScope?.launchIO {
            // 每秒在主线程通知一次观察者
            while (true) {
                // The delay comes before the first notification, so the first countUpdate arrives
                // one second after creation, not at once.
                delay(1000L)
                withContext(Dispatchers.Main) {
                    observers.forEach {
                        it.countUpdate()
                    }
                }
            }
        }
    }

    /**
     * 停止倒计时
     */
    fun pauseCountDown() {
        // 取消协程
        countDownJob?.cancel()
        countDownJob = null
    }

    /**
     * 注册倒计时观察者
     */
    fun registerObserver(observe: RoomCountDownListener) {
        // Duplicates are skipped so a listener registered twice still gets one call per tick.
        if (!observers.contains(observe)) {
            observers.add(observe)
        }
    }

    /**
     * 取消倒计时，并移除观察者
     */
    fun releaseCountDown() {
        // 停止倒计时
        pauseCountDown()
        observers.clear()
    }

    /**
     * 移除指定观察者
     */
    fun unregisterObserver(observe: RoomCountDownListener) {
        observers.remove(observe)
    }
}
