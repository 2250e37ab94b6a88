/*
 * Request to set a dress's wear status in a room; the status defaults to -1.
 */
package com.bribemex.kisslive.net.bean.req

class ReqWearDress : BaseReqEntity() {
    val options = Option()

    class Option {
        var roomId = ""
        var dressId = ""
        var wearStatus = -1
    }
}
