/*
 * Rate-limits repeated actions by remembering the time of the previous call, either in one shared
 * slot or in a slot per tag.
 */
package com.bribemex.kisslive.net.util

import android.os.SystemClock
import java.util.HashMap

object TouchUtil {
    //限制的总个数
    private val hits = LongArray(2)
    /**
     * One two-entry array per tag, created on first use and dropped by removeTag.
     */
    private val customHits = HashMap<String, LongArray>()

    fun removeTag(tag: String): Boolean {
        return (customHits.remove(tag) != null)
    }

    fun isFastAction(FAST_TIME: Long): Boolean {
        return isFastAction(FAST_TIME, TouchUtil.hits)
    }

    fun isFastAction(FAST_TIME: Long, tag: String): Boolean {
        var ls = customHits[tag]
        if (ls == null) {
            ls = LongArray(2)
            customHits[tag] = ls
        }
        return isFastAction(FAST_TIME, ls)
    }

    private fun isFastAction(FAST_TIME: Long, hits: LongArray): Boolean {
        //数组向左移位操作
        System.arraycopy(hits, 1, hits, 0, hits.size - 1)
        //系统开机到现在的时间(毫秒)
        hits[hits.size - 1] = SystemClock.uptimeMillis()
        // True when the previous call was within FAST_TIME ms of this one. Example: calls at 10000
        // and 10300 with FAST_TIME 500 give 10000 >= 9800.
        if (hits[0] >= hits[hits.size - 1] - FAST_TIME) {
            return true
        }
        return false
    }

    /**
     * isFastClick and isFastClickMuteMick share the default array, so a call to either one affects
     * the other.
     */
    fun isFastClick(): Boolean {
        return isFastAction(500)
    }

    fun isFastClickMuteMick(): Boolean {
        return isFastAction(1000)
    }
}
