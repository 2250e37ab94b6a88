/*
 * Shows an incoming match card built from the userId, headImg, nickName, sex, age and content
 * arguments, and alerts the user with a one-second vibration and the default notification sound.
 * The close button declines and the main button accepts, and both go through reply, which sends
 * FriendMatchApi.ringReply bound to the dialog's lifecycle. Accepting opens a private chat with
 * that user on success, and declining dismisses the dialog on success or API error. Back presses
 * and outside touches are disabled in onStart, so only these buttons or the argument check in init
 * close it.
 */
package com.bribemex.kisslive.ui.widget.dialog

import android.content.Context
import android.media.Ringtone
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import com.bribemex.kisslive.R
import com.bribemex.kisslive.app.AppApplication
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.navigate.Navigator
import com.bribemex.kisslive.net.apis.FriendMatchApi
import com.bribemex.kisslive.net.okhttp.def.DefaultSubscriber
import com.bribemex.kisslive.util.StringUtil
import com.bribemex.kisslive.util.behavior
import com.bribemex.kisslive.util.loadUrl
import com.bribemex.kisslive.util.setNick
import com.bribemex.kisslive.util.toastNow
import com.bribemex.kisslive.util.track
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import kotlinx.android.synthetic.main.dialog_ring_matching_success.view.*

@Layout(R.layout.dialog_ring_matching_success)
class RingMatchingDialog : BaseTopAnimDialog() {

    private var userId = ""

    // mating is true to accept and false to decline. A network error only shows a toast and keeps
    // the dialog open, so the user can tap again; an API error closes it only when declining.
    private fun reply(mating: Boolean) {
        FriendMatchApi.ringReply(userId, mating)
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
            .subscribe(object : DefaultSubscriber<Any?>() {
                override fun onApiError(code: Int, msg: String?, data: Any?) {
                    toastNow(msg)
                    if (!mating) {
                        dismissAllowingStateLoss()
                    }
                }

                override fun onNetError(msg: String?) {
                    toastNow(R.string.net_error)
                }

                override fun onSuccess(data: Any?) {
                    if (mating) {
                        Navigator.navToP2PMessage(context, userId)
                    }
                    dismissAllowingStateLoss()
                }
            })
    }

    override fun init() {
        userId = arguments?.getString("userId") ?: ""
        val headImg = arguments?.getString("headImg") ?: ""
        val nickName = arguments?.getString("nickName") ?: ""
        val sex = arguments?.getString("sex") ?: ""
        val age = arguments?.getInt("age") ?: 0
        // All four string arguments are required; if any is blank the dialog dismisses before any
        // listener, vibration or tracking is set up. A missing age falls back to 0.
        if (userId.isBlank() || headImg.isBlank() || nickName.isBlank() || sex.isBlank()) {
            dismissAllowingStateLoss()
            return
        }
        requireView().avatar.loadUrl(StringUtil.getImageUrl(headImg, "_100x100_0_100"))
        requireView().nickTv.setNick(nickName)
        requireView().sexAgeView?.setSexAndAge(sex, age)
        requireView().contentTv?.text = arguments?.getString("content")
        requireView().closeIv?.setOnClickListener {
            reply(false)
            behavior("恋爱邂逅/首页", true, "甜蜜邂逅弹窗", "关闭弹窗", userId)
        }
        requireView().button?.setOnClickListener {
            reply(true)
            track("click_encounter_message")
            behavior("恋爱邂逅/首页", true, "甜蜜邂逅弹窗", "立即私聊", userId)
        }
        // Alert the user with a vibration and the notification sound
        try {
            // If activity is null the cast throws, and the catch then skips both the vibration and
            // the sound.
            val vibrator = activity?.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val timing = 1000L
                // -1 is VibrationEffect.DEFAULT_AMPLITUDE, so the device picks the strength of the
                // 1000 ms pulse.
                val amplitude = -1
                val mEffect = VibrationEffect.createOneShot(timing, amplitude)
                vibrator.vibrate(mEffect)
            } else {
                val timing = 1000L
                vibrator.vibrate(timing)
            }

            val notification: Uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
            // The ringtone is played through the application context rather than the activity.
            val r: Ringtone = RingtoneManager.getRingtone(AppApplication.mContext, notification)
            r.play()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // These impression events run after the alert, whether or not it succeeded.
        track("encounter_message")
        behavior("恋爱邂逅/首页", false, "甜蜜邂逅弹窗")
    }

    override fun onStart() {
        super.onStart()
        dialog?.setCancelable(false)
        dialog?.setCanceledOnTouchOutside(false)
    }
}
