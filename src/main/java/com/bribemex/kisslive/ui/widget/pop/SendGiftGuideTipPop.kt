/*
 * Shows the guide tip text stored in NativeDataHolder under "sendGiftGuide".
 */
package com.bribemex.kisslive.ui.widget.pop

import android.content.Context
import android.widget.TextView
import com.bribemex.kisslive.R
import com.bribemex.kisslive.navigate.NativeDataHolder

class SendGiftGuideTipPop(context: Context) : CommonPopupWindow(context, R.layout.pop_guide_send_gift) {

    override fun initView() {
        val tipTv = contentView.findViewById<TextView>(R.id.tipTv)
        // The value must be a non-null String; a missing value or another type makes this cast
        // throw.
        tipTv?.text = NativeDataHolder.removeData("sendGiftGuide") as String
    }
}
