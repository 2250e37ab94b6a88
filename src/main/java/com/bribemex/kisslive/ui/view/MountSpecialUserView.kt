/*
 * Builds a room-entry banner for a mount that also shows the user's avatar. initView inflates the
 * layout once, and setData colours the entry text and nickname, sets the nickname and VIP level,
 * and puts the bitmap into the avatar, returning the same view for chaining.
 */
package com.bribemex.kisslive.ui.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.util.AttributeSet
import android.widget.TextView
import com.bribemex.kisslive.R
import com.bribemex.kisslive.ui.widget.BaseConstraintLayout
import com.bribemex.kisslive.util.setNick
import com.google.android.material.imageview.ShapeableImageView

class MountSpecialUserView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BaseConstraintLayout(context, attrs, defStyleAttr) {
    override fun initView() {
        inflate(context, R.layout.view_mount_special_user, this)
    }

    /**
     * Both colour strings go through Color.parseColor, so each must be a form it accepts, such as
     * "#RRGGBB" or "#AARRGGBB". Any other string throws IllegalArgumentException, and fields later
     * in the sequence are then left unset.
     */
    fun setData(
        inRoomColor: String,
        nickNameColor: String,
        nickName: String,
        vipLevel: Int,
        bitmap: Bitmap?
    ): MountSpecialUserView {
        findViewById<TextView>(R.id.enterTv)?.setTextColor(Color.parseColor(inRoomColor))
        findViewById<TextView>(R.id.nickTv)?.setTextColor(Color.parseColor(nickNameColor))
        findViewById<TextView>(R.id.nickTv).setNick(nickName)
        findViewById<VipView>(R.id.vipView)?.setVipLevel(vipLevel)
        // A null bitmap leaves the avatar showing no image, because ImageView clears its drawable
        // when given null.
        findViewById<ShapeableImageView>(R.id.avatar)?.setImageBitmap(bitmap)
        return this
    }
}
