/*
 * Labels a message category with a text chip, choosing between a "new" TextView and a normal one
 * by the flag b. NORMAL hides the whole view. Every other type sets the label on the chosen
 * TextView, then shows only that one.
 */
package com.bribemex.kisslive.ui.view

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView

import com.bribemex.kisslive.R
import com.bribemex.kisslive.model.MsgType
import com.bribemex.kisslive.ui.widget.BaseConstraintLayout
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.visible
import kotlinx.android.synthetic.main.view_message_type.view.*

class MessageTypeView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : BaseConstraintLayout(context, attrs, defStyleAttr) {

    override fun initView() {
        inflate(context, R.layout.view_message_type, this)
    }

    fun setType(type: MsgType, b: Boolean) {
        when (type) {
            // The early return keeps the view hidden and skips the child visibility changes below.
            MsgType.NORMAL -> {
                this.gone()
                return
            }
            MsgType.STRANGER -> {
                // Only the chosen TextView gets new text; the other keeps its previous text but is
                // hidden below.
                findViewById<TextView>(if (b) R.id.tvNew else R.id.tvNormal)?.text =
                        context?.resources?.getString(R.string.say_hi)
            }
            MsgType.FRIEND_MATCH -> {
                findViewById<TextView>(if (b) R.id.tvNew else R.id.tvNormal)?.text =
                        context?.resources?.getString(R.string.matching_friend)
            }
            MsgType.FRIEND -> {
                findViewById<TextView>(if (b) R.id.tvNew else R.id.tvNormal)?.text =
                        context?.resources?.getString(R.string.me_friends)
            }
            MsgType.FANS -> {
                findViewById<TextView>(if (b) R.id.tvNew else R.id.tvNormal)?.text =
                        context?.resources?.getString(R.string.fans)
            }
            else -> {}
        }
        // A type with no branch above, such as SWEET, still makes the view visible with the label
        // left unchanged.
        this.visible()
        if (b) {
            tvNew.visible()
            tvNormal.gone()
        } else {
            tvNew.gone()
            tvNormal.visible()
        }
    }
}
