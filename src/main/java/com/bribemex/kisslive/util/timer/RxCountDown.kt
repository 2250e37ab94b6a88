/*
 * Runs one countdown at a time as an Rx interval, delivering each number to countdownChange on the
 * main thread and calling countdownEnd after the last one; stopCountDown cancels it and allows a
 * new start.
 */
package com.bribemex.kisslive.util.timer

import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

abstract class RxCountDown {
    // 定义一个变量，来标识是否正在进行倒计时
    private var isStart = false
    private var mSubscribe: Disposable? = null

    /**
     * 开始倒计时
     * @param start     开始的初始值
     * @param count     发送的数字个数
     */
    fun startCountDown(start: Long, count: Long, initialDelay: Long, period: Long, unit: TimeUnit) {
        // 只有在未进行倒计时情况下，才可以进行倒计时，避免重复调用
        if (!isStart) {
            isStart = true
            mSubscribe = Flowable.intervalRange( // 从start开始，一直发送到start+count-1，如果start==0，那么依次发送数字：0，1，2，3，4，……count-1
                start,
                count,
                initialDelay, // 第一次发送延迟initialDelay
                period, // 以后每次发送间隔period
                unit // 时间单位
            ).observeOn(AndroidSchedulers.mainThread()).doOnNext { increaseTime -> countdownChange(increaseTime) }.doOnComplete { // 全部数字发送完毕后结束倒计时
                    countdownEnd()
                    // Reset only after countdownEnd returns, so a startCountDown call made inside
                    // countdownEnd is ignored.
                    isStart = false
                }.subscribe()
        }
    }

    /**
     * 倒计时改变
     */
    abstract fun countdownChange(countTime: Long)

    /**
     * 倒计时结束
     */
    abstract fun countdownEnd()


    /**
     *
     *停止倒计时
     */
    fun stopCountDown() {
        // Disposing stops emissions without completion, so countdownEnd is not called on a manual
        // stop.
        mSubscribe?.dispose()
        isStart = false
    }
}
