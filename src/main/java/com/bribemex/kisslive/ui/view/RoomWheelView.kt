/*
 * Drives the room wheel game's view. The centre button moves between join, wait, start and playing
 * states through the show methods, and each state sets the image, whether clicks are taken and
 * whether the shadow pulses. A join click may first show a confirm tip that a per-user MMKV flag
 * can silence; the tip then hands off to joinGame, which checks gold against the ticket price
 * before asking the controller to join. One lazily built animator pulses the shadow's alpha, is
 * cancelled by every hide path and is dropped on detach, while lightIv's background animation is
 * restarted on window focus changes.
 */
package com.bribemex.kisslive.ui.view

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.util.AttributeSet
import android.view.View
import com.bribemex.kisslive.R
import com.bribemex.kisslive.app.CommonInfoProvider
import com.bribemex.kisslive.engine.provider.UserAccountProvider
import com.bribemex.kisslive.model.RoomWheelUser
import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.ui.widget.BaseRelativeLayout
import com.bribemex.kisslive.ui.widget.dialog.DialogProvider
import com.bribemex.kisslive.util.AppUtil
import com.bribemex.kisslive.util.mmkv.MMKVUtil
import kotlinx.android.synthetic.main.view_room_wheel.view.*

/**
 * 直播间转盘View
 */

class RoomWheelView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : BaseRelativeLayout(context, attrs, defStyleAttr) {

    // Built on the first showShadow and reused; it is nulled on detach, so a later showShadow
    // builds a new one.
    private var shadowAnimator: ValueAnimator? = null

    private fun showShadow() {
        shadowIv?.visibility = VISIBLE
        // The != true test treats a missing animator and a stopped one alike, and leaves a running
        // pulse alone.
        if (shadowAnimator?.isRunning != true) {
            if (shadowAnimator == null) {
                shadowAnimator = ObjectAnimator.ofFloat(shadowIv, "alpha", 0f, 1f)
                        .setDuration(700)
                // With REVERSE and INFINITE, the shadow goes from alpha 0 to 1 in 700 ms, back
                // again, and repeats until cancelled.
                shadowAnimator?.repeatMode = ValueAnimator.REVERSE
                shadowAnimator?.repeatCount = ValueAnimator.INFINITE
            }
            shadowAnimator?.start()
        }
    }

    private fun hideShadow() {
        shadowAnimator?.cancel()
        shadowIv?.visibility = GONE
    }


    /**
     * 报名游戏（进门票数不足弹窗提示）
     */
    fun joinGame(canJoinGame: Boolean) {
        // The gold check applies only when joining: with ticketsPrice 100 and gold 80, the
        // insufficient-gold prompt shows and joinRoomWheel is not called. A missing queue entity
        // counts as price 0.
        if (canJoinGame) {
            val ticketsPrice = RoomDataCenter.instance.gameWheelQueueEntity?.ticketsPrice ?: 0
            if (ticketsPrice > UserAccountProvider.instance().gold) {
                RoomDataCenter.instance.controller.showGoldIsInsufficient(true)
                return
            }
        }
        RoomDataCenter.instance.controller.joinRoomWheel(canJoinGame)
    }

    fun getWheelDivisionView(): WheelDivisionView? {
        return findViewById(R.id.wheelDivisionView)
    }

    override fun initView() {
        View.inflate(context, R.layout.view_room_wheel, this)
    }

    fun rootHide() {
        hideShadow()
    }

    fun update(wheelUserList: ArrayList<RoomWheelUser>?) {
        wheelDivisionView.data = (wheelUserList)
    }

    fun showJoin(canJoinGame: Boolean) {
        centerIv?.run {
            setAnimationEnable(canJoinGame) //中间的 禁止开启动画
            isClickable = true
            // Each showJoin replaces the listener, so a click uses the canJoinGame from the latest
            // call.
            setOnClickListener {
                // The tip is skipped once the per-user flag is stored as true; a missing or false
                // flag still shows it, and only when canJoinGame is true.
                if (MMKVUtil.instance.decodePrimitive("RoomWheelJoinTipNoLonger_" + UserAccountProvider.instance().userId, Boolean::class.java)?.takeIf { it } != true && canJoinGame) {
                    RoomDataCenter.instance.controller.fragmentManager?.run {
                        // The tip text is looked up by the app language string, with ${price}
                        // replaced by the current ticket price.
                        val wheelJoinTip = CommonInfoProvider.wheelCommonInfo?.wheelJoinTipsText.let { newValue -> newValue?.get(AppUtil.getAppLanguageString())?.replace("\${price}", "${RoomDataCenter.instance.gameWheelQueueEntity?.ticketsPrice}") }
                        DialogProvider.showCommonDialog(
                                wheelJoinTip,
                                context.getString(R.string.confirm),
                                context.getString(R.string.cancel),
                                {
                                    joinGame(canJoinGame)
                                },
                                null,
                                {
                                    // This callback stores the per-user flag, so later clicks go
                                    // straight to joinGame.
                                    MMKVUtil.instance.encodePrimitive("RoomWheelJoinTipNoLonger_" + UserAccountProvider.instance().userId, true)
                                },
                                false).show(this, "RoomWheelJoinTip", RoomDataCenter.instance.controller.mContext?.get())
                    } ?: joinGame(canJoinGame)
                } else {
                    joinGame(canJoinGame)
                }
            }

            if (canJoinGame) {
                setImageResource(R.mipmap.ic_room_wheel_center_join_enable)
            } else {
                setImageResource(R.mipmap.ic_room_wheel_center_join_disable)
            }
        }
        hideShadow()
    }

    fun showWait() {
        centerIv?.run {
            // Turns off clicks but keeps the listener set earlier; a later showJoin or showStart
            // sets a new one.
            isClickable = false
            setImageResource(R.mipmap.ic_room_wheel_center_wait)
        }
        hideShadow()
    }

    fun showStart(canStart: Boolean) {
        centerIv?.run {
            isClickable = canStart
            if (canStart) {
                // Replaces any join listener, so a click in this state only starts the wheel.
                setOnClickListener { RoomDataCenter.instance.controller.startRoomWheel() }

                setImageResource(R.mipmap.ic_room_wheel_center_start_enable)
                // Only the enabled start state pulses the shadow; every other state hides it.
                showShadow()
            } else {
                setImageResource(R.mipmap.ic_room_wheel_center_start_disable)
                hideShadow()
            }
        }
    }

    fun showPlaying() {
        centerIv?.run {
            isClickable = false
            setImageResource(R.mipmap.ic_room_wheel_center_playing)
        }
        hideShadow()
    }

    override fun onDetachedFromWindow() {
        hideShadow()
        this.shadowAnimator = null
        lightIv?.run {
            // Clearing the background makes the focus handler's nullable cast skip lightIv until a
            // background is set again.
            background = null
        }
        super.onDetachedFromWindow()
    }

    override fun onWindowFocusChanged(hasWindowFocus: Boolean) {
        super.onWindowFocusChanged(hasWindowFocus)
        lightIv?.run {
            (background as AnimationDrawable?)?.run {
                if (!isRunning) {
                    start()
                }
            }
        }
    }
}
