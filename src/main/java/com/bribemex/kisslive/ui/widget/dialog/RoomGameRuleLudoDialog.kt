/*
 * Shows the Ludo rule text from getSudGameRule("ludo") in a full-width dialog that closes on the
 * confirm button, a back press or a touch outside.
 */
package com.bribemex.kisslive.ui.widget.dialog

import android.app.Dialog
import android.view.ViewGroup
import android.widget.TextView
import com.bribemex.kisslive.R
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.ui.widget.TouchDownTextView
import com.bribemex.kisslive.util.AppUtil
import com.bribemex.kisslive.util.getSudGameRule

@Layout(R.layout.dialog_game_rule_ludo)
class RoomGameRuleLudoDialog : BaseDialog() {

    override fun init() {
        requireView().findViewById<TextView>(R.id.roomGameRuleContent)?.text =
            getSudGameRule("ludo")

        requireView().findViewById<TouchDownTextView>(R.id.contentConfirm)?.setOnClickListener {
            dismissAllowingStateLoss()
        }
    }

    /**
     * If the hosting activity is already destroyed the dialog dismisses itself and skips window
     * setup; otherwise the window spans the screen width and wraps its content height.
     */
    override fun onStart() {
        super.onStart()
        if (AppUtil.checkActivityDestroy(context)) {
            dismissAllowingStateLoss()
            return
        }
        val dialog: Dialog? = this.dialog
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        dialog?.setCancelable(true)
        dialog?.setCanceledOnTouchOutside(true)
    }
}
