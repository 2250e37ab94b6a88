/*
 * Wraps an optional settings payload under content, which is null by default.
 */
package com.bribemex.kisslive.net.bean.resp

data class RespUpdateR2RPkSettingEntity(
    val content: RespUpdateR2RPkSetting? = null
)
