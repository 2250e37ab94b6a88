package com.bribemex.kisslive.net.bean.req

//麦位信息 报麦位信息 麦位状态改变的时候调用
class ReqLocalMicMuteChange : BaseReqEntity() {
    var options: Option = Option();

    class Option {
        /**
         * muteStatus stays null until set; only 0 and 1 are described.
         */
        var muteStatus: Int? = null //0 麦克风正常 1麦克风静音
        var roomId: String? = null //房间Id
    }

}
