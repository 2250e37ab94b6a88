/*
 * Shows a large badge image for the nobility level passed in the arguments, with an optional
 * button that navigates to a configured target. A level of 0, or no level at all, closes the
 * dialog at once. Levels 1 to 4 each have their own image, and any level of 5 or more uses the
 * level-5 image. Each display that passes the level check is logged as a behaviour event.
 */
package com.bribemex.kisslive.ui.widget.dialog

import android.widget.ImageView
import com.bribemex.kisslive.R
import com.bribemex.kisslive.app.CommonInfoProvider
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.navigate.NavUtil
import com.bribemex.kisslive.net.apis.AppApi
import com.bribemex.kisslive.ui.widget.TouchDownTextView
import com.bribemex.kisslive.util.AppUtil
import com.bribemex.kisslive.util.visible

@Layout(R.layout.dialog_nobility_preview)
class NobilityPreviewDialog : BaseDialog() {

    override fun init() {
        // Missing arguments or a missing key both give 0.
        val level = arguments?.getInt("nobilityLevel", 0) ?: 0
        if (level == 0) {
            dismissAllowingStateLoss()
            return
        }
        // The button keeps its layout visibility unless the activity is still alive and a skip
        // target is set.
        if (!AppUtil.checkActivityDestroy(context) && CommonInfoProvider.nobilitySkip != null) {
            view?.findViewById<TouchDownTextView>(R.id.button)?.visible()
            view?.findViewById<TouchDownTextView>(R.id.button)?.setOnClickListener {
                NavUtil.nav(context, CommonInfoProvider.nobilitySkip)
                dismissAllowingStateLoss()
            }
        }
        // Negative levels pass the zero check but match no branch, so the layout's own image
        // stays.
        if (level >= 5) {
            view?.findViewById<ImageView>(R.id.iv)?.setImageResource(R.mipmap.ic_nobility_large_5)
        } else if (level == 4) {
            view?.findViewById<ImageView>(R.id.iv)?.setImageResource(R.mipmap.ic_nobility_large_4)
        } else if (level == 3) {
            view?.findViewById<ImageView>(R.id.iv)?.setImageResource(R.mipmap.ic_nobility_large_3)
        } else if (level == 2) {
            view?.findViewById<ImageView>(R.id.iv)?.setImageResource(R.mipmap.ic_nobility_large_2)
        } else if (level == 1) {
            view?.findViewById<ImageView>(R.id.iv)?.setImageResource(R.mipmap.ic_nobility_large_1)
        }
        AppApi.uploadBehavior("个人页面", null, "点击", "贵族")
    }
}
