/*
 * Tip popup that shows a default string resource, replaced by non-blank text from NativeDataHolder
 * under "createRoomTipContent". A tap area closes it, and the OK label gets constraints that
 * depend on layout direction.
 */
package com.bribemex.kisslive.ui.widget.pop

import android.content.Context
import android.widget.TextView
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import com.bribemex.kisslive.R
import com.bribemex.kisslive.navigate.NativeDataHolder
import com.bribemex.kisslive.util.ViewUtil
import com.bribemex.kisslive.util.dpInt

/**
 * 开房提示
 */
class CreateRoomTipPop(context: Context) :
    CommonPopupWindow(context, R.layout.pop_create_room_tip) {

    override fun initView() {
        try {

            // Sets the default text first, so it stays in place when the stored entry is missing
            // or blank.
            contentView?.findViewById<TextView>(R.id.promptContentTv)?.apply {
                text = this@CreateRoomTipPop.context?.resources?.getString(R.string.create_room_pop_tip)
            }
            val data = NativeDataHolder.removeData("createRoomTipContent")

            // A non-String entry makes this cast throw. The empty catch then swallows it and the
            // default text remains.
            if (data != null && (data as String).isNotBlank()) {
                contentView?.findViewById<TextView>(R.id.promptContentTv)?.apply {
                    text = data
                }
            }

        } catch (e: Exception) {
        }

        // Wired outside the try, so the close tap still works even if the text setup fails.
        contentView?.findViewById<ViewGroup>(R.id.clickLay)?.apply {
            setOnClickListener {
                popupWindow?.dismiss()
            }

        }


        contentView?.findViewById<TextView>(R.id.okTv)?.apply {
            val lp = layoutParams as ConstraintLayout.LayoutParams?
            if (!ViewUtil.isRtl()) {
                lp?.endToEnd = 0
                lp?.rightMargin = 9.dpInt
            } else {
                lp?.startToStart = 0
                lp?.leftMargin = 9.dpInt
            }
            // Assigning layoutParams back makes the view apply the changed constraints.
            layoutParams = lp
        }
    }


}
