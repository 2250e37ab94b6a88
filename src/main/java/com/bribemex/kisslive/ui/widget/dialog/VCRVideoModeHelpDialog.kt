/*
 * Help dialog that closes, allowing state loss, when the user taps either its background root
 * layout or its close button.
 */
package com.bribemex.kisslive.ui.widget.dialog

import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import com.bribemex.kisslive.R
import com.bribemex.kisslive.interfaces.Layout

@Layout(R.layout.dialog_vcr_video_mode_help)
open class VCRVideoModeHelpDialog : BaseNoAnimDialog() {
    /**
     * Both views are looked up nullably, so a layout lacking either one simply loses that way to
     * close.
     */
    override fun init() {
        val rootLayout = requireView().findViewById<RelativeLayout>(R.id.rootLayout)
        rootLayout?.setOnClickListener {
            dismissAllowingStateLoss()
        }
        val closeBtn = requireView().findViewById<AppCompatImageView>(R.id.closeBtn)
        closeBtn?.setOnClickListener {
            dismissAllowingStateLoss()
        }
    }
}
