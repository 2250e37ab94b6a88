package com.bribemex.kisslive.net.bean.req

/**
 * type	是	int	跳转类型，跳转界面	1、主播号主ID 2 好友uid，4 直播间id，8 gid频道code
 * params	是	String	跳转所需的额外参数，比如 填充号，加好友				如果跳转群，params是群号
 */
class ReqJumpDate : BaseReqEntity() {
    var options: Option = Option();

    class Option {
        /**
         *  主ID
         */
        var type: String = ""

        /**
         *跳转所需的额外参数，比如 填充号，加好友 如果跳转群，params是群号
         */
        var params: String = ""
    }

}
