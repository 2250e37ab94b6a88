/*
 * Request bean carrying one message id to delete, null until set.
 */
package com.bribemex.kisslive.net.bean.req

class ReqDeleteDynamicMessage : BaseReqEntity() {
    var options: Option = Option();

    class Option {
        var msgId: String? = null
    }

}
