/*
 * Shows a text tip whose content is the String stored in NativeDataHolder under "contentTip".
 */
package com.bribemex.kisslive.ui.widget.pop

import android.content.Context
import android.widget.TextView
import com.bribemex.kisslive.R
import com.bribemex.kisslive.navigate.NativeDataHolder

class ContentTipPop(context: Context) :
    CommonPopupWindow(context, R.layout.pop_content_tip) {

    override fun initView() {
        contentView.findViewById<TextView>(R.id.promptContentTv)?.apply {
            // The hard cast throws if the entry is missing or is not a String.
            val data = NativeDataHolder.removeData("contentTip") as String
            text = data
        }

    }
}
