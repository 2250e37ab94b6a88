/*
 * Wraps an optional PK setting as content, defaulting to null.
 */
package com.bribemex.kisslive.net.bean.resp

data class RespR2RPkSettingEntity(
    val content: RespR2RPkSetting? = null
)
