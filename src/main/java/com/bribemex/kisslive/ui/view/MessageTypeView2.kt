/*
 * Shows a message category as a single icon inside a frame. The drawable is picked by MsgType, and
 * its "_new" variant is used when b is true. NORMAL hides the view, and every other type makes it
 * visible.
 */
package com.bribemex.kisslive.ui.view

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView

import com.bribemex.kisslive.R
import com.bribemex.kisslive.model.MsgType
import com.bribemex.kisslive.ui.widget.BaseFrameLayout
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.visible

class MessageTypeView2 @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : BaseFrameLayout(context, attrs, defStyleAttr) {

    override fun initView() {
        inflate(context, R.layout.view_message_type2, this)
    }

    /**
     * Unlike MessageTypeView, SWEET has its own icon here, and the flag changes only which
     * drawable is used, not which child is visible.
     */
    fun setType(type: MsgType, b: Boolean) {
        when (type) {
            MsgType.NORMAL -> {
                this.gone()
                return
            }
            MsgType.STRANGER -> {
                // The safe call on findViewById skips the update instead of throwing if the layout
                // has no view with id iv.
                findViewById<ImageView>(R.id.iv)?.setImageResource(if (b) R.mipmap.ic_msg_type_1_new else R.mipmap.ic_msg_type_1)
            }
            MsgType.FRIEND_MATCH -> {
                findViewById<ImageView>(R.id.iv)?.setImageResource(if (b) R.mipmap.ic_msg_type_2_new else R.mipmap.ic_msg_type_2)
            }
            MsgType.FRIEND -> {
                findViewById<ImageView>(R.id.iv)?.setImageResource(if (b) R.mipmap.ic_msg_type_3_new else R.mipmap.ic_msg_type_3)
            }
            MsgType.FANS -> {
                findViewById<ImageView>(R.id.iv)?.setImageResource(if (b) R.mipmap.ic_msg_type_4_new else R.mipmap.ic_msg_type_4)
            }
            MsgType.SWEET -> {
                findViewById<ImageView>(R.id.iv)?.setImageResource(if (b) R.mipmap.ic_msg_type_5_new else R.mipmap.ic_msg_type_5)
            }
            else -> {}
        }
        // A type with no branch keeps the previous image but is still shown.
        this.visible()
    }
}
