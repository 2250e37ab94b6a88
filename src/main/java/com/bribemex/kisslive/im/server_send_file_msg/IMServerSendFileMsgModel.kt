package com.bribemex.kisslive.im.server_send_file_msg

import com.bribemex.kisslive.util.Constants

/// 发送文件消息的任务模型
///
///     fileUrl 和 thumbUrl 在文件上传完成后填入
///
///     thumbUrl: 缩略图上传后的链接, 没有缩略图时为空字符串
///     fileUrl : 文件上传后的链接, 上传完成前为空字符串
///
data class IMServerSendFileMsgModel (
    val msgId: String,
    /// 消息发送的对话类型
    val sessionType: Constants.IMSessionTypeEnum,
    /// 消息发送的对话 id
    val targetSessionId: String,
    /// 消息类型
    val msgType: Constants.IMMessageTypeEnum,
    /// 本地文件的路径
    val filePath: String,
    /// 本地缩略图的路径
    val thumbPath: String,
    /// 消息中图片宽度
    val imageWidth: Int,
    /// 消息中图片高度
    val imageHeight: Int,
    /// 视频的时长
    val videoDuration: Int,
    /// 扩展字段
    val ext: String = "",

    /// 消息 id
    val messageId: String = ""
) {

    /// 上传文件的地址 已经拼接好 url
    var fileUrl = ""

    /// 缩略图的地址 已经拼接好 url
    var thumbUrl = ""

}
