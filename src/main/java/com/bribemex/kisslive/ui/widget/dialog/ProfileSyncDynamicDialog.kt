/*
 * Lets the user either run the plain onlyUpload action or send the typed text through syncDynamic,
 * both through the Callback the caller sets. init links the edit field's legality to the sync
 * button and binds three buttons, each of which dismisses the dialog. It then starts loadHint,
 * which puts the server's dynamicPublishHint into the edit field as placeholder text.
 */
package com.bribemex.kisslive.ui.widget.dialog

import android.annotation.SuppressLint
import com.bribemex.kisslive.R
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.net.apis.AppApi
import com.bribemex.kisslive.net.bean.resp.RespAppHint
import com.bribemex.kisslive.net.okhttp.def.DefaultSubscriber
import com.bribemex.kisslive.ui.widget.RoomEditView
import com.bribemex.kisslive.ui.widget.TouchDownImageView
import com.bribemex.kisslive.ui.widget.TouchDownTextView
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider

@Layout(R.layout.dialog_info_save_dynamic)
class ProfileSyncDynamicDialog : BaseDialog() {

    /**
     * Set by the caller before the user taps a button; while it is null, the send and sync buttons
     * only dismiss the dialog.
     */
    var callback: Callback? = null

    override fun init() {
        // The sync button is enabled only while RoomEditView reports its input as legal, and the
        // send button does not depend on this.
        requireView().findViewById<RoomEditView>(R.id.edit)?.legalListener = (object : RoomEditView.LegalListener {
            override fun onInputLegal(isLegal: Boolean) {
                requireView().findViewById<TouchDownTextView>(R.id.syncTv).isEnabled = isLegal
            }
        })

        requireView().findViewById<TouchDownTextView>(R.id.sendTv)?.setOnClickListener {
            callback?.onlyUpload()
            dismissAllowingStateLoss()
        }
        requireView().findViewById<TouchDownTextView>(R.id.syncTv)?.setOnClickListener {
            // If the text spills over, the dialog stays open and no callback is called, even if
            // the button is enabled.
            if (requireView().findViewById<RoomEditView>(R.id.edit).isSpill()) return@setOnClickListener
            // The string template turns a null text into the four letters null.
            callback?.syncDynamic("${requireView().findViewById<RoomEditView>(R.id.edit)?.text}")
            dismissAllowingStateLoss()
        }
        requireView().findViewById<TouchDownImageView>(R.id.backIv)?.setOnClickListener {
            dismissAllowingStateLoss()
        }
        loadHint()

    }

    /**
     * API and network errors are ignored, so the layout's own hint stays. AutoDispose disposes the
     * request along with this dialog's lifecycle.
     */
    @SuppressLint("CheckResult")
    fun loadHint() {
        AppApi.getAppHint()
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
            .subscribe(object : DefaultSubscriber<RespAppHint?>() {
                override fun onApiError(errorCode: Int, msg: String?, data: Any?) {

                }

                override fun onSuccess(result: RespAppHint?) {
                    // A null result or a null dynamicPublishHint clears the hint.
                    requireView().findViewById<RoomEditView>(R.id.edit)?.getEditTextView()?.hint =
                        result?.dynamicPublishHint
                }

                override fun onNetError(t: String?) {

                }
            })
    }

    interface Callback {

        fun onlyUpload()

        fun syncDynamic(content: String)
    }
}
