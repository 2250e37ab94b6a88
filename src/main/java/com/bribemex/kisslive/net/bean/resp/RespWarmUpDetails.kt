/*
 * Holds one nullable activityInfo value with no default, so callers must pass it.
 */
package com.bribemex.kisslive.net.bean.resp

data class RespWarmUpDetails(
    val activityInfo: ActivityInfo?,
)
