/*
 * Shows a network quality icon and records the latest quality code in the shared RoomDataCenter
 * singleton. The icon starts as very good right after inflation. Each setSignalImg call writes the
 * code to currentNetWorkType and then swaps the image.
 */
package com.bribemex.kisslive.ui.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.bribemex.kisslive.R
import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.ui.widget.BaseConstraintLayout

class SignalView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : BaseConstraintLayout(context, attrs, defStyleAttr) {
    override fun initView() {
        inflate(context, R.layout.view_signal, this)
        findViewById<AppCompatImageView>(R.id.signalIv)?.setImageResource(R.mipmap.ic_signal_very_good)
    }


    /**
     * Codes map as follows: -1 is unknown, 0 is disconnected, and 1, 2, 5 and 6 are very good. Any
     * code outside -1 to 6, such as 7 or -2, gets the difference icon. The code is stored before
     * the lookup, so it is recorded even when signalIv is not found.
     */
    fun setSignalImg(signalQuality: Int) {
        RoomDataCenter.getInstance().currentNetWorkType = signalQuality
        findViewById<AppCompatImageView>(R.id.signalIv)?.setImageResource(
                when (signalQuality) {
                    -1 -> {
                        R.mipmap.ic_signal_unknow
                    }
                    0 -> R.mipmap.ic_signal_disconnect
                    1, 2, 5, 6 -> R.mipmap.ic_signal_very_good
                /** Quality is generally */
                    3 -> R.mipmap.ic_signal_generally
                /** Quality is quite good */
                    4 -> R.mipmap.ic_signal_quite_good
                    else -> R.mipmap.ic_signal_difference
                }
        )
    }

}
