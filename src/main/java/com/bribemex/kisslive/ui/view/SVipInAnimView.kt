/*
 * Shows a sliding entry banner with an SVGA animation. initView inflates view_s_vip_in_anim. show
 * builds two label text views inside a launchIO coroutine, then on the main thread starts the
 * slide of the root view and asks SVGADispatcher to play animName into svgaView with those labels.
 * The slide is one AnimatorSet of two translationX animators played in sequence: in from one
 * screen width over 1500 ms, then out to the opposite side over 1000 ms, mirrored when
 * ViewUtil.isRtl is true. slideAnim and svgaFeatureTask are shared by show, reset and
 * onDetachedFromWindow, which cancel them.
 */
package com.bribemex.kisslive.ui.view

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Color
import android.text.TextPaint
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope
import cn.dranovel.simple_network_engine.other.DebugLog
import com.bribemex.kisslive.R
import com.bribemex.kisslive.nim.common.util.sys.ScreenUtil
import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.svga.SVGADispatcher
import com.bribemex.kisslive.ui.widget.BaseConstraintLayout
import com.bribemex.kisslive.util.ViewUtil
import com.bribemex.kisslive.util.coroutines.CoroutinesUtil.launchIO
import com.bribemex.kisslive.util.getDpInt
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.parseNick
import com.bribemex.kisslive.util.visible
import com.opensource.mysvgaex.featuretask.ISVGAFeatureTask
import com.opensource.mysvgaex.featuretask.SVGAFeatureTaskNilObject
import com.opensource.svgaplayer.SVGAImageView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.lang.ref.SoftReference

class SVipInAnimView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : BaseConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Built on the first initAnim call and reused by later ones; reset and detach cancel it.
     */
    private var slideAnim: AnimatorSet? = null

    /**
     * Starts as a nil object so show and detach can call cancel before any SVGA load exists.
     */
    private var svgaFeatureTask: ISVGAFeatureTask = SVGAFeatureTaskNilObject()

    /**
     * Held softly and replaced by each show; the slide-out end calls onEnd on it if it is still
     * reachable.
     */
    var listener: SoftReference<RoomStreamerView.EndListener>? = null

    /**
     * Builds the set only when slideAnim is null, but starts it on every call, so a later show
     * replays the same two animators.
     */
    private fun initAnim() {
        if (slideAnim == null) {

            val rtl = ViewUtil.isRtl()
            // Slide-in goes from a full screen width to 0. With a 1080 px screen it runs 1080 to 0
            // in LTR, entering from the right, and -1080 to 0 in RTL.
            ObjectAnimator.ofFloat(findViewById<ConstraintLayout>(R.id.root),
                "translationX",
                ScreenUtil.screenWidth * 1f * if (rtl) -1 else 1,
                0f * if (rtl) -1 else 1).apply {
                duration = 1500
                addListener(object : Animator.AnimatorListener {
                    // Child index 1 is the slide-out, because playSequentially below adds anim1
                    // first and anim2 second.
                    override fun onAnimationEnd(animation: Animator) {
                        // keep the banner on screen before it slides out
                        slideAnim?.childAnimations?.get(1)?.startDelay = 2000
                    }

                    // Shows the root again as each slide-in begins, since the slide-out end hides
                    // it with gone.
                    override fun onAnimationStart(animation: Animator) {
                        findViewById<ConstraintLayout>(R.id.root)?.also { rootV ->
                            visible(rootV)
                        }
                    }

                    override fun onAnimationCancel(animation: Animator) {

                    }

                    override fun onAnimationRepeat(animation: Animator) {

                    }
                })
            }.let { anim1 ->
                ObjectAnimator.ofFloat(findViewById<ConstraintLayout>(R.id.root),
                    "translationX",
                    0f * if (rtl) -1 else 1,
                    ScreenUtil.screenWidth * 1f * if (rtl) 1 else -1).apply {
                    // Slide-out goes from 0 to minus a screen width in LTR, leaving to the left,
                    // and to plus a screen width in RTL.
                    addListener(object : Animator.AnimatorListener {
                        override fun onAnimationStart(animation: Animator) {

                        }

                        override fun onAnimationEnd(animation: Animator) {
                            // Hides the root after it has left the screen, cancels the set through
                            // reset, and then notifies the listener.
                            findViewById<ConstraintLayout>(R.id.root)?.also { rootV ->
                                gone(rootV)
                            }
                            reset()
                            listener?.get()?.onEnd()
                        }

                        override fun onAnimationCancel(animation: Animator) {

                        }

                        override fun onAnimationRepeat(animation: Animator) {

                        }

                    })
                    duration = 1000
                }.let { anim2 ->
                    slideAnim = AnimatorSet().apply {
                        playSequentially(anim1, anim2)
                    }
                }
            }

        }
        slideAnim?.start()
    }

    /**
     * Only inflates the layout; the slide is built and started by show.
     */
    override fun initView() {
        View.inflate(context, R.layout.view_s_vip_in_anim, this)
    }

    /**
     * Cancels the slide and any pending SVGA load so they stop driving the view after it leaves
     * the window. The listener is dropped first, so the cancelled slide does not call it.
     */
    override fun onDetachedFromWindow() {
        listener = null
        slideAnim?.cancel()
        svgaFeatureTask.cancel()
        super.onDetachedFromWindow()
    }

    /**
     * Does nothing when RoomDataCenter holds no controller context. The listener is still stored
     * in that case.
     */
    fun show(nickName : String , animName: String, listener: SoftReference<RoomStreamerView.EndListener>?) {
        // Stops any slide still running before the new listener is stored.
        reset()
        this.listener = listener
        RoomDataCenter.getInstance().controller.mContext?.get()?.also { act ->
            act.lifecycleScope.launchIO {
                try {
                    val tv1 : AppCompatTextView
                    val tv2 : AppCompatTextView
                    val textPaint: TextPaint

                    textPaint= TextPaint()
                    textPaint.textSize=20f
                    textPaint.color=Color.WHITE

                    tv1 = AppCompatTextView(context)
                    tv1.text = nickName.parseNick()
                    tv1.setTextColor(Color.WHITE)
                    tv1.setTextSize(TypedValue.COMPLEX_UNIT_PX,20f)
                    // The nick label is fixed at 55 dp by 18 dp on one line, so a long nick is cut
                    // with an ellipsis at the end.
                    tv1.width= getDpInt(55)
                    tv1.height= getDpInt(18)
                    tv1.setLines(1)
                    tv1.gravity= Gravity.CENTER
                    tv1.ellipsize= TextUtils.TruncateAt.END

                    tv2 = AppCompatTextView(context)
                    tv2.text=context?.resources?.getString(R.string.enter_live)
                    tv2.setTextColor(Color.WHITE)
                    tv2.setTextSize(TypedValue.COMPLEX_UNIT_PX,20f)
                    // The "enter live" label uses the same 20 px white style in a 69 dp by 18 dp
                    // box.
                    tv2.width= getDpInt(69)
                    tv2.height= getDpInt(18)
                    tv2.setLines(1)
                    tv2.gravity= Gravity.CENTER
                    tv2.ellipsize= TextUtils.TruncateAt.END

                    // Animation and view calls run on the main thread; only the label setup above
                    // runs in the IO coroutine.
                    withContext(Dispatchers.Main) {
                        initAnim()
                        // Cancels the previous SVGA load before replacing the task, so only the
                        // latest one keeps driving svgaView.
                        svgaFeatureTask.cancel()
                        DebugLog.e("OASEWPGDTORI", "飘屏动画 (SVipInAnimView) --> animName = ${animName}")
                        svgaFeatureTask = SVGADispatcher.getInstance().loadRoomStreamerView(
                            findViewById<SVGAImageView>(R.id.svgaView),
                            animName,
                            null,
                            null,
                            tv1,
                            tv2,
                            null,
                            null,
                            null,
                            listener,
                            true,
                            nickName.parseNick(),
                            context?.resources?.getString(R.string.enter_live) ?: "",
                            textPaint)
                    }
                }catch (e : Exception){
                    // Any exception is only printed. If it is thrown before the main-thread block,
                    // neither the slide nor the SVGA load starts.
                    e.printStackTrace()
                }
            }
        }
    }



    /**
     * Cancels only the slide. The SVGA task is cancelled separately in show and
     * onDetachedFromWindow.
     */
    private fun reset() {
        slideAnim?.cancel()
    }

}
