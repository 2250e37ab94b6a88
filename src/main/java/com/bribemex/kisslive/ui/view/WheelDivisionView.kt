/*
 * Draws a wheel of equal pie slices, one per RoomWheelUser, each filled with a colour by index and
 * carrying a round avatar at its middle. Assigning data redraws the wheel. If a user has weedOut
 * == 1, it instead spins for four seconds so that user's slice ends centred at the top, then
 * reports through AnimEndCallback. The spin animator changes startAngle every frame, and both
 * onDraw and getAvatarAngle read it to place slice 0. Avatars load lazily through Glide, are
 * cached on the user object and trigger a redraw when ready.
 */
package com.bribemex.kisslive.ui.view

import android.annotation.SuppressLint
import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.PathInterpolator
import androidx.core.view.ViewCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.bribemex.kisslive.R
import com.bribemex.kisslive.model.RoomWheelUser
import com.bribemex.kisslive.util.StringUtil
import com.bribemex.kisslive.util.ViewUtil
import java.util.ArrayList

class WheelDivisionView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    var data: ArrayList<RoomWheelUser>? = null
        set(value) {
            // A running spin is stopped and slice 0 is put back at 12 o'clock before the list is
            // swapped, so the new data never starts from a half-finished rotation.
            animator?.cancel()
            startAngle = -90f
            field = value
            var stopPosition = 0
            var hasWolfOut = false
            // Every user is checked, so if several have weedOut == 1 the last one checked decides;
            // indexOf turns it back into a position for start.
            field?.forEach {
                if (it.weedOut == 1) {
                    stopPosition = field?.indexOf(it) ?: 0
                    hasWolfOut = true
                }
            }
            if (hasWolfOut) {
                start(stopPosition)
            } else {
                invalidate()
            }
        }

    private var paint: Paint? = Paint().apply {
        style = Paint.Style.FILL
    }

    private var path: Path? = Path()

    private var avatarRect: Rect? = Rect()
    /**
     * Where slice 0 begins, in degrees clockwise from 3 o'clock as Canvas arcs measure it, so -90
     * is 12 o'clock. During a spin it stays below 360 because each value is taken modulo 360.
     */
    var startAngle = -90f
    var animator: ValueAnimator? = null
    /**
     * Receives the result when the spin ends; when null the result is dropped.
     */
    var callback: AnimEndCallback? = null

    @SuppressLint("DrawAllocation")
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        val data = data ?: return
        if (data.isEmpty()) return
        val size = data.size
        // Example: 4 users give 90° slices, so with startAngle -90 slice 0 spans -90..0, the
        // top-right quarter.
        val angle: Float = 360f / size
        (0 until size).forEach {
            paint?.also { paint ->
                val start = startAngle + it * angle


                paint.color = getColor(it)

                canvas.drawArc(
                        RectF(
                                0f, 0f,
                                width.toFloat(), height.toFloat()
                        ),
                        start,
                        angle,
                        true,
                        paint
                )

                // save and restore bracket the rotation and avatar clip, so each slice starts
                // drawing from an unrotated, unclipped canvas.
                canvas.save()

                // Rotating about the centre lets the avatar always be drawn at top centre in local
                // coordinates and still land in the middle of its slice.
                canvas.rotate(getAvatarAngle(it).toFloat(), width / 2f, height / 2f)

                // With more than 7 slices the gap, avatar and white ring all shrink so the avatars
                // fit the narrower slices; the values are in dp.
                val isLargeCount = size > 7

                val avatarSpaceWidth = if (isLargeCount) 8f else 10f

                val avatarRadius = if (isLargeCount) 18f else 20f

                val avatarBgRadius = if (isLargeCount) 1.5f else 2f

                paint.color = context.resources.getColor(R.color.white)

                // White disc behind the avatar, larger than it by avatarBgRadius so it shows as a
                // ring.
                canvas.drawCircle(
                        width / 2f,
                        ViewUtil.convertDIP2PXFloat(
                                context,
                                avatarSpaceWidth + avatarBgRadius + avatarRadius
                        ),
                        ViewUtil.convertDIP2PXFloat(context, avatarBgRadius + avatarRadius),
                        paint
                )

                val user = data[it]
                val avatarSize = ViewUtil.convertDIP2PX(context, avatarRadius * 2)
                val avatarTop = ViewUtil.convertDIP2PX(context, avatarSpaceWidth + avatarBgRadius)
                // A user without a cached bitmap gets a load request and the empty-avatar
                // placeholder until the load finishes.
                val bitmap = kotlin.run {
                    user.avatarBitmap ?: run {
                        user.run {
                            downloadAvatar(this)
                        }
                        BitmapFactory.decodeResource(
                                context.resources,
                                R.mipmap.ic_user_empty_circle
                        )
                    }
                }

                path?.reset()
                path?.run {
                    addCircle(
                            width / 2f,
                            avatarTop + (avatarSize / 2f),
                            avatarSize / 2f,
                            Path.Direction.CCW
                    )
                    // Clipping to the circle makes the square bitmap draw as a round avatar; the
                    // restore below removes the clip.
                    canvas.clipPath(this)

                    avatarRect?.run {
                        setEmpty()
                        set(
                                width / 2 - avatarSize / 2,
                                avatarTop,
                                width / 2 + avatarSize / 2,
                                avatarTop + avatarSize
                        )
                        canvas.drawBitmap(bitmap, null, this, this@WheelDivisionView.paint)
                    }
                }
                canvas.restore()
            }
        }
    }

    /**
     * Loads the avatar at 40 dp and stores it on the user, so later draws reuse it, then redraws.
     * Exceptions are printed, not rethrown.
     */
    private fun downloadAvatar(user: RoomWheelUser) {
        try {
            Glide.with(context)
                    .asBitmap()
                    .load(StringUtil.getImageUrl(user.avatar, ""))
                    .override(ViewUtil.convertDIP2PX(context, 40))
                    .into(object : CustomTarget<Bitmap?>() {
                        override fun onResourceReady(
                                resource: Bitmap,
                                transition: Transition<in Bitmap?>?
                        ) {
                            try {
                                user.avatarBitmap = resource
                                this@WheelDivisionView.invalidate()
                            } catch (e: Exception) {
                                e.printStackTrace()
                            } catch (error: Error) {
                                error.printStackTrace()
                            }
                        }

                        override fun onLoadCleared(placeholder: Drawable?) {}
                    })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Rotation that brings the top-centre avatar to the middle of the slice at position: position
     * slices plus half a slice, shifted by how far startAngle is from -90. The first part uses
     * integer division, so with 7 users slice 0 gets 180/7 = 25 rather than 25.7.
     */
    private fun getAvatarAngle(position: Int): Int { return (
                    (
                            (((360 * position) + 180) / (data?.size ?: return 0))
                                    + (startAngle + 90)
                            ) % 360f
                    ).toInt() }

    /**
     * Only indexes 0..8 have colours; any further slice is filled with 0, which is fully
     * transparent.
     */
    private fun getColor(pos: Int) =
            when (pos) {
                0 -> context.resources.getColor(R.color.wheel_1)
                1 -> context.resources.getColor(R.color.wheel_2)
                2 -> context.resources.getColor(R.color.wheel_3)
                3 -> context.resources.getColor(R.color.wheel_4)
                4 -> context.resources.getColor(R.color.wheel_5)
                5 -> context.resources.getColor(R.color.wheel_6)
                6 -> context.resources.getColor(R.color.wheel_7)
                7 -> context.resources.getColor(R.color.wheel_8)
                8 -> context.resources.getColor(R.color.wheel_9)
                else -> 0
            }

    /**
     * Animates from -90 through 5400° (15 full turns) plus getStopPointerAngle, so the middle of
     * slice stopPosition stops at the top. Example with 4 users and stopPosition 1: offset 225,
     * end value 5535, final startAngle 135, slice 1 spans 225..315 with its middle at 270°, the
     * same direction as -90.
     */
    @SuppressLint("NewApi")
    fun start(stopPosition: Int) {
        startAngle = -90f
        val stopPointerAngle = getStopPointerAngle(stopPosition)
        animator = ValueAnimator.ofInt(
                startAngle.toInt(),
                5310 + stopPointerAngle
        ).apply {
            duration = 4000L
            // PathInterpolator needs API 22, so older devices fall back to accelerate-decelerate
            // easing.
            interpolator = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                PathInterpolator(0.6f, 0.2f, 0.25f, 1.0f)
            } else {
                AccelerateDecelerateInterpolator()
            }
            addUpdateListener {

                // Angles repeat every turn, so modulo 360 changes nothing on screen while keeping
                // startAngle small.
                startAngle = (it.animatedValue.toString().toInt() % 360f)

                ViewCompat.postInvalidateOnAnimation(this@WheelDivisionView)
            }
            addListener(object : OnAnimListener() {
                override fun onAnimationEnd(animation: Animator) {
                    val d = data
                    // With more than two users, the stopped one is passed to weedOut. With two,
                    // winner gets the other user as its first argument and the stopped user as its
                    // second.
                    if (d == null || d.isEmpty()) return
                    if (d.size > 2) {
                        callback?.weedOut(d[stopPosition])
                    } else {
                        callback?.winner(
                                if (stopPosition == 0) d[1] else d[0],
                                d[stopPosition]
                        )
                    }
                }
            })
            start()
        }
    }


    /**
     * Offset that places the stopped slice: (360 × (n − 1 − stopPosition) + 180) / n, reduced
     * modulo 360 and cut to whole degrees; 0 when data is null.
     */
    private fun getStopPointerAngle(stopPosition: Int): Int {
        val d = data ?: return 0
        val all = d.size
        val angle = (
                (
                        360f *
                                (
                                        (all - 1) -
                                                stopPosition
                                        )
                        ) + 180f
                ) / all % 360f
        return angle.toInt()
    }

    /**
     * Cancelling here stops update callbacks from invalidating a detached view and drops the
     * animator reference.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        animator?.cancel()
        animator = null
    }

    /**
     * Both methods receive users taken from data as it stands when the spin ends.
     */
    interface AnimEndCallback {
        fun weedOut(user: RoomWheelUser?)
        fun winner(loser: RoomWheelUser?, winner: RoomWheelUser?)
    }
}
