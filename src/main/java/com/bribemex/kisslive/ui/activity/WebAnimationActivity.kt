/*
 * Plays a single SVGA animation whose URL comes from the launching intent, then posts
 * EventWebAnimationCallBack on the default EventBus and closes itself. Tapping the animation view
 * closes it early. The remaining methods expose the context, lifecycle owner and loading dialog of
 * the activity.
 */
package com.bribemex.kisslive.ui.activity

import android.annotation.SuppressLint
import android.content.Context
import androidx.lifecycle.LifecycleOwner
import com.bribemex.kisslive.R
import com.bribemex.kisslive.eventbus.EventWebAnimationCallBack
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.svga.SVGADispatcher
import com.bribemex.kisslive.ui.activity.base.BaseActivity
import com.bribemex.kisslive.util.StringUtil
import com.opensource.svgaplayer.SVGACallback
import com.opensource.svgaplayer.SVGAImageView
import kotlinx.android.synthetic.main.activity_web_animation.*
import org.greenrobot.eventbus.EventBus

@Layout(R.layout.activity_web_animation)
class WebAnimationActivity : BaseActivity() {

    interface AnimationCallback {
        fun animationCallback()
    }

    var listener: AnimationCallback? = null

    @SuppressLint("CheckResult")
    override fun initData() {
        // With no "ANIMATION_URL" extra, nothing plays and the screen stays open until the view is
        // tapped.
        intent.getStringExtra("ANIMATION_URL")?.also {
            playAnimation(it)
        }
    }

    override fun initView() {
        setupSystemBar()
        web_animationIV?.setOnClickListener {
            finishActivity()
        }
    }

    fun playAnimation(animationUrl: String) {
        // A blank URL returns before any player setup, so neither the callback nor the event is
        // ever triggered.
        if (animationUrl.isBlank() || !animationUrl.endsWith("")) {
            return
        }
        //设置循环次数
        web_animationIV?.loops = 1
        //设置自动清除播放器内容
        web_animationIV?.fillMode = SVGAImageView.FillMode.Clear
        // In this class the event is posted only from onFinished. Closing by tap skips that post
        // here.
        web_animationIV?.callback = object : SVGACallback {
            override fun onFinished() {
                EventBus.getDefault().post(EventWebAnimationCallBack())
                finishActivity()
            }

            override fun onPause() {
            }

            override fun onRepeat() {
            }

            override fun onStep(frame: Int, percentage: Double) {

            }

        }
        // The raw URL is passed through StringUtil.getImageUrl before SVGADispatcher loads it into
        // the view.
        SVGADispatcher.getInstance().setSVGA(web_animationIV, StringUtil.getImageUrl(animationUrl, ""))
    }

    fun bindData(value: Any) {
    }

    fun context(): Context {
        return mContext
    }

    fun hideLoading() {
        dismissLoadingDialog()
    }

    fun lifeCycle(): LifecycleOwner {
        return this
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    fun showLoading() {
        showLoadingDialog()
    }

}
