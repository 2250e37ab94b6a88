/*
 * Shows at most one toast at a time: each call cancels the toast still held, shows a new one, and
 * posts a main-thread runnable that drops the reference after about that toast's duration. Short
 * and long calls share the one field and runnable, so either kind replaces the other.
 */
package com.bribemex.kisslive.util

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.Toast

/**
 * 去重Toast工具类
 */
object ToastUtils {

    private var toast: Toast? = null

    // 使用主线程Handler
    private val handler = Handler(Looper.getMainLooper())

    private val runnableForReleaseToast = Runnable { toast = null }

    /**
     * 简短消息
     */
    fun showToast(context: Context?, s: String) {
        toast?.cancel()
        // 每次调用都生成一个新的Toast
        toast = Toast.makeText(context, s, Toast.LENGTH_SHORT)
        toast?.show()

        // Reset the delay so the reference is released once the latest short toast has finished showing.
        handler.removeCallbacks(runnableForReleaseToast)
        // 延迟置空，而不是立即
        handler.postDelayed(runnableForReleaseToast, 2000)
    }

    /**
     * 长消息
     */
    fun showToastLong(context: Context?, s: String) {
        toast?.cancel()
        toast = Toast.makeText(context, s, Toast.LENGTH_LONG)
        toast?.show()

        // Removing first leaves only one pending release, so an older 2000 ms release cannot clear
        // this long toast early.
        handler.removeCallbacks(runnableForReleaseToast)
        // 延迟置空，而不是立即
        handler.postDelayed(runnableForReleaseToast, 3500)
    }

    fun showToast(context: Context, resId: Int) {
        val tip = context.getString(resId)
        showToast(context, tip)
    }

    fun showToastLong(context: Context, resId: Int) {
        val tip = context.getString(resId)
        showToastLong(context, tip)
    }
}
