/*
 * Paged list request where the cursor, dynamic id, comment id and sort type all start as null.
 */
package com.bribemex.kisslive.net.bean.req

class ReqCommonList : BaseReqEntity() {
    var options: Option = Option();

    class Option {
        var cursor: String? = null//下一页标识
        var dynamicId: String? = null
        var commentId: Int? = null//全部回复使用 评论ID
        var sortType: Int? = null //0按加加评论 1按回复时间
    }

}
