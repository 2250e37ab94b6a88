/*
 * Popup offering copy and roll-back actions. Each tap dismisses the popup first and then invokes
 * the matching callback. Either callback may be null, in which case the tap only dismisses.
 */
package com.bribemex.kisslive.ui.widget.pop

import android.content.Context
import android.view.View
import com.bribemex.kisslive.R

class IMOperatePop(context: Context, private var copyClick: (() -> Unit)?, private var rollBackClick: (() -> Unit)?) : CommonPopupWindow(context, R.layout.pop_im_operate) {

    override fun initView() {
        contentView.findViewById<View>(R.id.copyClick)?.apply {
            setOnClickListener {
                mInstance?.dismiss()
                copyClick?.invoke()
            }

        }
        contentView.findViewById<View>(R.id.rollBackClick)?.apply {
            setOnClickListener {
                mInstance?.dismiss()
                rollBackClick?.invoke()
            }

        }
    }
}
