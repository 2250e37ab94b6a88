/*
 * Shows a help bubble for sending red packets, shaped to match the layout direction, which closes
 * when either the close icon or the surrounding root is tapped.
 */
package com.bribemex.kisslive.room.redpacketv2.dialog

import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.bribemex.kisslive.R
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.ui.widget.dialog.BaseNoAnimDialog
import com.bribemex.kisslive.util.ViewUtil

@Layout(R.layout.send_red_packer_help_dialog)
class SendRedPacketHelpDialog : BaseNoAnimDialog() {

    override fun init() {
        requireView().findViewById<LinearLayout>(R.id.helpLayout)
            .background = resources.getDrawable(if (ViewUtil.isRtl()) {
            R.drawable.shape_rectangle_corners_0_15_15_15_solid_e6000000
        } else {
            R.drawable.shape_rectangle_corners_15_0_15_15_solid_e6000000
        })
        requireView().findViewById<AppCompatImageView>(R.id.close_help)?.setOnClickListener {
            dismissAllowingStateLoss()
        }
        // A tap on the root outside the bubble also closes the dialog.
        requireView().findViewById<ConstraintLayout>(R.id.root)?.setOnClickListener {
            dismissAllowingStateLoss()
        }
    }

    override fun onStart() {
        super.onStart()
    }
}
