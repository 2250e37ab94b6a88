/*
 * Holds two integer settings, flag and isAllowHear, each defaulting to zero.
 */
package com.bribemex.kisslive.net.bean.resp

data class RespUpdateR2RPkSetting(
    val flag: Int = 0,
    val isAllowHear: Int = 0
)
