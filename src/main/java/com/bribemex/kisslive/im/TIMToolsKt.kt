/*
 * Helpers for Tencent IM V2TIMMessage objects. Two functions pull a local audio path or the first
 * image URL out of a message, two turn SDK type constants into Chinese labels, and one dumps a
 * message list to DebugLog. The getters return an empty string when the element type does not
 * match, so callers check for emptiness rather than null. The dump uses getMsgTypeDesc for each
 * message and runs only while DebugLog.logIsOpen is true.
 */
@file:JvmName("TIMToolsKt")

package com.bribemex.kisslive.im

import cn.dranovel.other.utils.OtherTools
import cn.dranovel.simple_network_engine.other.DebugLog
import com.bribemex.kisslive.engine.provider.UserAccountProvider
import com.bribemex.kisslive.im.manager.IMManager
import com.tencent.imsdk.v2.V2TIMImageElem
import com.tencent.imsdk.v2.V2TIMMessage

/**
 * 获取 语音（音频）消息的音频文件 本地存放路径
 */
fun getAudioMsgSoundFileLocalStoragePath(msg: V2TIMMessage): String {

    // Any element type other than sound gives an empty string, so a path is built only for voice
    // messages.
    if (msg.elemType != V2TIMMessage.V2TIM_ELEM_TYPE_SOUND) {
        return ""
    }

    // The parts are joined with no separator after "audio/". For example, user id 42 and uuid abc
    // give CACHE_URL + "audio/42abc".
    return IMManager.CACHE_URL + "audio/" + UserAccountProvider.instance().userId + msg.soundElem.uuid
}

/**
 * 获取图片消息的图片 url（取图片列表中的第一张）
 *
 * 原图 V2TIM_IMAGE_TYPE_ORIGIN       --> 0
 * 缩率图 V2TIM_IMAGE_TYPE_THUMB      --> 1
 * 大图  V2TIM_IMAGE_TYPE_LARGE
 *
 * @param imgType 图片类型（当前未使用）
 */
fun getImageMsgTargetImageTypeUrl(msg: V2TIMMessage, imgType: Int): String {

    // Non-image messages return an empty string.
    if (msg.elemType != V2TIMMessage.V2TIM_ELEM_TYPE_IMAGE) {
        return ""
    }

    // Each step is null-safe, so a missing imageElem, a null list or an empty list all fall back
    // to an empty string.
    return msg.imageElem?.imageList?.getOrNull(0)?.url
            ?: ""
}


/**
 * Maps the three image type constants to Chinese labels. Any other value yields a label with the
 * raw number appended.
 */
fun getImageSizeDesc(imgSize: Int): String {

    return when (imgSize) {
        V2TIMImageElem.V2TIM_IMAGE_TYPE_ORIGIN -> {
            "原图"
        }
        V2TIMImageElem.V2TIM_IMAGE_TYPE_THUMB -> {
            "缩略图"
        }
        V2TIMImageElem.V2TIM_IMAGE_TYPE_LARGE -> {
            "大图"
        }
        else -> "未知类型图片 : $imgSize"
    }
}


/**
 * Any element type not listed keeps its raw number in the label, so unexpected types still show up
 * readably in logs.
 */
fun getMsgTypeDesc(msgElemType: Int): String {

    return when (msgElemType) {

        V2TIMMessage.V2TIM_ELEM_TYPE_NONE -> {
            "无元素消息"
        }
        V2TIMMessage.V2TIM_ELEM_TYPE_TEXT -> {
            "文本消息"
        }
        V2TIMMessage.V2TIM_ELEM_TYPE_CUSTOM -> {
            "自定义消息"
        }
        V2TIMMessage.V2TIM_ELEM_TYPE_IMAGE -> {
            "图片消息"
        }
        V2TIMMessage.V2TIM_ELEM_TYPE_SOUND -> {
            "语音消息"
        }
        V2TIMMessage.V2TIM_ELEM_TYPE_VIDEO -> {
            "视频消息"
        }
        V2TIMMessage.V2TIM_ELEM_TYPE_FILE -> {
            "文件消息"
        }
        V2TIMMessage.V2TIM_ELEM_TYPE_LOCATION -> {
            "地理位置消息"
        }
        V2TIMMessage.V2TIM_ELEM_TYPE_FACE -> {
            "表情消息"
        }
        V2TIMMessage.V2TIM_ELEM_TYPE_GROUP_TIPS -> {
            "群 Tips 消息（存消息列表）"
        }
        V2TIMMessage.V2TIM_ELEM_TYPE_MERGER -> {
            "转发消息"
        }

        else -> "未知类型消息 : $msgElemType"
    }
}

/**
 * 打印 会话 C2C 消息数据列表
 * 主要用于程序开发中 数据排查
 */
fun printTIMP2PMsgList(tag: String, msgList: List<V2TIMMessage>) {
    // Returns before any string building when logging is off, so the loop below costs nothing
    // then.
    if (!DebugLog.logIsOpen) {
        return
    }
    msgList.forEachIndexed { index, v2TIMMessage ->
        DebugLog.e(tag, "_")
        DebugLog.e(tag, "第 [$index] 条消息 ------------------------------------------------------------------->")
        DebugLog.e(tag, "msgID = ${v2TIMMessage.msgID}")
        // The SDK timestamp is in seconds, so it is multiplied by 1000 to give the milliseconds
        // that the formatter expects.
        DebugLog.e(
            tag,
            "timestamp = ${
                OtherTools.formatUTC(
                    v2TIMMessage.timestamp * 1000,
                    "yyyy-MM-dd HH:mm:ss"
                )
            }"
        )
        DebugLog.e(tag, "sender = ${v2TIMMessage.sender}")
        DebugLog.e(tag, "nickName = ${v2TIMMessage.nickName}")
        DebugLog.e(tag, "elemType(消息类型) = ${getMsgTypeDesc(v2TIMMessage.elemType)}")
        DebugLog.e(tag, "cloudCustomData(扩展数据) = ${v2TIMMessage.cloudCustomData}")
        DebugLog.e(tag, "userID = ${v2TIMMessage.userID}")


        // Only custom, video, image, text and sound messages get element-specific lines; every
        // other type prints just the common fields above.
        when (v2TIMMessage.elemType) {

            V2TIMMessage.V2TIM_ELEM_TYPE_CUSTOM -> {
                DebugLog.e(tag, "是 自定义消息")
                v2TIMMessage.customElem?.let {
                    // Kotlin's String(ByteArray) decodes as UTF-8. A null extension is swapped for
                    // an empty array, so it prints as an empty string.
                    DebugLog.e(tag, "customElem.data = ${String(it.data)}")
                    DebugLog.e(tag, "customElem.extension = ${String(it.extension ?: ByteArray(0))}")
                }
            }
            V2TIMMessage.V2TIM_ELEM_TYPE_VIDEO -> {
                DebugLog.e(tag, "是 <视频消息>")
                v2TIMMessage.videoElem?.let {
                    DebugLog.e(tag, "videoElem.snapshotUUID = ${it.snapshotUUID}")
                    DebugLog.e(tag, "videoElem.videoUUID = ${it.videoUUID}")
                    DebugLog.e(tag, "videoElem.videoPath = ${it.videoPath}")
                }
            }
            V2TIMMessage.V2TIM_ELEM_TYPE_IMAGE -> {
                DebugLog.e(tag, "是 <图片消息>")
                v2TIMMessage.imageElem?.let {
                    DebugLog.e(tag, "imageElem.path = ${it.path}")
                    // Only the first image entry is logged; a null or empty list gets its own
                    // explanatory line instead.
                    if (it.imageList != null && it.imageList.size > 0) {
                        DebugLog.e(tag, "imageElem.imageList[0].url = ${it.imageList[0].url}")
                    } else {
                        DebugLog.e(tag, "imageElem.imageList is null or size = 0")
                    }
                }
            }
            V2TIMMessage.V2TIM_ELEM_TYPE_TEXT -> {
                DebugLog.e(tag, "是 <文本消息>")
                DebugLog.e(tag, "textElem.text = ${v2TIMMessage.textElem?.text}")
            }
            V2TIMMessage.V2TIM_ELEM_TYPE_SOUND -> {
                DebugLog.e(tag, "是 <语音消息>")
                v2TIMMessage.soundElem?.let {
                    DebugLog.e(tag, "soundElem.duration = ${it.duration}")
                    DebugLog.e(tag, "soundElem.uuid = ${it.uuid}")
                    DebugLog.e(tag, "soundElem.size = ${it.dataSize}")
                    DebugLog.e(tag, "soundElem.path = ${it.path}")
                }
            }
        }

    }

}
