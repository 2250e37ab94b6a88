/*
 * Pairs a mutable list of resource file entries with one integer version.
 */
package com.bribemex.kisslive.net.bean.resp

data class RespSVipResListContent(
    val resourceFileList: MutableList<RespSVipResContent>,
    val svipResourceFileVersion: Int
)
