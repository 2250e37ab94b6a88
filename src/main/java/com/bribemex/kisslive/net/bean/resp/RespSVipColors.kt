/*
 * Holds a nullable list of colors and one flowing-light color.
 */
package com.bribemex.kisslive.net.bean.resp

data class RespSVipColors(
    val colorList: List<String>?,
    val flowingLightColor: String?
)
