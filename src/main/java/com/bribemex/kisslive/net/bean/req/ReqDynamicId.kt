/*
 * Request bean identifying a dynamic, comment or reply by id; every field starts null.
 */
package com.bribemex.kisslive.net.bean.req

//删除评论 参数JSON: {"userId": 1, "dynamicId": "1"}
class ReqDynamicId : BaseReqEntity() {
    var options: Option = Option();

    class Option {
        var dynamicId: String? = null
        var commentId: Int? = null
        var replyId: Int? = null
    }

}
