/*
 * Builds the Tencent IM offline push info for a message. The title is the current user's parsed
 * nickname, and the description is chosen by the message's element type. The FCM channel is fixed,
 * and the result is logged before it is returned.
 */
package com.bribemex.kisslive.im.push

import cn.dranovel.simple_network_engine.other.DebugLog
import com.bribemex.kisslive.R
import com.bribemex.kisslive.app.AppApplication
import com.bribemex.kisslive.engine.provider.UserAccountProvider
import com.bribemex.kisslive.util.parseNick
import com.tencent.imsdk.v2.V2TIMMessage
import com.tencent.imsdk.v2.V2TIMOfflinePushInfo

object ImOfflineMessageBuilder {

    fun buildTimOffline(message: V2TIMMessage, bs: ByteArray? = null): V2TIMOfflinePushInfo {
        val offlinePushInfo = V2TIMOfflinePushInfo()

        // 推送标题
        offlinePushInfo.setTitle(parseNick(UserAccountProvider.instance().getNickName()))

        // 推送描述
        val content = when (message.getElemType()) {
            // Element type 3 sends a localized image label instead of content.
            3 -> {
                AppApplication.mContext.resources.getString(R.string.p2p_message_type_image)
            }
            4 -> {
                AppApplication.mContext.resources.getString(R.string.p2p_message_type_audio)
            }
            // Type 5 gets an empty description.
            5 -> ""
            else -> {
                // All other types use the text element's text, and this falls back to empty when
                // there is no text element or no text.
                message.getTextElem()?.getText().orEmpty()
            }
        }
        offlinePushInfo.setDesc(content)
        // Every push built here uses this same channel ID.
        offlinePushInfo.setAndroidFCMChannelID("UME_FCM")

        DebugLog.e("VDMKHNEVLVAM", "_")
        // Logs the final title, description and disable-push flag.
        DebugLog.e(
            "VDMKHNEVLVAM", "准备好 V2TIMOfflinePushInfo --> "
                    + "title = ${offlinePushInfo.getTitle()}, "
                    + "desc = ${offlinePushInfo.getDesc()}, "
                    + "isDisablePush = ${offlinePushInfo.isDisablePush}"
        )

        return offlinePushInfo
    }

}
