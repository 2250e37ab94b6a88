package com.bribemex.kisslive.im.server_send_file_msg

/**
 * @param msgModel 原始消息
 * @param isSuccess 是否发送成功
 */
data class IMServerSendFileMsgCompleteEvent(
    val msgModel: IMServerSendFileMsgModel,
    val isSuccess: Boolean
)
