/*
 * Holds the status, reset code and message of a server reply.
 */
package com.bribemex.kisslive.api.data.model.bean

class ResponseCommon {
    var desc: String = "Net Error";
    var status: String = "0";
    var reset: String = "0";
}
