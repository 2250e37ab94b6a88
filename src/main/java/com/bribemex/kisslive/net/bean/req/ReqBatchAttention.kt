/*
 * Request bean holding a list of user ids in its nested options object, null until the caller sets
 * it.
 */
package com.bribemex.kisslive.net.bean.req

class ReqBatchAttention : BaseReqEntity() {
    var options: Option = Option();

    class Option {
        var userIds: List<String>? = null
    }

}
