/*
 * Shows queued Horn items one at a time on the current activity, if that activity implements
 * IHorn. get enqueues an item and tries to show it, and the activity's completion callback clears
 * isShowing and shows the next one. When no suitable live activity is present, the whole queue is
 * dropped.
 */
package com.bribemex.kisslive.util

import com.bribemex.kisslive.model.Horn
import java.util.concurrent.ConcurrentLinkedQueue

object HornHelper {

    interface IHorn {
        fun show(horn: Horn, result: () -> Unit)
    }

    private val queue = ConcurrentLinkedQueue<Horn>()
    private var isShowing = false

    @Synchronized
    private fun tryShowNext() {
        logWTF("tryShowNext $isShowing")
        if (isShowing) {
            return
        }
        val horn = queue.poll()
        if (horn == null) {
            isShowing = false
            return
        }
        val activity = ActivityCollector.getCurrentActivity()
        if (activity is IHorn && !activity.isFinishing && !activity.isDestroyed) {
            isShowing = true
            activity.show(horn) {
                logWTF("result")
                isShowing = false
                tryShowNext()
            }
        } else {
            isShowing = false
            queue.clear()
        }
    }

    fun get(horn: Horn?) {
        if (horn != null) {
            queue.offer(horn)
            tryShowNext()
        }
    }

    /**
     * Clears the busy flag so that the next get can show an item again.
     */
    fun safeRemove() {
        isShowing = false
    }

}
