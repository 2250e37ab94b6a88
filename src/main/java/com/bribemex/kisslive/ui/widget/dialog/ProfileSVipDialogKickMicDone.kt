package com.bribemex.kisslive.ui.widget.dialog

import com.bribemex.kisslive.R
import com.bribemex.kisslive.ui.widget.TouchDownImageView
import com.bribemex.kisslive.util.gone

class ProfileSVipDialogKickMicDone(
        private val dialog: ProfileSVipDialog
) : () -> Unit {
    /**
     * Hides both mic controls and resets invite state; requireView throws without a view.
     */
    override fun invoke() {
        dialog.requireView().findViewById<TouchDownImageView?>(R.id.controlKickMic)?.gone()
        dialog.requireView().findViewById<TouchDownImageView?>(R.id.controlMuteMic)?.gone()
        dialog.setInviteMic(false)
    }
}
