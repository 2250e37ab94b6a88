/*
 * A bottom-sheet dialog that loads the price options for the room theme id saved in MMKV and lets
 * the user buy one. init reads the id and fetches the option list; a blank id or any error on that
 * request closes the dialog. Each option's buy tap goes through getRoomThemeBuy, which checks the
 * gold balance first, sends the purchase and posts an event with the bought topic and its expiry.
 * The controller's shared loader is shown before the list request and hidden in each of its
 * callbacks.
 */
package com.bribemex.kisslive.ui.widget.dialog

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bribemex.kisslive.R
import com.bribemex.kisslive.engine.provider.UserAccountProvider
import com.bribemex.kisslive.eventbus.EventRoomThemeStateGeted
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.net.bean.entity.RoomThemeBuyEntity
import com.bribemex.kisslive.net.bean.resp.RespRoomThemeBuy
import com.bribemex.kisslive.net.bean.resp.RespRoomThemeBuyList
import com.bribemex.kisslive.net.okhttp.def.DefaultSubscriber
import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.ui.adapter.RoomThemeBuyListAdapter
import com.bribemex.kisslive.util.ViewUtil
import com.bribemex.kisslive.util.mmkv.MMKVUtil
import com.bribemex.kisslive.util.toast
import com.elnedex.yuebaobao.net.apis.RoomThemeApi
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import org.greenrobot.eventbus.EventBus

@Layout(R.layout.dialog_room_theme_buy)
class RoomThemeBuyDialog : BaseBottomAnimDialog() {

    /**
     * Theme whose prices are listed; filled in init from the "theme_id" entry, or empty if that
     * entry is absent.
     */
    private var themeId = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Sets the bottom-sheet style in onCreate, before the dialog is built, which is when
        // DialogFragment.setStyle must be called.
        setStyle(
            STYLE_NORMAL,
            com.bribemex.kisslive.R.style.BottomSheetDialog
        )
    }
    override fun init() {
        // A missing value decodes to null and falls back to empty, which makes the list request
        // dismiss at once.
        themeId = MMKVUtil.instance.decodePrimitive("theme_id", String::class.java) as String? ?: ""
        getRoomThemeBuyListData()
    }

    /**
     * Blank price ids are dropped silently. Example: price 50 with 30 gold sends nothing and opens
     * pay-gold, while 50 gold sends the request.
     */
    private fun getRoomThemeBuy(price: Int, topicId: String, topicPriceId: String) {
        if (topicPriceId.isBlank()) return
        if (price <= UserAccountProvider.instance().gold) {
            RoomThemeApi.buyRoomTheme(topicPriceId)
                .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this))).subscribe(object :
                    DefaultSubscriber<RespRoomThemeBuy?>() {
                    override fun onSuccess(entity: RespRoomThemeBuy?) {
                        // A null body leaves the dialog open, with no message.
                        entity.let {
                            if (it != null) {
                                // The event carries the topic id and expiry from the server
                                // response, not values from the tapped row.
                                EventBus.getDefault().post(EventRoomThemeStateGeted().apply {
                                    this.topicId = it.topicId
                                    this.expireTime = it.expireTime
                                })
                                dismissAllowingStateLoss()
                            }
                        }
                    }

                    override fun onApiError(code: Int, message: String?, data: Any?) {
                        message.toast()
                        // Code 32340 keeps the dialog open and also opens pay-gold; any other API
                        // error closes the dialog.
                        if(code == 32340){
                            RoomDataCenter.instance.controller.showPayGold("1")
                        }else{
                            dismissAllowingStateLoss()
                        }
                    }

                    override fun onNetError(message: String?) {
                        R.string.net_error.toast()
                        dismissAllowingStateLoss()
                    }
                })
        } else {
            RoomDataCenter.instance.controller.showPayGold("1")
        }
    }

    private fun getRoomThemeBuyListData() {
        if (themeId.isBlank()) {
            dismissAllowingStateLoss()
            return
        }
        // The controller-level loader is hidden once the list request ends, whatever its outcome.
        RoomDataCenter.instance.controller.showLoading()
        RoomThemeApi.getRoomThemeBuyList(themeId)
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
            .subscribe(object : DefaultSubscriber<RespRoomThemeBuyList?>() {
                override fun onSuccess(entity: RespRoomThemeBuyList?) {
                    RoomDataCenter.instance.controller.hideLoading()
                    entity.let {
                        if (it != null) {
                            // Only a non-empty list reaches setRoomThemeBuyList; a null response
                            // or an empty list leaves the dialog open and empty, since nothing in
                            // this branch dismisses it.
                            if (!it.topicPriceList.isNullOrEmpty()) {
                                setRoomThemeBuyList(it.topicPriceList ?: mutableListOf())
                            }
                        }
                    }
                }

                override fun onApiError(code: Int, message: String?, data: Any?) {
                    RoomDataCenter.instance.controller.hideLoading()
                    message.toast()
                    dismissAllowingStateLoss()
                }

                override fun onNetError(message: String?) {
                    RoomDataCenter.instance.controller.hideLoading()
                    R.string.net_error.toast()
                    dismissAllowingStateLoss()
                }
            })
    }

    /**
     * The else branch runs only for an empty list, which the success path above never passes.
     */
    private fun setRoomThemeBuyList(list: MutableList<RoomThemeBuyEntity>) {
        if (list.isNotEmpty()) {
            val adapter = RoomThemeBuyListAdapter(list)
            // The adapter reports the tapped row's price and ids, which go straight to
            // getRoomThemeBuy.
            adapter.buyClickListener = object : RoomThemeBuyListAdapter.BuyClickListener {
                override fun clickBuy(
                    price: Int,
                    topicId: String,
                    topicPriceId: String
                ) {
                    getRoomThemeBuy(price, topicId, topicPriceId)
                }
            }
            requireView().findViewById<RecyclerView>(R.id.theme_buy_list)?.let {
                it.layoutManager = LinearLayoutManager(it.context, RecyclerView.VERTICAL, false)
                it.adapter = adapter
                ViewUtil.setNoFlash(it)
            }
            // Hides the shared loader a second time; onSuccess already hid it before calling here.
            RoomDataCenter.instance.controller.hideLoading()
        } else {
            dismissAllowingStateLoss()
        }
    }
}
