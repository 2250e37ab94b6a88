/*
 * Groups a description with info and privilege lists; svipInfoList is mutable in place.
 */
package com.bribemex.kisslive.net.bean.resp

data class RespSVipListContent(
    val svipDescription: String,
    val svipInfoList: MutableList<SvipInfo>,
    val svipPrivilegesList: List<SvipPrivileges>
)
