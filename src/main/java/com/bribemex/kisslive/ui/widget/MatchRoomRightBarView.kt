/*
 * Fills the frame with one centre-cropped image loaded through load, taken from the match's game
 * icon when it has one and from the room cover otherwise.
 */
package com.bribemex.kisslive.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import com.bribemex.kisslive.net.bean.resp.RespRoomOtherData
import com.bribemex.kisslive.util.load

/**
 * Side entry of the room showing the game being matched (its icon, or the room cover).
 */
class MatchRoomRightBarView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val iconView = AppCompatImageView(context).apply {
        scaleType = ImageView.ScaleType.CENTER_CROP
    }

    init {
        addView(iconView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    fun setData(info: RespRoomOtherData.GameMatchInfo) {
        // A null or blank icon falls back to the room cover, which is passed through as it is.
        load(iconView, if (info.gameIcon.isNullOrBlank()) info.roomCover else info.gameIcon)
    }
}
