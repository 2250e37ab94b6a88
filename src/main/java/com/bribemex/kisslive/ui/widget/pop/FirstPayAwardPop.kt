/*
 * Shows the first-payment award tip in a popup, with text fetched from NativeDataHolder under
 * "wallet_first_pay_award_tip"; tapping the text dismisses the popup.
 */
package com.bribemex.kisslive.ui.widget.pop

import android.content.Context
import android.widget.TextView
import com.bribemex.kisslive.R
import com.bribemex.kisslive.navigate.NativeDataHolder

class FirstPayAwardPop(c: Context) : CommonPopupWindow(c, R.layout.pop_first_pay_award) {

    override fun initView() {
        contentView.findViewById<TextView>(R.id.tvContent)?.apply {
            text = NativeDataHolder.removeData("wallet_first_pay_award_tip").toString()
            setOnClickListener {
                mInstance?.dismiss()
            }
        }
    }
}
