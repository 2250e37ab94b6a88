/*
 * Request bean with two lateinit fields; reading either before it is assigned throws.
 */
package com.bribemex.kisslive.net.bean.req

class ReqRingReply : BaseReqEntity() {

    val options: Option = Option();
    class Option {
        lateinit var ringUserId: String
        lateinit var replyType: String
    }

}
