/*
 * Stores an amount from the input dialog on the gift dialog and shows it in the send-count text;
 * the dialog's view must exist.
 */
package com.bribemex.kisslive.ui.widget.dialog

import com.bribemex.kisslive.R
import com.bribemex.kisslive.ui.view.autofit.AutoFitTextView

class SendAmountSubmitListener(
    private val dialog: RoomGiftDialog
) : RoomGiftAmountInputDialog.SubmitListener {
    override fun onSubmit(amount: Int) {
        dialog.amount = amount
        dialog.view!!.findViewById<AutoFitTextView>(R.id.sendNumTv)?.text =
            dialog.amount.toString()
    }
}
