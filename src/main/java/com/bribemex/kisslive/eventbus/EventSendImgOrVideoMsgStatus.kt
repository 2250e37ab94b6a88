package com.bribemex.kisslive.eventbus

/* 发图或视频消息 触发 */
data class EventSendImgOrVideoMsgStatus
(
		var msgType: String,
		var messageId: String,
		var type: String,
		var messageType: String
) {

}
