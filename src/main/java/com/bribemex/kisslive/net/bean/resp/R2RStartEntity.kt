/*
 * Wraps R2RStartData in a nullable content field that defaults to null.
 */
package com.bribemex.kisslive.net.bean.resp

data class R2RStartEntity(
    val content : R2RStartData? = null
)
