/*
 * Description entry: nullable image and text, mutable switch fields, enable flag off by default.
 */
package com.bribemex.kisslive.net.bean.resp

data class SVipDetailsDescription(
    val imageDescription: String?,
    val textDescription: String?,
    val imageRatio:String?,
    var switchStatus:Int,
    var switchShowStatus: Int,
    var switchTitle: String,
    var isEnable:Boolean=false

)
