package com.bribemex.kisslive.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView

import com.bribemex.kisslive.R
import com.bribemex.kisslive.ui.widget.BaseLinearLayout
import com.bribemex.kisslive.ui.widget.TouchDownImageView

/**
 * Single image button whose icon shows a recording or playback state, with a word over it.
 */
class AudioButtonView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BaseLinearLayout(context, attrs, defStyleAttr) {
    override fun initView() {
        View.inflate(context, R.layout.view_audio_button, this)
    }

    enum class State {
        RECORD,
        FINISH,
        PLAY,
        PAUSE
    }
    /**
     * The listener goes to the inner image, not to this layout. Taps elsewhere in the view are not
     * delivered.
     */
    override fun setOnClickListener(onClickListener: OnClickListener?) {
        findViewById<TouchDownImageView?>(R.id.iv)?.setOnClickListener(onClickListener)
    }

    /**
     * The state is not stored here. Each call only swaps the icon and the word that says what a
     * touch does, so the caller keeps track of the current state.
     */
    fun show(state: State){
        when(state){
            State.RECORD -> {
                findViewById<TouchDownImageView?>(R.id.iv)?.setImageResource(R.mipmap.ic_audio_button_record)
                findViewById<TextView?>(R.id.tv)?.setText(R.string.audio_button_record)
            }
            State.FINISH -> {
                findViewById<TouchDownImageView?>(R.id.iv)?.setImageResource(R.mipmap.ic_audio_button_finish)
                findViewById<TextView?>(R.id.tv)?.setText(R.string.audio_button_stop)
            }
            State.PLAY -> {
                findViewById<TouchDownImageView?>(R.id.iv)?.setImageResource(R.mipmap.ic_audio_button_play)
                findViewById<TextView?>(R.id.tv)?.setText(R.string.play)
            }
            State.PAUSE -> {
                findViewById<TouchDownImageView?>(R.id.iv)?.setImageResource(R.mipmap.ic_audio_button_pause)
                findViewById<TextView?>(R.id.tv)?.setText(R.string.audio_button_stop)
            }
            else -> {}
        }
    }
}
