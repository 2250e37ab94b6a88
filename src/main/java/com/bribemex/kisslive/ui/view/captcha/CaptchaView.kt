/*
 * Slider puzzle view: reset decodes a Base64 background and patch, places the patch at a vertical
 * fraction of the patch area and resets the slider. Sliding moves the patch sideways in proportion
 * to progress, and the position is reported to the CaptchaCallBack as progress / 100. After a
 * reset with verify set, a touch listener records finger y positions and on lift either commits or
 * shows an error and requests a refresh.
 */
package com.bribemex.kisslive.ui.view.captcha

import android.content.Context
import android.graphics.BitmapFactory
import android.util.AttributeSet
import android.util.Base64
import android.view.MotionEvent
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.SeekBar
import androidx.constraintlayout.widget.ConstraintLayout
import com.bribemex.kisslive.R
import com.bribemex.kisslive.ui.widget.TouchDownImageView
import com.bribemex.kisslive.util.toastNow

//验证窗口
class CaptchaView : ConstraintLayout, Captcha {
    private var patch: ImageView? = null
    private var machineVerify: Boolean = true
    private var callBack: CaptchaCallBack? = null
    /**
     * Set on the first reset with verify true and never cleared; while set, the touch listener
     * commits instead of the release handler.
     */
    private var VERIFY_STATE = false
    private var patchX = 0
    private var isInit = true
    /**
     * Y coordinates of the current gesture, cleared on each press.
     */
    private val track: MutableList<Float> = ArrayList()

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        inflate(context, R.layout.layout_captcha, this)
        val seekBar = findViewById<CaptchaStateSeekBar>(R.id.seekBar)
        seekBar?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                this@CaptchaView.patchX = progress
                patch?.apply {
                    val params = this.layoutParams as FrameLayout.LayoutParams
                    // Maps progress onto the free width of the patch area; progress 50, area 300
                    // px and patch 84 px give a left margin of 0.5 × 216 = 108.
                    params.leftMargin = (this@CaptchaView.patchX / 100.0f * (this@CaptchaView.findViewById<FrameLayout>(
                        R.id.patchLay
                    ).width - this.width)).toInt()
                    this.layoutParams = params
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {
                (seekBar as CaptchaStateSeekBar).onSuccess()
                if (!this@CaptchaView.VERIFY_STATE) {
                    callBack?.commit(patchX / 100.0f)
                }
            }
        })
        findViewById<TouchDownImageView>(R.id.refresh)?.setOnClickListener {
            callBack?.refresh()
        }
    }

    private fun commit(flag: Boolean) {
        if (flag) {
            callBack?.commit(patchX / 100.0f)
        } else {
            toastNow(R.string.captcha_error)
            callBack?.refresh()
        }
    }

    private fun setBase64(img: ImageView?, base64: String) {
        val bytearray = Base64.decode(base64, Base64.DEFAULT)
        if (bytearray != null) {
            val decodedImage =
                BitmapFactory.decodeByteArray(bytearray, 0, bytearray.size)
            img?.setImageBitmap(decodedImage)
        }
    }

    private fun setPatch(y: Float, base64: String) {
        // Removing the old patch first means repeated resets leave just one.
        findViewById<FrameLayout>(R.id.patchLay).removeAllViews()
        patch = ImageView(context)
        val h = findViewById<FrameLayout>(R.id.patchLay).height
        // The patch is a square 0.28 of the area's height, and y scales over the height left over:
        // height 300 gives size 84 and, for y 0.5, a top margin of 108.
        val lp = FrameLayout.LayoutParams(
            (h * 0.28f).toInt(),
            (h * 0.28f).toInt()
        )
        lp.topMargin = (y.let { d ->
            ((h - (h * 0.28f).toInt()) * d).toInt()
        })
        patch?.layoutParams = lp
        findViewById<FrameLayout>(R.id.patchLay).addView(patch)
        setBase64(patch, base64)
    }

    private fun verifyMachine(): Boolean {
        // True only when more than two samples were recorded and some neighbouring pair differs; a
        // flat or very short track counts as failure.
        if (track.size > 2) {
            for (i in 1 until track.size) {
                if (track[i] != track[i - 1]) {
                    return true
                }
            }
        }
        return false
    }

    override fun reset(
        imgUrl: String,
        patchUrl: String,
        patchY: Float,
        verify: Boolean,
        callBack: CaptchaCallBack
    ) {
        if (!this@CaptchaView.VERIFY_STATE && verify) {
            this@CaptchaView.VERIFY_STATE = true
            initMachineVerify()
        }
        this.callBack = callBack
        findViewById<CaptchaStateSeekBar>(R.id.seekBar).reset()
        patchX = 0
        setBase64(findViewById<ImageView>(R.id.img), imgUrl)
        // Before the first layout the patch area's height is zero, so the first patch waits for a
        // layout pass; the listener removes itself so it runs once.
        if (this@CaptchaView.isInit) {
            this@CaptchaView.isInit = false
            val viewTreeObserver = findViewById<FrameLayout>(R.id.patchLay).viewTreeObserver
            viewTreeObserver.addOnGlobalLayoutListener(object :
                ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    setPatch(patchY, patchUrl)
                    findViewById<FrameLayout>(R.id.patchLay).viewTreeObserver.removeOnGlobalLayoutListener(
                        this
                    )
                }
            })
        } else {
            setPatch(patchY, patchUrl)
        }
    }

    private fun initMachineVerify() {
        // Every branch returns false so the seek bar still gets the events and moves as usual.
        findViewById<CaptchaStateSeekBar>(R.id.seekBar).setOnTouchListener(OnTouchListener { v, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    machineVerify = true
                    track.clear()
                    return@OnTouchListener false
                }
                MotionEvent.ACTION_MOVE -> {
                    track.add(event.y)
                    return@OnTouchListener false
                }
                MotionEvent.ACTION_UP -> {
                    // Commits the slider position, or on failure shows an error toast and asks the
                    // callback to refresh.
                    commit(verifyMachine())
                    return@OnTouchListener false
                }
            }
            false
        })
    }


}
