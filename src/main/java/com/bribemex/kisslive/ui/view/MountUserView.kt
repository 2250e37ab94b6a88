/*
 * Builds a room-entry banner for a mount without an avatar. initView inflates the layout once, and
 * setData colours the entry text and nickname, sets the nickname and VIP level, and returns the
 * same view for chaining.
 */
package com.bribemex.kisslive.ui.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.widget.TextView
import com.bribemex.kisslive.R
import com.bribemex.kisslive.ui.widget.BaseConstraintLayout
import com.bribemex.kisslive.util.setNick

class MountUserView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BaseConstraintLayout(context, attrs, defStyleAttr) {
    override fun initView() {
        inflate(context, R.layout.view_mount_user, this)
    }

    /**
     * Colours are parsed in order by Color.parseColor, which throws IllegalArgumentException on an
     * unrecognised string. A bad nickNameColor therefore leaves the entry text already recoloured
     * while the nickname and VIP level stay unchanged.
     */
    fun setData(
        inRoomColor: String,
        nickNameColor: String,
        nickName: String,
        vipLevel: Int
    ): MountUserView {
        findViewById<TextView>(R.id.enterTv)?.setTextColor(Color.parseColor(inRoomColor))
        findViewById<TextView>(R.id.nickTv)?.setTextColor(Color.parseColor(nickNameColor))
        findViewById<TextView>(R.id.nickTv).setNick(nickName)
        findViewById<VipView>(R.id.vipView)?.setVipLevel(vipLevel)
        return this
    }
}
