/*
 * Gift animation callback for RoomAnimView. On start it plays the sound matching the animation
 * name and keeps that player in slot 0 of audioPlayer. On finish, unless the activity is
 * destroyed, it ends the rocket animation if this was it and takes the next one, stops audio, and
 * hides the gift view on the main thread through the controller's lifecycle scope.
 */
package com.bribemex.kisslive.room.ui.widget

import androidx.lifecycle.lifecycleScope
import cn.dranovel.simple_network_engine.other.DebugLog
import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.room.ui.base.BaseAnimationView
import com.bribemex.kisslive.util.AppUtil
import com.bribemex.kisslive.util.coroutines.CoroutinesUtil.launchMain
import com.bribemex.kisslive.util.getAnimName

private const val TAG = "AUHILKCVNTSM"

//设置gift动画播放回调
class GiftAnimCallback(
    private val animName: String,
    private val roomAnimView: RoomAnimView,
    private val animView: BaseAnimationView,
    private val isGiftAnim: Boolean
) :
    BaseAnimationView.AnimCallBack {
    override fun onAnimFinished() {
        DebugLog.e(TAG, "_")
        DebugLog.e(TAG, "setGiftAnimListener : onAnimFinished (动画播放完成) --> animName = $animName")

        if (AppUtil.checkActivityDestroy(roomAnimView.context))
            return

        // The rocket match compares animName with the name derived from the current rocket
        // attachment's URL; with no attachment an empty URL is used.
        if (animName == getAnimName(roomAnimView.rocketAttachment?.rocketAnimationUrl ?: "")) {
            DebugLog.e(TAG, "是【火箭动画】播放完成 -->")
            //正在显示火箭动画
            roomAnimView.isShowingRocketAnim = false
            roomAnimView.takeRocketAnim("onAnimFinished (火箭动画播放完成)")
        }
        roomAnimView.stopAudioPlayer()
        RoomDataCenter.getInstance().controller.mContext?.get()?.let {
            it.lifecycleScope?.launchMain {
                //隐藏gift view
                roomAnimView.hideGiftAnim(animView, true)
            }
        }

    }

    override fun onAnimStarted() {
        DebugLog.e(TAG, "_")
        DebugLog.e(TAG, "setGiftAnimListener : onAnimStarted (动画开始播放) --> animName = $animName")
        DebugLog.e(TAG, "isGiftAnim = $isGiftAnim")
        roomAnimView.audioPlayer[0] = roomAnimView.playSpecialAnimMp3(animName, isGiftAnim)
    }

}
