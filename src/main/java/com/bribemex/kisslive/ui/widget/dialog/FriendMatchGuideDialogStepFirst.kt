/*
 * Full-screen guide dialog with no controls of its own; a tap anywhere on its root layout
 * dismisses it.
 */
package com.bribemex.kisslive.ui.widget.dialog

import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import com.bribemex.kisslive.R
import com.bribemex.kisslive.interfaces.Layout

@Layout(R.layout.dialog_friend_match_guide_1)
class FriendMatchGuideDialogStepFirst : BaseDialog() {

    override fun onStart() {
        super.onStart()
        // Stretches the dialog window to fill the screen once the superclass start has run.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    override fun init() {
        view!!.findViewById<ConstraintLayout>(R.id.root)?.setOnClickListener {
            dismissAllowingStateLoss()
        }
    }

}
