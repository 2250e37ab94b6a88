package com.bribemex.kisslive.net.bean.req

class ReqKickOutLogList : BaseReqEntity() {
    var options: Option = Option();

    class Option {
        /**
         * All four fields are nullable and start null, including the paging values.
         */
        var rowStart: Int? = null
        var rows: Int? = null //数量
        var roomId: String? = null //房间Id 踢人的时候在房间里 才传 roomId
        var userIdentityId: String? = null //用户身份ID 0 所有身份用户 1 主播 2 管理员 3 守护 91 VIP 92 超级VIP 4 普通用户;‘:'11,22,33' 主播、管理员、守护、VIP、超级VIP
    }

}
