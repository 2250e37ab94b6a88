/*
 * Menu popup with copy, translation, delete and report entries. A tap on any entry hands the
 * tapped view to the matching listener and then dismisses the popup.
 */
package com.bribemex.kisslive.ui.widget.pop

import android.content.Context
import android.view.View
import com.bribemex.kisslive.R

class CopyAndTranslationPop(context: Context) :
    CommonPopupWindow(context, R.layout.pop_copy_translation) {

    /**
     * All four listeners are read when a tap happens, so they may be set after initView. A null
     * listener means the tap only dismisses.
     */
    var copyClickListener: View.OnClickListener? = null
    var transClickListener: View.OnClickListener? = null
    var deleteClickListener: View.OnClickListener? = null
    var reportClickListener: View.OnClickListener? = null
    override fun initView() {
        // The ?.run skips any id the layout does not contain, and that entry gets no handler.
        contentView.findViewById<View>(R.id.copyTv)?.run {
            setOnClickListener {
                copyClickListener?.onClick(it)
                popupWindow?.dismiss()
            }
        }
        contentView.findViewById<View>(R.id.translationTv)?.run {
            setOnClickListener {
                transClickListener?.onClick(it)
                popupWindow?.dismiss()
            }
        }
        contentView.findViewById<View>(R.id.deleteTv)?.run {
            setOnClickListener {
                deleteClickListener?.onClick(it)
                popupWindow?.dismiss()
            }
        }
        contentView.findViewById<View>(R.id.reportTv)?.run {
            setOnClickListener {
                reportClickListener?.onClick(it)
                popupWindow?.dismiss()
            }
        }
    }

}
