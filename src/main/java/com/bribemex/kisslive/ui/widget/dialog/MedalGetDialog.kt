/*
 * Shows a dialog announcing a medal the user has just received, using a MedalEntity taken from
 * NativeDataHolder and a title from the "text" argument. init first closes the dialog when there
 * is no context or the host Activity is finishing or destroyed. It then loads the image for the
 * medal's current level into one view and wires two buttons. One opens the medal screen through
 * Navigator and the other only closes; both report through behavior before dismissing. Taps
 * outside the dialog do not cancel it.
 */
package com.bribemex.kisslive.ui.widget.dialog

import android.app.Activity
import android.widget.ImageView
import android.widget.TextView

import com.bribemex.kisslive.R
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.model.MedalEntity
import com.bribemex.kisslive.navigate.NativeDataHolder
import com.bribemex.kisslive.navigate.Navigator
import com.bribemex.kisslive.nim.ImageLoaderKit
import com.bribemex.kisslive.svga.SVGADispatcher
import com.bribemex.kisslive.ui.widget.TouchDownImageView
import com.bribemex.kisslive.ui.widget.TouchDownTextView
import com.bribemex.kisslive.util.Loader
import com.bribemex.kisslive.util.StringUtil
import com.bribemex.kisslive.util.behavior
import com.opensource.svgaplayer.SVGAImageView

import com.bumptech.glide.Glide

@Layout(R.layout.dialog_medal_get)
class MedalGetDialog : BaseDialog() {

    override fun init() {
        // These checks stop any view work on a dialog whose context is missing or whose Activity
        // is shutting down.
        val context = context ?: run {
            dismissAllowingStateLoss()
            return
        }
        if (context is Activity) {
            if (context.isFinishing) {
                dismissAllowingStateLoss()
                return
            }
            if (context.isDestroyed) {
                dismissAllowingStateLoss()
                return
            }
        }
        behavior("", false, "恭喜获得勋章弹窗")
        // Everything below runs only when arguments were set on the dialog.
        arguments?.let {
            val medal = NativeDataHolder.removeData("MedalGetDialogData") as MedalEntity?
            if (medal == null) {
                dismissAllowingStateLoss()
                return
            }
            requireView().findViewById<TextView>(R.id.titleTv)?.text = it.getString("text")
            // medalUrls is indexed by the level itself, so level 2 reads medalUrls[2].
            val url = medal.medalUrls[medal.level]
            // Clears any pending Glide request, the SVGA downloader tag and the current drawable,
            // so the view holds nothing from an earlier load before the new image starts.
            Glide.with(requireView().findViewById<SVGAImageView>(R.id.iv).context)
                .clear(requireView().findViewById<SVGAImageView>(R.id.iv))
            requireView().findViewById<SVGAImageView>(R.id.iv)
                ?.setTag(R.id.tag_svga_downloader, null)
            requireView().findViewById<ImageView>(R.id.iv)?.setImageDrawable(null)
            if (!url.isNullOrBlank()) {
                if (url.startsWith("")) {
                    SVGADispatcher.getInstance().setSVGA(requireView().findViewById<SVGAImageView>(R.id.iv),StringUtil.getImageUrl(url, ""))
                } else {
                    Loader.load(
                        StringUtil.getImageUrl(url, ""),
                        requireView().findViewById<SVGAImageView>(R.id.iv),
                        ImageLoaderKit.getDefaultImage()
                    )
                }
            }
            requireView().findViewById<TouchDownTextView>(R.id.wearButton)
                ?.setOnClickListener {
                    // Opens the medal screen with the dialog's context as it is at click time,
                    // then reports and closes.
                    Navigator.nav2Medal(this@MedalGetDialog.context)
                    behavior("", true, "恭喜获得勋章弹窗","")
                    dismissAllowingStateLoss()
                }
            requireView().findViewById<TouchDownImageView>(R.id.closeIv)
                ?.setOnClickListener {
                    behavior("", true, "恭喜获得勋章弹窗","")
                    dismissAllowingStateLoss()
                }
        }
    }

    override fun onStart() {
        super.onStart()
        dialog?.setCanceledOnTouchOutside(false)
    }

}
