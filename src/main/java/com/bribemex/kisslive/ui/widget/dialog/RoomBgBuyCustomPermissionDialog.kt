/*
 * Offers the purchase of a custom room background permission for gold. The caller must set price
 * before init runs. init shows the price and a fixed 31-day validity and wires two taps, each of
 * which logs a behavior event. Tapping the root layout only dismisses the dialog. The buy button
 * checks the user's gold and then calls the pay endpoint with a loading animation, and on success
 * it opens the background editor and posts the remaining time on the EventBus.
 */
package com.bribemex.kisslive.ui.widget.dialog

import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import cn.dranovel.other.utils.SimpleFastDoubleClick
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
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import org.greenrobot.eventbus.EventBus
import com.github.penfeizhou.animation.loader.AssetStreamLoader
import com.github.penfeizhou.animation.webp.WebPDrawable

@Layout(R.layout.dialog_room_background_buy_custom_permission)
open class RoomBgBuyCustomPermissionDialog : BaseNoAnimDialog {
    constructor() {}

    var price: String? = null

    protected override fun init() {
        // Without a price there is nothing to offer, so the dialog closes before any view is
        // filled in.
        if (price == null) {
            dismissAllowingStateLoss()
            return
        }
        requireView().findViewById<AppCompatTextView>(R.id.priceTxt)?.text = price
        requireView().findViewById<AppCompatTextView>(R.id.validityTxt).text =
            "31" + getString(R.string.days)
        requireView().findViewById<RelativeLayout>(R.id.rootLayout)?.setOnClickListener {
            AppApi.uploadBehavior(
                "聊天室页面",
                null,
                "点击",
                "工具弹窗",
                "背景图工具栏",
                "取消开通",
                RoomDataCenter.instance.roomId
            )
            dismissAllowingStateLoss()
        }

        requireView().findViewById<TextView>(R.id.buyBtn)?.setOnClickListener {
            // Rapid repeated taps are ignored, so one tap cannot start two purchase requests.
            if (SimpleFastDoubleClick.isFastDoubleClick()) {
                return@setOnClickListener
            }
            AppApi.uploadBehavior(
                "聊天室页面",
                null,
                "点击",
                "工具弹窗",
                "背景图工具栏",
                "确认开通",
                RoomDataCenter.instance.roomId
            )
            purchasePermission()
        }
    }

    private fun purchasePermission() {
        // A price that is not a whole number counts as 0 and always passes the gold check. For
        // example, price "300" with 250 gold opens the insufficient-gold prompt, while "300" with
        // 500 gold goes on to the request.
        val p = price?.toIntOrNull() ?: 0
        if (p > UserAccountProvider.instance().gold) {
            DialogProvider.showInsufficientGold(
                context
            ) {
                // From the insufficient-gold prompt, the callback opens the room's gold top-up
                // flow.
                RoomDataCenter.instance.controller.showPayGold()
            }
        } else {
            requestPayCustomBackground()
        }
    }

    private fun requestPayCustomBackground() {
        showLoading()
        ChatRoomApi.payCustomBackground()
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
            .subscribe(object : DefaultSubscriber<RespBuyAllRoomTheme?>() {
                override fun onNetError(msg: String?) {
                    R.string.net_error.toastNow()
                    hideLoading()
                }

                // Every API error, whatever its code, shows its message and then the
                // insufficient-gold prompt.
                override fun onApiError(code: Int, msg: String?, error: Any?) {
                    msg.toastNow()
                    hideLoading()
                    DialogProvider.showInsufficientGold(
                        context
                    ) { RoomDataCenter.instance.controller.showPayGold() }
                }

                override fun onSuccess(info: RespBuyAllRoomTheme?) {
                    // The dialog closes before the editor opens. The event is posted only when the
                    // response has a body, since only then is there a remaining time to carry.
                    dismissAllowingStateLoss()
                    Navigator.navRoomEditBackground(context)
                    if (info != null) {
                        val event = EventBuyBgSucces()
                        event.setCustomBackGroundRemainingTime(info.customBackGroundRemainingTime)
                        EventBus.getDefault().post(event)
                    }
                }
            })
    }

    /**
     * hideLoading undoes showLoading by calling clear on the loading image and then hiding it.
     */
    private fun hideLoading() {
        requireView().findViewById<AppCompatImageView>(R.id.loadingView)?.clear()
        requireView().findViewById<AppCompatImageView>(R.id.loadingView)?.gone()
    }

    private fun showLoading() {
        val controller = RoomDataCenter.instance.controller
        val contextRef = controller.mContext
        // The room activity is held in a reference that may be empty or already cleared. In either
        // case no animation is shown, but the purchase request still goes ahead.
        if (contextRef != null) {
            val roomActivity = contextRef.get()
            if (roomActivity != null) {
                // The animated loading image is decoded as WebP from the app's assets, using the
                // room activity as the context.
                val loader = AssetStreamLoader(roomActivity, "loading.webp")
                val drawable = WebPDrawable(loader)
                requireView().findViewById<AppCompatImageView>(R.id.loadingView)
                    ?.setImageDrawable(drawable)
                requireView().findViewById<AppCompatImageView>(R.id.loadingView)?.visible()
            }
        }
    }
}
