/*
 * Caches the room theme and skin lists in MMKV with their version when a response carries one.
 * Then, after a 300 ms delay on the activity's lifecycle scope, it runs the optional next action
 * and hides the controller's loading. Every path ends in hideLoading: errors, a null response, a
 * missing version, a missing activity, or the delayed block itself.
 */
package com.bribemex.kisslive.room.control

import androidx.lifecycle.lifecycleScope
import com.bribemex.kisslive.net.bean.resp.RespRoomThemeAndSkin
import com.bribemex.kisslive.net.okhttp.def.DefaultSubscriber
import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.util.CollectionUtil
import com.bribemex.kisslive.util.coroutines.CoroutinesUtil
import com.bribemex.kisslive.util.mmkv.MMKVUtil
import com.bribemex.kisslive.util.toJson

class UpToDataRoomThemeAndSkinSubscriber(private val next: (() -> Unit)?) :
    DefaultSubscriber<RespRoomThemeAndSkin>() {


    override fun onSuccess(response: RespRoomThemeAndSkin?) {
        response?.let {
            // Without a version nothing is cached and next does not run, since it would only ask
            // again for the same data; the loading is hidden below.
            if (response.chatRoomTopicVersion != null) {
                // The version is saved even when a list is empty. An empty list is not written, so
                // the content cached earlier under that key stays in place.
                MMKVUtil.getInstance()
                    .encodePrimitive("room_theme_skin_version", response.chatRoomTopicVersion)
                if (!CollectionUtil.isEmpty(response.topicList)) {
                    MMKVUtil.getInstance()
                        .encodePrimitive("room_theme_content", response.topicList.toJson())
                }
                if (!CollectionUtil.isEmpty(response.topicSkinList)) {
                    MMKVUtil.getInstance()
                        .encodePrimitive("room_skin_content", response.topicSkinList.toJson())
                }
                // If the activity reference is gone, next is skipped and the loading is hidden
                // below.
                RoomDataCenter.getInstance().controller.mContext?.get()?.lifecycleScope?.let { scope ->
                    CoroutinesUtil.launchMainDelay(scope, {
                        next?.invoke()
                        RoomDataCenter.getInstance().controller.hideLoading()

                    }, 300)
                    // The return skips the hideLoading at the end, because the delayed block hides
                    // the loading after next has run.
                    return
                }

            }
        }
        RoomDataCenter.getInstance().controller.hideLoading()
    }

    override fun onApiError(code: Int, info: String, submitData: Any?) {
        RoomDataCenter.getInstance().controller.hideLoading()

    }

    override fun onNetError(info: String) {
        RoomDataCenter.getInstance().controller.hideLoading()

    }
}
