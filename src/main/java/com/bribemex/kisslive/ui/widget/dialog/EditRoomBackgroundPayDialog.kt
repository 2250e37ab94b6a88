/*
 * Confirms a purchase of a custom room background. init needs non-blank title, content and price
 * arguments and closes at once otherwise. Agree compares the price with the account's gold and
 * either offers a gold top-up or calls payCustomBackground, with a WebP spinner shown while the
 * request runs. On success the dialog closes, the background editor opens and EventBuyBgSucces is
 * posted with the remaining time. Both buttons report a behavior event tagged with the current
 * room id.
 */
package com.bribemex.kisslive.ui.widget.dialog

import com.bribemex.kisslive.R
import com.bribemex.kisslive.engine.provider.UserAccountProvider
import com.bribemex.kisslive.eventbus.EventBuyBgSucces
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.navigate.Navigator
import com.bribemex.kisslive.net.apis.AppApi
import com.bribemex.kisslive.net.apis.ChatRoomApi
import com.bribemex.kisslive.net.bean.resp.RespBuyAllRoomTheme
import com.bribemex.kisslive.net.okhttp.def.DefaultSubscriber
import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.util.clear
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.toastNow
import com.bribemex.kisslive.util.visible
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import com.uber.autodispose.AutoDispose
import kotlinx.android.synthetic.main.dialog_edit_room_background_pay.view.*
import org.greenrobot.eventbus.EventBus
import com.github.penfeizhou.animation.loader.AssetStreamLoader
import com.github.penfeizhou.animation.webp.WebPDrawable

@Layout(R.layout.dialog_edit_room_background_pay)
class EditRoomBackgroundPayDialog : BaseDialog() {

    /**
     * These are the Bundle keys callers must use. They are vars, so reassigning one changes the
     * key that init reads.
     */
    companion object {
        @JvmStatic
        var title = "title"
        @JvmStatic
        var content = "content"
        @JvmStatic
        var price = "price"
    }

    override fun init() {
        val arg = arguments
        if (arg != null) {
            val titleText = arg.getString(title)
            val contentText = arg.getString(content)
            val priceText = arg.getString(price)
            // A missing or blank value for any of the three keys dismisses the dialog without
            // binding any view.
            if (titleText.isNullOrBlank() || contentText.isNullOrBlank() || priceText.isNullOrBlank()) {
                dismissAllowingStateLoss()
            } else {
                setDialogData(titleText, contentText, priceText)
            }
        } else {
            dismissAllowingStateLoss()
        }
    }

    private fun setDialogData(titleText: String, contentText: String, priceText: String) {
        view!!.dialog_title?.text = titleText
        view!!.dialog_content?.text = contentText
        view!!.dialog_cancel?.setOnClickListener {
            dismissAllowingStateLoss()
            AppApi.uploadBehavior("聊天室页面", null, "点击", "工具弹窗", "背景图工具栏",
                "取消开通", RoomDataCenter.getInstance().roomId)

        }

        view!!.dialog_agree?.setOnClickListener {
            AppApi.uploadBehavior("聊天室页面", null, "点击", "工具弹窗", "背景图工具栏",
                "确认开通", RoomDataCenter.getInstance().roomId)
            showGoldBuy(priceText)
        }
    }

    private fun showGoldBuy(priceText: String) {
        // A price that does not parse as Int counts as 0 and goes straight to purchase. For
        // example, "300" with 200 gold shows the insufficient-gold dialog, whose action opens gold
        // payment through the room controller.
        if ((priceText.toIntOrNull() ?: 0) > UserAccountProvider.instance().gold) {
            DialogProvider.showInsufficientGold(context) {
                RoomDataCenter.getInstance().controller.showPayGold()
            }
        } else {
            openEditRoomBackground()
        }
    }

    private fun openEditRoomBackground() {
        showLoading()
        // AutoDispose ties the subscription to this dialog's lifecycle, so the callbacks below
        // stop once that scope ends.
        ChatRoomApi.payCustomBackground().`as`(AutoDispose
            .autoDisposable(AndroidLifecycleScopeProvider.from(this)))
            .subscribe(object : DefaultSubscriber<RespBuyAllRoomTheme>() {
                override fun onSuccess(data: RespBuyAllRoomTheme?) {
                    // hideLoading is not called here, because dismissal removes the view anyway.
                    // Navigation happens even when data is null.
                    dismissAllowingStateLoss()
                    Navigator.navRoomEditBackground(context)
                    // The event carrying customBackGroundRemainingTime is posted only for a
                    // non-null response body.
                    if (data != null) {
                        EventBus.getDefault()
                            .post(EventBuyBgSucces().apply {
                                customBackGroundRemainingTime = data.customBackGroundRemainingTime
                            })
                    }
                }

                // Every API error code, not just a gold shortage, shows the server message and
                // then the insufficient-gold dialog, while this dialog stays open.
                override fun onApiError(code: Int, msg: String?, data: Any?) {
                    toastNow(msg)
                    hideLoading()
                    DialogProvider.showInsufficientGold(context) {
                        RoomDataCenter.getInstance().controller.showPayGold()
                    }
                }

                // A network failure only toasts and hides the spinner, so the user can tap agree
                // again.
                override fun onNetError(errMsg: String?) {
                    toastNow(R.string.net_error)
                    hideLoading()
                }
            })
    }

    /**
     * The spinner is built from the context reference held by the room controller, not from this
     * dialog's context. If that reference is null or cleared, no spinner appears, but the request
     * still proceeds.
     */
    private fun showLoading() {
        val contextRef =
            RoomDataCenter.getInstance().controller.mContext
        contextRef.let { soft ->
            if (soft != null) {
                soft.get()?.let {
                    // loading.webp is read from the app's assets.
                    val webpLoader = AssetStreamLoader(it, "loading.webp")
                    val webpDrawable =
                        WebPDrawable(webpLoader)
                    view!!.dialog_loadingView?.setImageDrawable(webpDrawable)
                    view!!.dialog_loadingView?.let { loadingView -> visible(loadingView) }
                }
            }
        }
    }


    /**
     * clear runs before gone, so the animated drawable is released before the view is hidden.
     */
    private fun hideLoading() {
        val loadingView = view!!.dialog_loadingView
        loadingView?.let { clear(it) }
        view!!.dialog_loadingView?.let { gone(it) }
    }
}
