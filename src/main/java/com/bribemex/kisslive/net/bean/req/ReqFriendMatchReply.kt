/*
 * Request bean carrying a user id and a like answer, both as strings.
 */
package com.bribemex.kisslive.net.bean.req

class ReqFriendMatchReply : BaseReqEntity() {
    var options: Option = Option();

    class Option {
        var isLike: String? = null
        var userId: String? = null
    }

}
