/*
 * Second full-screen guide dialog: it plays the "friend_match_guide.svga" animation from assets as
 * soon as init runs, and closes on any tap on its root layout.
 */
package com.bribemex.kisslive.ui.widget.dialog

import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import com.bribemex.kisslive.R
import com.bribemex.kisslive.interfaces.Layout
import com.opensource.mysvgaex.SimpleSVGAManage
import com.opensource.svgaplayer.SVGAImageView

@Layout(R.layout.dialog_friend_match_guide_2)
class FriendMatchGuideDialogStepSecond : BaseDialog() {

    override fun init() {
        view!!.findViewById<ConstraintLayout>(R.id.root)?.setOnClickListener {
            dismissAllowingStateLoss()
        }
        // If the layout has no svgaImg view, the animation step is skipped.
        view!!.findViewById<SVGAImageView>(R.id.svgaImg)?.let { svgaImg ->
            SimpleSVGAManage.decodeFromAssetsAndAutoPlay(svgaImg, "friend_match_guide.svga")
        }

    }

    override fun onStart() {
        super.onStart()
        // Same full-screen sizing as the first guide step, applied on every start.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

}
