/*
 * Shows a purchase confirmation dialog. It fills the price and validity text from the fragment
 * arguments, and a buy tap reports to confirmCallback and then closes the dialog.
 */
package com.bribemex.kisslive.ui.widget.dialog

import android.widget.TextView
import cn.dranovel.other.utils.SimpleFastDoubleClick
import com.bribemex.kisslive.R
import com.bribemex.kisslive.interfaces.Layout

@Layout(R.layout.dialog_buy_lock_service)
class BuyLockRoomServiceDialog : BaseDialog() {

    var confirmCallback: ConfirmCallback? = null
    var mCancelable = true
    var mCanceledOnTouchOutside = true

    override fun init() {
        arguments?.apply {
            getString("price")?.let {
                view!!.findViewById<TextView>(R.id.priceTxt)?.text = it
            }
            getString("validDays")?.let {
                // The validity text is the validDays argument followed by the localized day
                // string, so "30" is shown as "30" with that suffix.
                view!!.findViewById<TextView>(R.id.validTimeTxt)?.text = it + getString(R.string.day)
            }
        }
        view!!.findViewById<TextView>(R.id.buyBtn)?.let {
            it.setOnClickListener { _ ->
                if (SimpleFastDoubleClick.isFastDoubleClick()) {
                    return@setOnClickListener
                }
                confirmCallback?.onConfirm()
                dismissAllowingStateLoss()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the callback here keeps the dialog from holding a reference to its caller once
        // the view is gone.
        confirmCallback = null
    }

    interface ConfirmCallback {
        fun onConfirm()
    }

    override fun onStart() {
        super.onStart()
        // The flags are applied in onStart because the Dialog object exists by then, so
        // mCancelable and mCanceledOnTouchOutside must be set before the dialog is shown.
        dialog?.setCancelable(mCancelable)
        dialog?.setCanceledOnTouchOutside(mCanceledOnTouchOutside)
    }
}
