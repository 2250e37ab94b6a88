/*
 * Holds start settings as two Int flags, both defaulting to 1, plus an optional Qualifying that
 * defaults to null.
 */
package com.bribemex.kisslive.net.bean.resp

data class R2RStartData(
    //1.都能听 2.只有位于尾部的能听
    var isAllowHear : Int = 1,
    //是否允许猜团员，1：允许，0：关闭
    val isInvite : Int = 1,
    //qualifying为空为未参加淘汰赛！有数据为参加淘汰赛！
    val qualifying: Qualifying? = null
)
