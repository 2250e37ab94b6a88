/*
 * Asks the user to turn on location and reports the choice through AppApi.uploadBehavior. The
 * caller passes a ConfirmCallback before showing the dialog. Confirm runs that callback and then
 * closes the dialog, while cancel only closes it. The callback is dropped in onDestroyView, so the
 * dialog holds no reference to the caller once its view is gone.
 */
package com.bribemex.kisslive.ui.widget.dialog

import com.bribemex.kisslive.R
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.net.apis.AppApi
import com.bribemex.kisslive.ui.widget.TouchDownTextView

@Layout(R.layout.dialog_location_switch)
class LocationSwitchDialog : BaseDialog() {
    private var confirmCallback: ConfirmCallback? = null

    fun setConfirmCallback(confirmCallback: ConfirmCallback?) {
        this.confirmCallback = confirmCallback
    }

    override fun init() {
        requireView().findViewById<TouchDownTextView>(R.id.confirmTv)?.setOnClickListener {
            AppApi.uploadBehavior("附近的人", null, "点击", "开启定位弹窗", "开启")
            // Nothing runs if no callback was set or the view was already destroyed.
            confirmCallback?.onConfirm()
            dismissAllowingStateLoss()
        }
        requireView().findViewById<TouchDownTextView>(R.id.cancelTv)?.setOnClickListener {
            AppApi.uploadBehavior("附近的人", null, "点击", "开启定位弹窗", "确定")
            dismissAllowingStateLoss()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing here releases the caller together with the view.
        confirmCallback = null
    }

    interface ConfirmCallback {
        fun onConfirm()
    }
}
