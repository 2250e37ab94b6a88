/*
 * Draws one PK seat: an avatar with a team-colored stroke or an empty/locked placeholder, an
 * optional team backdrop, a speaking ripple, a nickname and a result image. A parent calls
 * updateUser with the user and size values, and later may call startRipple and showResult. Taps on
 * the seat root go to the listener set by setOnItemClickListener, along with the level given to
 * updateUser.
 */
package com.bribemex.kisslive.ui.view.pk

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.bribemex.kisslive.R
import com.bribemex.kisslive.model.RoomPKInfoEntity
import com.bribemex.kisslive.ui.view.RippleViewV2
import com.bribemex.kisslive.ui.widget.BaseConstraintLayout
import com.bribemex.kisslive.ui.widget.PkSeatClickListener
import com.bribemex.kisslive.util.StringUtil
import com.bribemex.kisslive.util.getDpInt
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.load
import com.bribemex.kisslive.util.parseNick
import com.bribemex.kisslive.util.visible
import com.google.android.material.imageview.ShapeableImageView
import com.bribemex.kisslive.util.inVisible as invisible

class PkSeatView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : BaseConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Read at tap time, not captured, so a listener set after updateUser still gets taps.
     */
    var mPkSeatClickListener: PkSeatClickListener? = null

    override fun initView() {
        inflate(context, R.layout.layout_pk_seat, this)
    }

    /**
     * This makes the image visible, and nothing in this class hides it again.
     */
    fun showResult(resId: Int) {
        findViewById<AppCompatImageView?>(R.id.pkResultImage).let {
            it?.visible()
            it?.setImageResource(resId)
        }
    }

    fun setOnItemClickListener(pkSeatClickListener: PkSeatClickListener) {
        mPkSeatClickListener = pkSeatClickListener
    }

    /**
     * A null user leaves every child unchanged. After each size field is changed, layoutParams is
     * assigned back, because setting it makes the view request a new layout and changing the
     * fields alone does not.
     */
    fun updateUser(level: Int, aTeam: Boolean, user: RoomPKInfoEntity.GroupUser?, bgWidth: Int, seatWidth: Int, rippleWidth: Int, nameMarginTop: Int) {
        user?.apply {
            findViewById<ConstraintLayout?>(R.id.roomPkSeatRoot).let {
                it?.apply {
                    setOnClickListener {
                        mPkSeatClickListener?.onSeatClick(level)
                    }
                }
            }
            findViewById<ShapeableImageView?>(R.id.roomPkSeatUser).apply {
                this?.apply {
                    this.layoutParams.also {
                        it.width = getDpInt(seatWidth)
                        it.height = getDpInt(seatWidth)

                        this@apply.layoutParams = it
                    }

                    // With an avatar, the image gets a stroke whose color depends on the team,
                    // plus padding of getDpInt(2) that keeps the picture inside the stroke ring.
                    // Without one, stroke and padding go back to zero, because the same seat is
                    // reused by later updateUser calls. The placeholder then depends on user.lock.
                    if (!user.headImg.isNullOrBlank()) {
                        load(this@apply, StringUtil.getImageUrl(user.headImg, "_200x200_100_100"))
                        this@apply.strokeColor = ColorStateList.valueOf(Color.parseColor( if (aTeam) "#FF2CAE" else "#2C7EFF"))
                        this@apply.strokeWidth = getDpInt(2).toFloat()

                        getDpInt(2).let {
                            this@apply.setPadding(it, it, it, it)
                        }
                    } else {
                        this@apply.strokeWidth = 0F
                        this@apply.setPadding(0, 0, 0, 0)

                        this@PkSeatView.findViewById<ShapeableImageView?>(R.id.pkSeatUserBg)?.gone()

                        if (!user.lock) {
                            this@apply.setImageResource(R.mipmap.bg_pk_seat_normal)
                        } else {
                            this@apply.setImageResource(R.mipmap.bg_pk_seat_locked)
                        }
                    }
                }
            }

            findViewById<RippleViewV2?>(R.id.roomPkSeatRipple)?.apply {
                this.layoutParams.also {
                    it.width = getDpInt(rippleWidth)
                    it.height = getDpInt(rippleWidth)

                    this@apply.layoutParams = it
                }

            }
            findViewById<ShapeableImageView?>(R.id.pkSeatUserBg)?.apply {
                this?.apply {
                    // A bgWidth of 0 always hides the backdrop. Otherwise the backdrop appears
                    // only when there is an avatar, so an empty seat never gets a team backdrop.
                    if (bgWidth == 0) {
                        this@apply.gone()
                    } else {
                        if (!user.headImg.isNullOrBlank()) {
                            this@apply.visible()

                            this@apply.layoutParams.also {
                                it.width = getDpInt(bgWidth)
                                it.height = getDpInt(bgWidth)

                                this@apply.layoutParams = it
                            }
                            if (aTeam) {
                                this@apply.setBackgroundResource(R.mipmap.bg_pk_p2p_user_seat_red)
                            } else {
                                this@apply.setBackgroundResource(R.mipmap.bg_pk_p2p_user_seat_blue)
                            }
                        } else {
                            this@apply.gone()
                        }
                    }
                }
            }

            findViewById<AppCompatTextView?>(R.id.pkSeatUserName).apply {
                this?.apply {
                    (this.layoutParams as ConstraintLayout.LayoutParams).also {
                        it.topMargin = getDpInt(nameMarginTop)

                        this@apply.layoutParams = it
                    }

                    if (user.nickName.isNullOrBlank()) {
                        // Invisible instead of gone keeps the name's space, so the seat's layout
                        // does not shift when the nickname is missing.
                        this@apply.invisible()
                    } else {
                        this@apply.visible()
                        this@apply.text = parseNick(user.nickName)
                    }
                }
            }
        }
    }

    /**
     * View.post runs the animation on the UI thread's queue, after any pending layout, whichever
     * thread delivers speaker updates. The ripple is looked up again when the posted task runs.
     */
    fun startRipple() {
        findViewById<RippleViewV2?>(R.id.roomPkSeatRipple)?.let { ripple ->
            ripple?.post {
                findViewById<RippleViewV2?>(R.id.roomPkSeatRipple)?.apply {
                    this?.startRippleAnimation()
                }
            }
        }
    }
}
