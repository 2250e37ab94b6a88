/*
 * Pairs a receive string with a jsCallback string, both nullable and empty by default.
 */
package com.bribemex.kisslive.net.bean.entity

data class BaiShunConfigJS(
    var receive: String? = "",
    var jsCallback: String? = "",
)
