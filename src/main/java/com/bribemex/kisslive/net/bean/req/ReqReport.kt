package com.bribemex.kisslive.net.bean.req

//举报 参数JSON: {"roomId": 1,"msgId": 33, "reportType" “0:房间;1:消息；3:动态；4:动态评论；5:用户。”}
class ReqReport : BaseReqEntity() {
    var options: Option = Option();

    class Option {
        /**
         * The numeric codes are held as a String, so pass "3", not 3.
         */
        var reportType: String? = null //“0:房间;1:消息；3:动态；4:动态评论；5:用户。”
        var id: String? = null//举报的id值
    }

}
