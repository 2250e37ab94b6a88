/*
 * Carries two optional strings, yomiConfig and yomiDownloadUrl, both empty by default.
 */
package com.bribemex.kisslive.net.bean.resp

data class RespYomiConfig(
    val yomiConfig : String? = "",
    val yomiDownloadUrl : String? = ""
)
