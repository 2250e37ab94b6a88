/*
 * Request bean holding one toggle value as a nullable string.
 */
package com.bribemex.kisslive.net.bean.req

//参数JSON: {"isToggle": "2"}
class ReqRingSetting : BaseReqEntity() {
    var options: Option = Option()

    class Option {
        var isToggle: String? = null
    }

}
