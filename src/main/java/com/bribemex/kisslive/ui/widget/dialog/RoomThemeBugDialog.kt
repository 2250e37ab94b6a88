/*
 * A dialog without animation that shows a price and a day count from its arguments and lets the
 * user activate room decoration at that price. If the current gold balance is below the price, a
 * tap goes to the controller's pay-gold screen instead. Otherwise it calls the buy-all theme API,
 * bound to this fragment's lifecycle. A non-null success response is broadcast as an event
 * carrying the remaining time, and both error callbacks toast and dismiss.
 */
package com.bribemex.kisslive.ui.widget.dialog

import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.bribemex.kisslive.R
import com.bribemex.kisslive.engine.provider.UserAccountProvider
import com.bribemex.kisslive.eventbus.EventActivateThemeSuccess
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.net.bean.resp.RespBuyAllRoomTheme
import com.bribemex.kisslive.net.okhttp.def.DefaultSubscriber
import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.util.toast
import com.elnedex.yuebaobao.net.apis.RoomThemeApi
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import org.greenrobot.eventbus.EventBus

@Layout(R.layout.room_theme_buy_dialog)
class RoomThemeBugDialog : BaseNoAnimDialog() {

    /**
     * Bundle keys read in init; the opener must put both ints under these names.
     */
    companion object {
        var PRICE_KEY = "price_key"
        var DAYS_KEY = "days_key"
    }

    override fun init() {

        // With no arguments, init stops here: no text or click handlers are set, so even a tap on
        // the root does not close the dialog.
        val arguments = arguments ?: return
        // getInt gives 0 for a missing key, so a missing price shows 0 and skips the pay-gold
        // branch unless the balance is negative.
        val price = arguments.getInt(PRICE_KEY)
        val days = arguments.getInt(DAYS_KEY)
        requireView().findViewById<TextView>(R.id.price)?.apply {
            text = price.toString()
        }

        context?.let {
            requireView().findViewById<TextView>(R.id.theme_days)?.apply {
                val s = it.getString(R.string.room_decoration_remaining_days)
                // The string resource needs one integer format slot; e.g. days = 7 fills it with
                // 7.
                text = String.format(s, days)
            }
        }

        // Any tap on the root layout that no child consumes closes the dialog.
        requireView().findViewById<ConstraintLayout>(R.id.root)
            ?.setOnClickListener {
                dismissAllowingStateLoss()
            }

        requireView().findViewById<TextView>(R.id.activate_button)?.setOnClickListener {
            // Example: a price of 100 with 80 gold opens pay-gold; with 100 gold the purchase goes
            // ahead, since an equal balance is enough.
            if (price > UserAccountProvider.instance().gold) {
                RoomDataCenter.instance.controller.showPayGold("1")
            } else {
                RoomThemeApi.buyAllRoomTheme()
                    .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                    .subscribe(object : DefaultSubscriber<RespBuyAllRoomTheme?>() {
                        override fun onSuccess(entity: RespBuyAllRoomTheme?) {
                            // A null response leaves the dialog open, with no event or message.
                            entity.let {
                                if (it != null) {

                                    EventBus.getDefault().post(EventActivateThemeSuccess().apply {
                                        topicVipRemainingTime = it.topicVipRemainingTime
                                    })
                                    dismissAllowingStateLoss()
                                }
                            }
                        }

                        override fun onApiError(code: Int, message: String?, data: Any?) {
                            message.toast()
                            dismissAllowingStateLoss()
                        }

                        override fun onNetError(message: String?) {
                            R.string.net_error.toast()
                            dismissAllowingStateLoss()
                        }
                    })
            }

        }

    }
}
