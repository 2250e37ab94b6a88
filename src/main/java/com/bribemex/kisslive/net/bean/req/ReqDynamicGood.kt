/*
 * Like request naming a dynamic, comment or reply, with the other fields null.
 */
package com.bribemex.kisslive.net.bean.req

//这里多了一个字段status 值为 1 时点赞, 值为 -1 时表示取消点赞
class ReqDynamicGood : BaseReqEntity() {
    var options: Option = Option();

    class Option {
        var dynamicId: String? = null
        var commentId: Int? = null
        var replyId: Int? = null
        var isGood: String? = null//是不是已经点赞过
        /**
         * Defaults to 1, so cancelling needs -1 set explicitly.
         */
        var status: Int = 1;
    }

}
