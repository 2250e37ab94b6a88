/*
 * Request bean with one page number, which defaults to 0.
 */
package com.bribemex.kisslive.net.bean.req

class ReqPage : BaseReqEntity() {
    var options: Option = Option();

    class Option {
        var page: Int = 0
    }

}
