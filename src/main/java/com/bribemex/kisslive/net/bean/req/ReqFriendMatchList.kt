/*
 * Friend match list request paged by rowStart and rows, which both default to 0.
 */
package com.bribemex.kisslive.net.bean.req

class ReqFriendMatchList : BaseReqEntity() {
    var options: Option = Option();

    class Option {
        var sex: String? = null
        var rows: Int = 0
        var rowStart: Int = 0
        var timestamp: Long? = null
    }

}
