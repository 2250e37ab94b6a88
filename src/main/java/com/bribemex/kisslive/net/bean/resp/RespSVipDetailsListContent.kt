/*
 * Holds one detail entry whose image, name and description list may be null; only switchStatus can
 * be reassigned.
 */
package com.bribemex.kisslive.net.bean.resp

data class RespSVipDetailsListContent(
    val id: Int,
    val image: String?,
    val name: String?,
    val descriptionList: List<SVipDetailsDescription>?,
    var switchStatus: Int,
    val switchShowStatus: Int,
    val switchTitle: String
)
