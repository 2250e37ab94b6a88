/*
 * Copy, delete and report menu popup that first filters each tap through SimpleFastDoubleClick. A
 * tap that passes goes to its listener, and then the popup dismisses.
 */
package com.bribemex.kisslive.ui.widget.pop

import android.content.Context
import android.view.View
import cn.dranovel.other.utils.SimpleFastDoubleClick
import com.bribemex.kisslive.R

class CopyPop(context: Context) : CommonPopupWindow(context, R.layout.pop_copy) {

    /**
     * Listener for the copy entry. Like the other two, it is read at tap time and may be null.
     */
    var clickListener: View.OnClickListener? = null
    var deleteClickListener: View.OnClickListener? = null
    var reportClickListener: View.OnClickListener? = null

    override fun initView() {
        contentView.findViewById<View>(R.id.copyTv)?.run {
            setOnClickListener {
                // When the tap is flagged as too fast, the listener is not called and the popup
                // stays open. This matters because otherwise the same action would be delivered
                // twice.
                if (SimpleFastDoubleClick.isFastDoubleClick()){
                    return@setOnClickListener
                }
                clickListener?.onClick(it)
                popupWindow?.dismiss()
            }
        }
        contentView.findViewById<View>(R.id.deleteTv)?.run {
            setOnClickListener {
                if (SimpleFastDoubleClick.isFastDoubleClick()){
                    return@setOnClickListener
                }
                deleteClickListener?.onClick(it)
                popupWindow?.dismiss()
            }
        }
        contentView.findViewById<View>(R.id.reportTv)?.run {
            setOnClickListener {
                if (SimpleFastDoubleClick.isFastDoubleClick()){
                    return@setOnClickListener
                }
                reportClickListener?.onClick(it)
                popupWindow?.dismiss()
            }
        }
    }

}
