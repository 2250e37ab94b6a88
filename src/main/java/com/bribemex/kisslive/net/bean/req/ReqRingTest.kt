/*
 * Request bean with one lateinit test user id, which must be set before it is read.
 */
package com.bribemex.kisslive.net.bean.req

//测试按钮 参数JSON: {"ringUserId": "1", "testUserId": "2"}
class ReqRingTest : BaseReqEntity() {
    val options: Option = Option();

    class Option {
        lateinit var testUserId: String
    }

}
