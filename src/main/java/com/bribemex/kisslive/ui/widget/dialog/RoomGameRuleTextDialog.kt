/*
 * Shows rule text for the current sudGameType in a full-width, cancelable dialog, closed by the
 * confirm button, a back press or a touch outside; onStart dismisses it at once when the hosting
 * activity is already destroyed.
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
import com.bribemex.kisslive.util.sudGameType

@Layout(R.layout.dialog_game_rule_text)
class RoomGameRuleTextDialog : BaseDialog() {

    /**
     * Only domino, umo and billiards have rules here; any other game type leaves the text view
     * empty.
     */
    override fun init() {
        requireView().findViewById<TextView>(R.id.sudGameRule)?.text =
            when (sudGameType) {
                "domino" -> {
                    getSudGameRule("domino")
                }
                "umo" -> {
                    getSudGameRule("umo")
                }
                "billiards" -> {
                    getSudGameRule("billiards")
                }
                else -> {
                    ""
                }
            }
        requireView().findViewById<TouchDownTextView>(R.id.sudGameConfirm)?.setOnClickListener {
            dismissAllowingStateLoss()
        }
    }

    /**
     * Window sizing runs on every start, after the destroyed-activity check, so the dialog keeps
     * full width and wrapped height each time it is shown.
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
