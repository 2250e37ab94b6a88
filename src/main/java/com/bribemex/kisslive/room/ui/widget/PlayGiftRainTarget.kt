/*
 * Glide target that turns a loaded bitmap into a gift-rain particle effect. When the activity
 * still has a decor view, a coroutine tied to the activity lifecycle emits particles into the gift
 * rain layout. It requests the next rain animation after 2800 ms and stops emitting 200 ms later.
 * Clearing the load does nothing.
 */
package com.bribemex.kisslive.room.ui.widget

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.bribemex.kisslive.R
import com.bribemex.kisslive.util.coroutines.CoroutinesUtil
import com.plattysoft.leonids.ParticleSystem
import kotlinx.coroutines.delay

class PlayGiftRainTarget(
    private val activity: FragmentActivity,
    private val roomAnimView: RoomAnimView,
) : CustomTarget<Bitmap>() {
    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
        if (activity.window?.decorView != null) {
            CoroutinesUtil.launchMain(activity.lifecycle) {
                // Allows at most 150 particles, each drawing the loaded bitmap and living 3000 ms.
                val ps = ParticleSystem(activity, 150, resource, 3000, R.id.dummyView)
                // Sets speeds of 0.4 to 0.5 at a fixed 90-degree angle, no rotation, and a slight
                // 90-degree acceleration. Emission runs at 50 particles per second.
                ps.setSpeedModuleAndAngleRange(0.4f, 0.5f, 90, 90)
                    .setRotationSpeed(0f).setAcceleration(0.001f, 90)
                    .emit(roomAnimView.findViewById<FrameLayout>(R.id.gift_rain_layout), 48, 50)
                // The next rain is requested at 2800 ms while this one still emits until 3000 ms,
                // so the two overlap by 200 ms.
                delay(2800)
                roomAnimView.takeGiftRainAnim(from = "上一个动画结束，开始拉取下一个礼物大爆炸动画")
                delay(200)
                ps.stopEmitting()
            }
        }
    }

    override fun onLoadCleared(placeholder: Drawable?) {
    }
}
