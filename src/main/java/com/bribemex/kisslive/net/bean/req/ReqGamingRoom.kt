/*
 * Room list request for one game, paged by a cursor that starts null.
 */
package com.bribemex.kisslive.net.bean.req

class ReqGamingRoom : BaseReqEntity() {
    var options: Option = Option();

    class Option {
        var gameId: String? = null//游戏ID
        var cursor: String? = null //下一页传此参数 首次请求为空
    }

}
