/*
 * Shows a voice clip's remaining seconds in a label. While the clip plays, it also shows an SVGA
 * background picked by VIP state, and falls back to a static image if decoding fails. init must
 * run first to set the full length. start begins the animation and a coroutine that lowers the
 * label once per second, and pause cancels only that coroutine. reset cancels it, restores the
 * full length and swaps the background for the static image.
 */
package com.bribemex.kisslive.ui.view

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import com.bribemex.kisslive.R
import com.bribemex.kisslive.ui.widget.BaseConstraintLayout
import com.bribemex.kisslive.util.coroutines.CoroutinesUtil
import com.opensource.mysvgaex.SimpleSVGAManage
import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

class VoicePlayView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : BaseConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Full clip length set by init; reset copies it back into currentTime so a later start counts
     * down from the full length again.
     */
    private var maxTime = 0

    /**
     * Countdown coroutine from start; cancelled by start, pause and reset, and by itself when
     * currentTime reaches zero.
     */
    private var job: Job? = null

    fun init(audioTime: Int, textColor: Int = 0) {
        this.maxTime = audioTime
        currentTime = audioTime
        findViewById<TextView>(R.id.timeTv)?.text = "${currentTime}s"
        // Only non-zero colours are applied, so the default 0 keeps the layout's text colour.
        if (textColor != 0) {
            findViewById<TextView>(R.id.timeTv)?.setTextColor(textColor)
        }
    }

    /**
     * Seconds left; the countdown changes it only on the main dispatcher.
     */
    var currentTime = 0

    override fun initView() {
        inflate(context, R.layout.view_voice_play, this)
    }

    fun reset(isVip: Boolean = false) {
        pause()
        currentTime = maxTime
        findViewById<TextView>(R.id.timeTv)?.text = "${currentTime}s"
        when (isVip) {
            true -> findViewById<SVGAImageView>(R.id.bg)?.setImageResource(R.mipmap.bg_profile_audio_s_vip)
            false -> findViewById<SVGAImageView>(R.id.bg)?.setImageResource(R.mipmap.bg_profile_audio)
        }
    }

    fun start(isVip: Boolean = false) {

        // Cancelling first keeps a repeated start from running two countdowns at once.
        job?.cancel()

        findViewById<SVGAImageView>(R.id.bg)?.run {
            val fileName = when (isVip) {
                true -> "profile_voice_s_vip.svga"
                false -> "profile_voice.svga"
            }
            SimpleSVGAManage.decodeFromAssets(fileName, object : SVGAParser.ParseCompletion {
                override fun onComplete(videoItem: SVGAVideoEntity) {
                    this@run.setVideoItem(videoItem)
                    this@run.startAnimation()
                }

                override fun onError() {
                    when (isVip) {
                        true -> this@run.setImageResource(R.mipmap.bg_profile_audio_s_vip)
                        false -> this@run.setImageResource(R.mipmap.bg_profile_audio)
                    }
                }

            })
        }

        // Example: after init(3) the label reads 3s, then 2s and 1s at one and two seconds after
        // start. At the third tick currentTime reaches 0, the label keeps showing 1s and the job
        // cancels itself.
        job = CoroutinesUtil.launchIO {
            if (currentTime < 0) {
                return@launchIO
            }
            delay(1000)
            do {
                // The decrement and label update run on Main because views may only be touched
                // there. Cancelling at zero makes the following delay throw and end the loop.
                withContext(Dispatchers.Main) {
                    currentTime -= 1
                    if (currentTime > 0) {
                        findViewById<TextView>(R.id.timeTv)?.text = "${currentTime}s"
                    }
                    if (currentTime <= 0) {
                        job?.cancel()
                    }
                }
                if (currentTime < 0) {
                    break
                }
                delay(1000)
            } while (true)
        }
    }

    /**
     * Only the countdown stops; the SVGA background started by start keeps its current state.
     */
    fun pause() {
        job?.cancel()
    }

    fun setBackground(resId: Int) {
        findViewById<SVGAImageView>(R.id.bg)?.setBackgroundResource(resId)
    }

}
