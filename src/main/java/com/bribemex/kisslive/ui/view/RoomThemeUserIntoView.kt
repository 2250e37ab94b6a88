/*
 * Shows a fading banner that announces a user entering the room. setData builds the line from the
 * user's nickname, with an optional inviter role, and picks a background image by VIP level band.
 * It fades the banner in only if it is not already showing, then restarts a 3-second countdown.
 * When the countdown ends, an animator fades the banner out and hides it, resets isShow and
 * canInsert, and then notifies every RoomDataObserver topAnimListener. The view registers itself
 * with the default EventBus when created and unregisters when detached.
 */
package com.bribemex.kisslive.ui.view

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.util.AttributeSet
import android.view.View
import androidx.annotation.DrawableRes
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.lifecycle.lifecycleScope
import com.bribemex.kisslive.R
import com.bribemex.kisslive.eventbus.EventRoomIntoLevelUpdate
import com.bribemex.kisslive.nim.common.util.media.ImageUtil
import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.room.model.RoomUser
import com.bribemex.kisslive.room.observer.RoomDataObserver
import com.bribemex.kisslive.util.StringUtil
import com.bribemex.kisslive.util.coroutines.CoroutinesUtil
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.getDpInt
import com.bribemex.kisslive.util.parseNick
import com.bribemex.kisslive.util.visible
import kotlinx.android.synthetic.main.view_room_theme_into.view.*
import kotlinx.coroutines.Job
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class RoomThemeUserIntoView @JvmOverloads constructor(
    mContext: Context, attrs: AttributeSet? = null,
    coreStyle: Int = 0
) : LinearLayoutCompat(mContext, attrs, coreStyle) {
    /**
     * Fade-in animator, built on the first setData and reused after that.
     */
    private var inAnim: Animator? = null
    private var outAnim: Animator? = null
    /**
     * Pending delayed fade-out; each setData cancels and replaces it, so the 3 seconds count from
     * the latest entry.
     */
    private var outJob: Job? = null
    /**
     * False only while the fade-out animation runs, and set back to true when it ends.
     */
    var canInsert = true
    /**
     * Shared across setData calls and cleared right after the title is set, so text from one entry
     * never leaks into the next.
     */
    private val builder = StringBuilder()

    init {
        View.inflate(mContext, R.layout.view_room_theme_into, this)

        // The check is there because EventBus throws if the same subscriber is registered twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }


    @DrawableRes
    private fun getBackgroundResource(vipLevel: Int): Int {
        // Rounds the level down to its band of ten: vipLevel 23 gives d = 20 and the name
        // ic_streamer_vip_20_29; getIdentifier returns 0 when no such mipmap exists.
        val d = (vipLevel / 10) * 10
        return context.resources.getIdentifier(
            "ic_streamer_vip_${d}_${d + 9}",
            "mipmap", context.packageName
        )
    }

    @Subscribe
    fun onEvent(event: EventRoomIntoLevelUpdate) {
    }


    /**
     * True from the first fade-in until the fade-out ends, so entries that arrive meanwhile change
     * the text without fading in again.
     */
    private var isShow = false
    private fun resetCountDown() {
        outJob?.cancel()
        // Fade the banner out after 3 seconds without new entries
        outJob = RoomDataCenter.instance.controller.mContext?.get()?.lifecycleScope?.let { scope ->
            CoroutinesUtil.launchMainDelay(scope,
                {
                    // The fade-out animator is built once, and later countdowns restart the same
                    // instance.
                    if (outAnim == null) {
                        outAnim = ObjectAnimator.ofFloat(tvRoot, "alpha", 1f, 0f)
                        outAnim?.duration = 500
                        outAnim?.addListener(object : Animator.AnimatorListener {
                            override fun onAnimationStart(animation: Animator) {
                                canInsert = false
                            }

                            override fun onAnimationEnd(animation: Animator) {
                                tvRoot?.gone()
                                canInsert=true
                                isShow=false
                                // Runs after the banner is hidden and the flags are reset, so any
                                // listener that reacts by calling setData starts from a fresh
                                // state.
                                tryNext()

                            }

                            override fun onAnimationCancel(animation: Animator) {
                            }

                            override fun onAnimationRepeat(animation: Animator) {

                            }

                        })
                    }

                    outAnim?.start()

                }, 3000
            )
        }
    }

    private fun tryNext() {
        for (animListener in RoomDataObserver.instance.topAnimListener) {
            animListener.onRoomUserInTheme()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    /**
     * Locks on the view, so calls from different threads cannot interleave their use of the shared
     * builder.
     */
    @Synchronized
    fun setData(user: RoomUser) {
        vipView?.setVipLevel(user.vipLevel)

        // The background bitmap is decoded with the view's 218x29 dp size as the target.
        tvRoot?.background = BitmapDrawable(
            ImageUtil.decodeBitmapConsideringSize(
                context.resources,
                getBackgroundResource(user.vipLevel),
                getDpInt(218),
                getDpInt(29)
            )
        )

        builder.append(parseNick(user.nickName))

        if (!user.inviteFromNickName.isNullOrBlank()) {
            // Inviter identity 0 adds the owner label and 1 adds the admin label; any other value
            // adds no label, so only the inviter's nickname replaces ${name}.
            var ss: String = when (user.inviteFromIdentity) {
                0 -> {
                    StringUtil.getAdaptiveStringWithLanguage(
                        context.resources.getString(R.string.home_owner), context
                    )
                }
                1 -> {
                    StringUtil.getAdaptiveStringWithLanguage(
                        context.resources.getString(R.string.home_admin), context
                    )
                }
                else -> {
                    ""
                }
            }


            ss += parseNick(user.inviteFromNickName)

            builder.append(
                context.resources.getString(R.string.msg_enter_room_by_invite)
                    .replace("\${name}", ss)
            )
        } else {
            // Without an inviter, the text is the nickname, a space, then the enter_live string.
            builder.append(" " + context.resources.getString(R.string.enter_live))

        }


        title?.text = builder.toString()
        builder.clear()


        if (inAnim == null) {
            inAnim = ObjectAnimator.ofFloat(tvRoot, "alpha", 0f, 1f)
            inAnim?.duration = 500
            inAnim?.addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {
                    tvRoot?.visible()
                }

                override fun onAnimationEnd(animation: Animator) {

                }

                override fun onAnimationCancel(animation: Animator) {
                }

                override fun onAnimationRepeat(animation: Animator) {
                }

            })
        }

        // While the banner is already visible, only the text and background change, and the
        // countdown below still restarts.
        if (!isShow) {
            // Cancelling first makes start replay the fade from alpha 0.
            inAnim?.cancel()
            inAnim?.start()
            isShow = true
        }
        resetCountDown()
    }


}
