/*
 * Shows an app-update prompt from a `RespAppUpdate` passed in the arguments, in either a forced or
 * an optional mode. `init` picks the mode by comparing the build's version code with the minimum
 * the server supports. It fills in the title, copy and dotted version text, and records a view
 * event for the chosen mode. The update button opens the store page. In forced mode, `isMust`
 * blocks the back button and keeps the dialog open. Every dismissal advances the "home" trigger
 * chain.
 */
package com.bribemex.kisslive.ui.widget.dialog

import android.content.DialogInterface
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.graphics.toColorInt
import com.bribemex.kisslive.R
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.net.apis.AppApi
import com.bribemex.kisslive.net.bean.resp.RespAppUpdate
import com.bribemex.kisslive.net.util.TouchUtil
import com.bribemex.kisslive.ui.widget.TouchDownTextView
import com.bribemex.kisslive.util.GooglePlayUtil
import com.bribemex.kisslive.util.log
import com.bribemex.kisslive.util.setTextColorCustom
import com.iostyle.trigger.TriggerManager

@Layout(R.layout.dialog_app_update)
class AppUpdateDialog : BaseDialog() {
    /**
     * Read later by the update button and by `onBackPressedSupport`, so it has to be set in `init`
     * before any user input.
     */
    var isMust = false
    override fun init() {
        log("init")
        // With no serializable payload under "data", the dialog closes at once and nothing else is
        // set up.
        val data = arguments?.getSerializable("data") as RespAppUpdate? ?: let {
            dismissAllowingStateLoss()
            return
        }

        // forced update when this build (version code 433) is below the minimum supported version
        isMust = 433 < data.supportVersionCode
        // Forced mode hides the subtitle and the "later" button, shows the force notice, and
        // blocks both cancel paths.
        if (isMust) {
            requireView().findViewById<AppCompatTextView>(R.id.titleTv)?.text =
                data.forceTitle
            requireView().findViewById<AppCompatTextView>(R.id.secondTitleTv)?.visibility = View.GONE
            requireView().findViewById<AppCompatTextView>(R.id.forceTv)?.visibility = View.VISIBLE
            requireView().findViewById<AppCompatTextView>(R.id.laterTv)?.visibility = View.GONE
            dialog?.setCancelable(false)
            dialog?.setCanceledOnTouchOutside(false)
            AppApi.uploadBehavior("首页", null, "浏览", "强制更新弹窗")
        } else {
            // Optional mode shows the subtitle and a "later" button that closes the dialog.
            requireView().findViewById<AppCompatTextView>(R.id.titleTv)?.text =
                data.optionalTitle
            requireView().findViewById<AppCompatTextView>(R.id.secondTitleTv)?.visibility = View.VISIBLE
            requireView().findViewById<AppCompatTextView>(R.id.secondTitleTv)?.text =
                data.optionalSubheading
            requireView().findViewById<AppCompatTextView>(R.id.secondTitleTv)?.let {
                setTextColorCustom(
                    it,
                    "#292929".toColorInt(),
                    "#5F30DC".toColorInt()
                )
            }
            requireView().findViewById<AppCompatTextView>(R.id.forceTv)?.visibility = View.GONE
            requireView().findViewById<AppCompatTextView>(R.id.laterTv)?.visibility = View.VISIBLE
            requireView().findViewById<AppCompatTextView>(R.id.laterTv)?.setOnClickListener {
                dismissAllowingStateLoss()
            }
            AppApi.uploadBehavior("首页", null, "浏览", "引导更新弹窗")
        }
        requireView().findViewById<AppCompatTextView>(R.id.titleTv)?.let {
            setTextColorCustom(it, "#292929".toColorInt(), "#5F30DC".toColorInt())
        }

        // Each digit of the version code is followed by a dot and the trailing dot is then
        // removed, so 123 becomes "1.2.3".
        var version = ""
        val currentVersion = try {
            for (v in data.currentVersionCode.toString().toCharArray()) {
                version = "$version$v"
                version = "$version."
            }
            version.substring(0, version.length - 1)
        } catch (e: Exception) {
            version
        }
        requireView().findViewById<TextView>(R.id.versionTv)?.text = "V $currentVersion"
        requireView().findViewById<TextView>(R.id.contentTv)?.text = data.copywriting
        requireView().findViewById<TouchDownTextView>(R.id.updateTv)?.setOnClickListener {
            if (TouchUtil.isFastClick()) return@setOnClickListener
            // In optional mode the dialog closes before the store opens; in forced mode it stays
            // up, so returning to the app still shows it.
            if (!isMust) dismissAllowingStateLoss()
            GooglePlayUtil.openGooglePlay(activity)
            AppApi.uploadBehavior(
                "首页",
                null,
                "点击",
                if (isMust) "强制更新弹窗" else "引导更新弹窗",
                "立即更新"
            )
        }
    }


    override fun onBackPressedSupport(): Boolean {
        // Returning true consumes the back press, so a forced update cannot be dismissed with
        // back.
        if (isMust) return true //禁止返回按钮
        return super.onBackPressedSupport()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Any dismissal, whether through "later", update or otherwise, calls `next()` on the
        // trigger fetched under "home".
        TriggerManager.getTrigger("home")?.next()
    }

    override fun onStart() {
        super.onStart()
        // This runs on every start and applies to both modes, so touching outside never closes the
        // dialog; optional mode closes through the "later" or update buttons.
        dialog?.setCancelable(false)
        dialog?.setCanceledOnTouchOutside(false)
    }
}
