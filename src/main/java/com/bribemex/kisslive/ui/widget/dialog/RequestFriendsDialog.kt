/*
 * Shows a friend-request form for the user named in the "userId" argument, with a message counter,
 * a prefilled greeting and a loading animation. On init it fetches the app hint, which fills the
 * text box in the current app language, and wires the send and close buttons. Sending hides the
 * keyboard, posts the text through UserApi.applyFriend and dismisses only when a toast body comes
 * back. Both requests are bound to the dialog's lifecycle through AutoDispose and share the one
 * loadingView.
 */
package com.bribemex.kisslive.ui.widget.dialog

import android.text.Editable
import com.bribemex.kisslive.R
import com.bribemex.kisslive.app.CommonInfoProvider
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.net.apis.AppApi
import com.bribemex.kisslive.net.apis.UserApi
import com.bribemex.kisslive.net.bean.resp.RespAppHint
import com.bribemex.kisslive.net.bean.resp.RespToast
import com.bribemex.kisslive.net.okhttp.def.DefaultSubscriber
import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.ui.view.TextChanged
import com.bribemex.kisslive.util.AppUtil
import com.bribemex.kisslive.util.KeyboardUtils
import com.bribemex.kisslive.util.clear
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.parseNick
import com.bribemex.kisslive.util.toastNow
import com.bribemex.kisslive.util.visible
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import kotlinx.android.synthetic.main.dialog_request_friends.view.*
import com.github.penfeizhou.animation.loader.AssetStreamLoader
import com.github.penfeizhou.animation.webp.WebPDrawable

@Layout(R.layout.dialog_request_friends)
class RequestFriendsDialog : BaseDialog() {

    /**
     * Maximum message length, used both for the counter label and for the send button's enabled
     * range.
     */
    private val length = 120

    private var userId = ""

    /**
     * The text is read at click time, so a hint bound by loadHint is sent unchanged unless the
     * user edits it.
     */
    private fun applyFriend() {
        KeyboardUtils.hideKeyboard(requireView().contentEdit)
        showLoading()

        val msg = requireView().contentEdit?.text.toString()
        UserApi
            .applyFriend(userId, msg)
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
            .subscribe(object : DefaultSubscriber<RespToast?>() {
                override fun onApiError(code: Int, msg: String?, data: Any?) {
                    toastNow(msg)
                    hideLoading()
                }

                override fun onNetError(msg: String?) {
                    toastNow(R.string.net_error)
                    hideLoading()
                }

                // A null body counts as failure: it goes to onNetError, which shows the
                // network-error toast and hides the loading view while the dialog stays open.
                override fun onSuccess(toast: RespToast?) {
                    toast?.let {
                        toastNow(it.toast)
                        dismissAllowingStateLoss()
                    } ?: onNetError(null)
                }
            })
    }

    override fun init() {
        requireView().currentLengthTv?.text = "0/$length"
        requireView().contentEdit?.addTextChangedListener(object : TextChanged() {
            override fun afterTextChanged(editable: Editable?) {
                super.afterTextChanged(editable)

                val length = editable?.toString()?.length ?: 0
                requireView().currentLengthTv?.text = "$length/${this@RequestFriendsDialog.length}"

                // For example, 121 characters shows "121/120" and disables the button, while 0 to
                // 120 keeps it enabled, including an empty message.
                requireView().button?.isEnabled = length in 0..this@RequestFriendsDialog.length
            }

        })

        loadHint()
        userId = arguments?.getString("userId") ?: ""

        requireView().button?.setOnClickListener {
            applyFriend()
            // The send request goes out on every click, but the behavior event is logged only
            // outside a chat room or inside a public room.
            if (CommonInfoProvider.isInChatRoom) {
                if (RoomDataCenter.getInstance().isPublicRoom()) {
                    AppApi.uploadBehavior("聊天大厅", "", "点击", "添加好友", "发送")
                }
            } else {
                AppApi.uploadBehavior("个人页面", "", "点击", "添加好友", "发送")
            }
        }
        requireView().closeIv?.setOnClickListener {
            dismissAllowingStateLoss()
            AppApi.uploadBehavior("个人页面", "", "点击", "添加好友", "关闭")
        }
    }

    /**
     * Text is set only when the map has an entry for the current app language; setText fires the
     * listener in init, so the counter updates to the hint's length.
     */
    private fun bindHint(map: Map<String, String>?) {
        map?.let { hintMap ->
            if (hintMap.isNotEmpty() && hintMap.containsKey(AppUtil.getAppLanguageString())) {
                requireView().contentEdit?.let {
                    it.setText(hintMap[AppUtil.getAppLanguageString()].parseNick())
                }
            }
        }
    }

    private fun showLoading() {
        val loadImg = AssetStreamLoader(context, "loading.webp")
        val drawable = WebPDrawable(loadImg)
        requireView().loadingView?.setImageDrawable(drawable)
        requireView().loadingView?.visible()
    }

    private fun hideLoading() {
        requireView().loadingView?.clear()
        requireView().loadingView?.gone()
    }

    /**
     * The loading view shown here is hidden on every outcome; a null hint or a missing
     * friendDefaultContent leaves the box empty.
     */
    private fun loadHint() {
        showLoading()
        AppApi.getAppHint()
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
            .subscribe(object : DefaultSubscriber<RespAppHint?>() {
                override fun onApiError(code: Int, msg: String?, data: Any?) {
                    toastNow(msg)
                    hideLoading()
                }

                override fun onNetError(msg: String?) {
                    toastNow(R.string.net_error)
                    hideLoading()
                }

                override fun onSuccess(hint: RespAppHint?) {
                    hideLoading()

                    hint?.friendDefaultContent?.let { bindHint(it) }
                }
            })
    }

    /**
     * Back presses and outside touches can no longer close the dialog, so it closes only through
     * the close button or a successful send.
     */
    override fun onStart() {
        super.onStart()
        dialog?.setCancelable(false)
        dialog?.setCanceledOnTouchOutside(false)
    }
}
