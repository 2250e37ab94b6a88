/*
 * Shows the PK rules layout and closes itself when OK is tapped, using a dismissal that tolerates
 * already-saved state.
 */
package com.bribemex.kisslive.ui.widget.dialog

import com.bribemex.kisslive.R
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.ui.widget.TouchDownTextView

@Layout(R.layout.dialog_room_pk_rule)
class RoomPkRuleDialog : BaseDialog() {
    override fun init() {
        view?.findViewById<TouchDownTextView?>(R.id.pkRuleDialogOk)?.setOnClickListener {
            dismissAllowingStateLoss()
        }
    }
}
