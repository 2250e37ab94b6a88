/*
 * Displays a text read once from NativeDataHolder under directionTag; a missing or non-String
 * value leaves the text empty.
 */
package com.bribemex.kisslive.ui.widget.pop

import android.content.Context
import androidx.appcompat.widget.AppCompatTextView
import com.bribemex.kisslive.R
import com.bribemex.kisslive.navigate.NativeDataHolder

class SVIPDirectionPop(context: Context) : CommonPopupWindow(context, R.layout.pop_s_vip_directions){

    override fun initView() {
        contentView.findViewById<AppCompatTextView>(R.id.s_vip_text)?.text = NativeDataHolder.removeData(directionTag) as? String ?: ""
    }

    companion object {
        /**
         * The caller must store the text under this key before initView runs.
         */
        @JvmStatic
        val directionTag = "directionTag"
    }
}
