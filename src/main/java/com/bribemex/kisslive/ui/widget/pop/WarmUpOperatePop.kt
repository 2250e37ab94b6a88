/*
 * Shows one line of text read from NativeDataHolder under warmUpOperatePopData; tapping the text
 * dismisses the window and then runs click.
 */
package com.bribemex.kisslive.ui.widget.pop

import android.content.Context
import androidx.appcompat.widget.AppCompatTextView
import com.bribemex.kisslive.R
import com.bribemex.kisslive.navigate.NativeDataHolder

class WarmUpOperatePop(context: Context,click: (() -> Unit)?) :
    CommonPopupWindow(context, R.layout.pop_warm_up_operate) {

    /**
     * Can be replaced after construction; the tap handler reads it at the moment of the tap.
     */
    var click : (() -> Unit)? = click

    override fun initView() {
        val text = NativeDataHolder.removeData(warmUpOperatePopData) as? String
        // A missing or blank text leaves the view unfilled and without a click handler.
        if(text.isNullOrBlank()){
            return
        }
        contentView.findViewById<AppCompatTextView>(R.id.warmUpOperateText)?.apply{
            setText(text)
            setOnClickListener {
                mInstance?.dismiss()
                click?.invoke()
            }
        }
    }

    companion object{
        @JvmStatic
        val warmUpOperatePopData = "WarmUpOperatePopData"
    }
}
