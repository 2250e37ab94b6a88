/*
 * Draws a circular prize wheel and spins it so that it lands on a chosen prize. Setting prizeData
 * resets the wheel and redraws it. onDraw splits the circle into equal sectors and draws each
 * prize's image, clipped to a circle and rotated to its sector; it loads missing images through
 * Glide and redraws when they arrive. start() runs a ValueAnimator whose values rotate the whole
 * view through rotateBackground, calls callback.startSpin before the run and passes the chosen
 * prize to callback.endSpin when it ends. Detaching from the window cancels a running spin.
 */
package com.bribemex.kisslive.ui.view

import android.animation.Animator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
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

import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat

import com.bribemex.kisslive.R
import com.bribemex.kisslive.net.bean.entity.LotteryPrizeEntity
import com.bribemex.kisslive.util.StringUtil
import com.bribemex.kisslive.util.ViewUtil

import com.bumptech.glide.Glide

import com.bumptech.glide.request.target.CustomTarget

import com.bumptech.glide.request.transition.Transition

class LotteryWheelDivisionView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    /**
     * Angle in degrees where sector 0 begins; the prizeData setter, onDraw and start() reset it to
     * -30, and during a spin it follows the animated value modulo 360.
     */
    private var startAngle = 0f
    //奖品信息，包含文字和图片
    var prizeData: List<LotteryPrizeEntity>? = null
        set(value) {
            // Stops any spin in progress before the list is replaced and the wheel redrawn.
            animator?.cancel()
            startAngle = -30f
            field = value
            invalidate()
        }
    /**
     * These objects are reused on every draw: paint carries the current fill color, path holds the
     * circular clip and prizeRect holds the image bounds.
     */
    private var paint: Paint? = null
    private var path: Path? = null
    private var backgroundPath: Path? = null
    private var prizeRect: Rect? = null
    private var backgroundRect: Rect? = null

    init{
        paint = Paint()
        paint?.style = Paint.Style.FILL
        path = Path()
        backgroundPath = Path()
        prizeRect = Rect()
        backgroundRect = Rect()
        setBackgroundResource(R.mipmap.bg_lottery_view)
    }


    /**
     * 下载奖品图片
     */
    private fun downloadAvatar(entity: LotteryPrizeEntity) {
        try {
            // Requests the image as a Bitmap with a 60000 ms timeout; the target stores it on the
            // entity, so later draws use it directly.
            var option = Glide.with(context).asBitmap().timeout(60000)
            var url = entity.imgurl
            if (entity.imgurl?.contains("") == true){
                url = entity.imgurl?.replace("", "png")
            }
            option.load(StringUtil.getImageUrl(url,""))
                .into(object : CustomTarget<Bitmap?>(){
                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap?>?) {
                        try {
                            entity.imgBitmap = resource
                            invalidate()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        } catch (e: Error) {
                            e.printStackTrace()
                        }
                    }

                    override fun onLoadCleared(placeholder: Drawable?) {

                    }
                })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Created by start(), then cancelled and dropped on detach, so it stops driving a view that
     * has left the window.
     */
    var animator: ValueAnimator? = null
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        animator?.cancel()
        animator = null
    }

    @SuppressLint("DrawAllocation")
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Nothing is drawn for a null or empty list, which also keeps count above zero for the
        // division below.
        if (prizeData.isNullOrEmpty()) return
        startAngle=-30f
        val count = prizeData!!.size
        //每个扇区的角度大小
        val mAngle = 360 / count.toFloat()
        paint?.apply {
            // 绘制扇区和奖品
            repeat(count) {
                //画扇区的圆弧形
                color = ContextCompat.getColor(context, R.color.transparent)
                // The modulo keeps the start below 360; with 6 prizes, sector 5 starts at 270.
                val itemStartAngle = (startAngle+ it * mAngle) % 360
                canvas.drawArc(
                    RectF(
                        0f,
                        0f,
                        width.toFloat(),
                        height.toFloat()
                    ), itemStartAngle, mAngle, true, this
                )
                // Saves the canvas state so that restore() undoes this prize's rotation and clip
                // before the next prize; without it, they would add up across prizes. Each prize
                // is drawn at the top centre and then turned by its sector's middle angle: with 6
                // prizes, prize 0 turns 0 degrees and prize 1 turns 60.
                canvas.save()

                //按奖品位置旋转画布
                canvas.rotate(
                    itemStartAngle + mAngle / 2f,
                    width / 2f,
                    height / 2f
                )

                //画奖品的背景圆
                canvas.drawCircle(
                    width / 2f,
                    ViewUtil.convertDIP2PXFloat(context,54f),
                    ViewUtil.convertDIP2PXFloat(context,22f),
                    this
                )

                // The prize at the same index as its sector.
                val prize = prizeData?.get(it)

                /**
                 * 画奖品图片
                 */
                val mPrizeWidth = ViewUtil.convertDIP2PX(context,40f)
                val mPrizeTop = ViewUtil.convertDIP2PX(context,34f)
                // Uses the downloaded bitmap when present; otherwise it requests one, and every
                // draw repeats the request until a bitmap has been stored on the entity.
                var mPrizeBitmap = prize?.imgBitmap?:let {
                    if (prize != null){
                        downloadAvatar(prize)
                    }
                    //图片尚未下载时显示默认图片
                    BitmapFactory.decodeResource(context.resources, 0)
                }

                //画圆形头像
                path?.reset()
                color = ContextCompat.getColor(context, R.color.white)
                path?.addCircle(
                    width/ 2f,
                    mPrizeTop + mPrizeWidth/2f,
                    mPrizeWidth/2f,
                    Path.Direction.CCW)
                // Clips to a circle of 20dp radius centred horizontally, 54dp from the top, so the
                // square image appears round.
                path?.let { canvas.clipPath(it) }
                prizeRect?.apply {
                    setEmpty()
                    set(
                        width / 2 - (mPrizeWidth/2),
                        mPrizeTop,
                        width / 2 + (mPrizeWidth/2),
                        mPrizeTop + mPrizeWidth
                    )
                    // Scales the whole bitmap into the 40dp square inside the clip.
                    mPrizeBitmap?.let { canvas.drawBitmap(it, null, this, paint) }
                }
                canvas.restore()
            }
        }
    }



    /**
     * Rotates the entire view rather than the canvas, so the background set in init turns together
     * with the prizes.
     */
    fun rotateBackground(angle: Float){
        rotation=angle
        invalidate()
    }


    /**
     * Called at the start and end of each spin run by start().
     */
    interface AnimEndCallback {
        fun startSpin();
        fun endSpin(entity: LotteryPrizeEntity?);
    }
    var callback: AnimEndCallback? = null;

    /**
     * 加速旋转的动画，并自动减速停到指定的奖品上面
     */
    @SuppressLint("NewApi")
    fun start(stopPosition:Int) {
        startAngle = -30f
        val offsetAngle = 360f / prizeData!!.size
        // The angle the spin ends on before the extra turns, which needs non-null prizeData. For
        // example, with 6 prizes and stopPosition 1: offset 60, (-30 + 60*5) % 360 = 270, plus 30
        // gives 300. stopPosition 0 gives 330 + 30 = 360.
        val targetAngle = ((startAngle + offsetAngle * (prizeData!!.size - stopPosition))) % 360 + offsetAngle/2
        //在目标角度的基础上，再加15圈（5400度），使指针有转过几圈的效果
        animator = ValueAnimator.ofInt(startAngle.toInt(),(targetAngle + 5400).toInt())
        animator?.run {
            // The spin lasts 4 seconds.
            duration = 4000
            // Uses the cubic curve on API 22 and above and an accelerate-decelerate curve below
            // that.
            interpolator = if (Build.VERSION.SDK_INT>=22) {
                PathInterpolator( 0.60f,  0.20f, 0.25f, 1.0f)
            } else {
                AccelerateDecelerateInterpolator()
            }
            addUpdateListener {
                // Each frame sets the view rotation to the raw animated angle, for example -30 up
                // to 5700 for a target of 300.
                rotateBackground((animator?.animatedValue as Int?)?.toFloat() ?: 0f)
                // Keeps startAngle as the current angle modulo 360.
                startAngle = it.animatedValue.toString().toInt().toFloat() % 360f
                ViewCompat.postInvalidateOnAnimation(this@LotteryWheelDivisionView)
            }
            addListener(object : OnAnimListener(){
                override fun onAnimationEnd(animation: Animator) {
                    if (prizeData.isNullOrEmpty()) return
                    // Reports the prize at stopPosition wrapped by the list size; the early return
                    // skips the callback if the list was emptied in the meantime.
                    callback?.endSpin(prizeData?.get(stopPosition % (prizeData?.size?:1)))
                }
            })
            // startSpin is called before the animator begins running.
            callback?.startSpin()
            start()
        }
    }

}
