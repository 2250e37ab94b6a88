package com.bribemex.kisslive.ui.widget.dialog

import com.bribemex.kisslive.R
import com.bribemex.kisslive.ui.widget.TouchDownImageView
import com.bribemex.kisslive.util.gone

class ProfileSVipDialogKickMicDone(
        private val dialog: ProfileSVipDialog
) : () -> Unit {
    /**
     * Hides both mic controls and resets invite state; without a view the controls are left alone.
     */
    override fun invoke() {
        dialog.view?.findViewById<TouchDownImageView?>(R.id.controlKickMic)?.gone()
        dialog.view?.findViewById<TouchDownImageView?>(R.id.controlMuteMic)?.gone()
        dialog.setInviteMic(false)
    }
}
