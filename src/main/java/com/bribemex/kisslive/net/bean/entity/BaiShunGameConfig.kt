/*
 * Nested game settings for BaiShunConfig, with both fields nullable and defaulted.
 */
package com.bribemex.kisslive.net.bean.entity

data class BaiShunGameConfig(
    var sceneMode: Int? = 2,
    var currencyIcon: String? = ""
)
