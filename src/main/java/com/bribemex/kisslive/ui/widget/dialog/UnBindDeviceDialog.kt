/*
 * Asks the user to confirm unbinding a device. Its subtitle, content and device code come from
 * MMKV under the companion keys, not from fragment arguments. Confirm reads the code at click time
 * and calls AppApi.unBindDevice. On success it posts EventUnBindingDevices on the default EventBus
 * and closes; errors only show a toast and leave the dialog open for a retry.
 */
package com.bribemex.kisslive.ui.widget.dialog

import androidx.appcompat.widget.AppCompatTextView
import com.bribemex.kisslive.R
import com.bribemex.kisslive.eventbus.EventUnBindingDevices
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.net.apis.AppApi
import com.bribemex.kisslive.net.bean.resp.BaseResponseEntity
import com.bribemex.kisslive.net.okhttp.def.DefaultSubscriber
import com.bribemex.kisslive.ui.widget.TouchDownTextView
import com.bribemex.kisslive.util.toast
import com.bribemex.kisslive.util.mmkv.MMKVUtil
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import com.uber.autodispose.AutoDispose
import org.greenrobot.eventbus.EventBus

@Layout(R.layout.dialog_un_bind_device)
class UnBindDeviceDialog: BaseDialog() {

    companion object {
        @JvmStatic
        val subTitle = "UnBindDeviceDialog_subTitle"
        @JvmStatic
        val content = "UnBindDeviceDialog_content"
        @JvmStatic
        val deviceCode = "UnBindDeviceDialog_deviceCode"
    }

    override fun init() {
        requireView().findViewById<AppCompatTextView>(R.id.roomGameRuleSubTitle)?.let {
            // A missing value falls back to an empty string, so the text view shows nothing.
            it.text = MMKVUtil.getInstance().decodePrimitive(subTitle, String::class.java) ?: ""
        }
        requireView().findViewById<AppCompatTextView>(R.id.roomGameRuleContent)?.run {
            text = MMKVUtil.getInstance().decodePrimitive(content, String::class.java) ?: ""
        }

        requireView().findViewById<TouchDownTextView>(R.id.roomGameRuleCancel)?.setOnClickListener {
            dismissAllowingStateLoss()
        }

        requireView().findViewById<TouchDownTextView>(R.id.roomGameRuleConfirm)?.setOnClickListener {
            // Inside this initializer, deviceCode still refers to the companion key, because the
            // local name only comes into scope after this line.
            val deviceCode = MMKVUtil.getInstance().decodePrimitive(deviceCode, String::class.java) ?: ""
            unBindDevice(deviceCode)
        }
    }

    private fun unBindDevice(deviceCode: String) {
        // A blank code returns silently, and the dialog stays open with no feedback.
        if (deviceCode.isBlank()) {
            return
        }
        // The subscription is disposed along this dialog's lifecycle, so the callbacks stop once
        // that lifecycle ends.
        AppApi.unBindDevice(deviceCode, "").`as`(
            AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this))
        ).subscribe(object : DefaultSubscriber<BaseResponseEntity?>() {
            override fun onSuccess(response: BaseResponseEntity?) {
                EventBus.getDefault().post(EventUnBindingDevices())
                dismissAllowingStateLoss()
            }

            override fun onApiError(code: Int, message: String?, extData: Any?) {
                toast(message)
            }

            override fun onNetError(message: String?) {
                toast(R.string.net_error)
            }
        })
    }
}
