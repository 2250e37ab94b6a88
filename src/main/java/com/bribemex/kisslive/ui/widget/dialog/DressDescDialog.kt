/*
 * Shows an item's description in a dialog that cannot be cancelled by back or an outside touch. It
 * reads img, text, animUrl and headImg from the arguments. A non-blank img wins and goes to the
 * plain image view. Otherwise the avatar is shown only when both animUrl and headImg are present.
 * closeIv dismisses the dialog.
 */
package com.bribemex.kisslive.ui.widget.dialog

import android.view.View
import com.bribemex.kisslive.R
import com.bribemex.kisslive.engine.provider.UserAccountProvider
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.util.with
import kotlinx.android.synthetic.main.dialog_dress_desc.view.*

@Layout(R.layout.dialog_dress_desc)
class DressDescDialog : BaseDialog() {

    override fun init() {
        val argument = arguments
        val img = argument?.getString("img")
        val text = argument?.getString("text")
        val svgaUrl = argument?.getString("animUrl")
        val headImg = argument?.getString("headImg")

        if (!img.isNullOrBlank()) {
            view!!.iv?.visibility = View.VISIBLE
            view!!.iv.with(img)
        } else if (!svgaUrl.isNullOrBlank() && !headImg.isNullOrBlank()) {
            view!!.avatar?.visibility = View.VISIBLE
            view!!.avatar?.apply {
                // The avatar always shows the current account's head image; the headImg argument
                // is only passed to updateBorder along with animUrl.
                updateAvatar(UserAccountProvider.instance().headImg)
                updateBorder(svgaUrl, headImg, "")
            }
        }

        view!!.closeIv?.setOnClickListener { dismissAllowingStateLoss() }

        view!!.tv?.text = text
    }

    override fun onStart() {
        super.onStart()
        // These flags are set on the Dialog after super.onStart, so closeIv is the dismissal path
        // this class defines.
        dialog?.setCancelable(false)
        dialog?.setCanceledOnTouchOutside(false)
    }
}
