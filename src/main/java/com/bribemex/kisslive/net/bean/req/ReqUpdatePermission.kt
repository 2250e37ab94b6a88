/*
 * Request carrying one room setting change: room id, config key and integer value, which defaults
 * to -1.
 */
package com.bribemex.kisslive.net.bean.req

class ReqUpdatePermission : BaseReqEntity() {
    class Option {
        var roomId = ""
        var configKey = ""
        var configValue = -1
    }
    var options = Option()

}
