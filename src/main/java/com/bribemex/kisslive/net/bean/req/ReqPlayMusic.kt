/*
 * Request bean holding a room id, which starts as an empty string, not null.
 */
package com.bribemex.kisslive.net.bean.req

class ReqPlayMusic : BaseReqEntity() {
    var options: Option = Option();

    class Option {
        var roomId: String? = ""
    }
}
