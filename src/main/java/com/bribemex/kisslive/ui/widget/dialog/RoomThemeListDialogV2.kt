/*
 * Bottom dialog that lists room themes in two horizontal lists: the user's own themes, and a
 * recommended list that only the room creator sees, with a buy button and a preview dialog.
 * Opening calls init, which registers for EventBus events, sets the creator-only views and starts
 * loadData. A successful response goes to bindData, which marks the theme in use and fills or
 * refreshes the list adapters. Clicking an item opens the preview dialog. Events for a theme
 * change, purchase, activation or buy request update the lists in place, pass state to the
 * preview, open the buy dialog or fetch the lists again.
 */
package com.bribemex.kisslive.ui.widget.dialog

import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.dranovel.simple_network_engine.other.DebugLog

import com.bribemex.kisslive.R
import com.bribemex.kisslive.eventbus.EventActivateThemeSuccess
import com.bribemex.kisslive.eventbus.EventRoomThemeStateGeted
import com.bribemex.kisslive.eventbus.EventShowBuyTheme
import com.bribemex.kisslive.eventbus.EventUserChangedRoomTheme
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.net.apis.AppApi
import com.bribemex.kisslive.net.bean.entity.RoomThemeEntityV2
import com.bribemex.kisslive.net.bean.resp.RespRoomThemeListV2
import com.bribemex.kisslive.net.okhttp.def.DefaultSubscriber
import com.bribemex.kisslive.nim.common.util.sys.TimeUtil
import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.ui.adapter.RoomThemeAdapterV2
import com.bribemex.kisslive.util.clear
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.toast
import com.bribemex.kisslive.util.toastNow
import com.bribemex.kisslive.util.visible
import com.bribemex.kisslive.util.ViewUtil
import com.elnedex.yuebaobao.net.apis.RoomThemeApi
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import com.uber.autodispose.AutoDispose

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import com.github.penfeizhou.animation.webp.WebPDrawable
import com.github.penfeizhou.animation.loader.AssetStreamLoader

@Layout(R.layout.dialog_room_theme_list_v2)
class RoomThemeListDialogV2 : BaseBottomAnimTransparentDialog() {
    /**
     * The preview dialog currently shown, if any; showPreview replaces it and the theme-changed
     * handler passes new state to it.
     */
    private var previewDialog: RoomThemePreviewDialogV2? = null
    /**
     * Latest successful response, kept for the buy dialog's price and day count; it stays null
     * until the first load succeeds.
     */
    private var themeData: RespRoomThemeListV2? = null
    /**
     * Fetches both theme lists for the current room and hands them to bindData; refreshDress is
     * passed through so a caller can leave the recommended list as it is.
     */
    private fun loadData(refreshDress: Boolean) {
        DebugLog.e("CRZEFYCBAHTV", "_")
        DebugLog.e("CRZEFYCBAHTV","loadData --> 请求主題接口 --> refreshDress = $refreshDress")
        showLoading()
        // An absent room id is sent as an empty string; the subscription is bound to this
        // fragment's lifecycle through AutoDispose and is disposed at the matching lifecycle
        // event.
        RoomThemeApi.getRoomThemeListV2(RoomDataCenter.instance.roomId ?: "")
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
            .subscribe(object : DefaultSubscriber<RespRoomThemeListV2>() {
                override fun onSuccess(data: RespRoomThemeListV2?) {
                    // A null body is handled like a network failure, with an error toast and the
                    // dialog closed; the loading animation is hidden only here, because both
                    // failure paths dismiss the dialog.
                    if (data != null) {
                        this@RoomThemeListDialogV2.bindData(data, refreshDress)
                        hideLoading()
                    } else {
                        onNetError(null)
                    }
                }

                // A server error shows the server's message and closes the dialog instead of
                // leaving the lists empty.
                override fun onApiError(code: Int, msg: String?, data: Any?) {
                    msg.toast()
                    dismissAllowingStateLoss()
                }

                override fun onNetError(err: String?) {
                    R.string.net_error.toast()
                    dismissAllowingStateLoss()
                }
            })
    }
    /**
     * 隐藏加载动画
     */
    private fun hideLoading() = view!!.findViewById<AppCompatImageView>(R.id.loadingView).let {
        it?.clear()
        it?.gone()
    }
    /**
     * 显示加载动画
     */
    private fun showLoading() =RoomDataCenter.instance.controller.mContext?.get()?.run {
        // Animated WebP read from the app assets.
        val loading = WebPDrawable(AssetStreamLoader(context, "loading.webp"))
        view!!.findViewById<AppCompatImageView>(R.id.loadingView).let {
            it?.setImageDrawable(loading)
            it?.visible()
        }
    }
    /**
     * 绑定布局数据
     * refreshDress:是否同时刷新饰品区数据
     */
    private fun bindData(themeData: RespRoomThemeListV2, refreshDress: Boolean) {
        DebugLog.e("CRZEFYCBAHTV", "_")
        DebugLog.e("CRZEFYCBAHTV", "bindData --> 请求背景接口成功")
        DebugLog.e("CRZEFYCBAHTV", "当前正在使用的壁纸ID = ${RoomDataCenter.instance.roomThemeId}")
        this.themeData = themeData
        // The label is shown only when time remains and the user created the room; at zero it
        // keeps whatever visibility it had.
        if (themeData.topicVipRemainingTime > 0 && RoomDataCenter.instance.isRoomCreator) {
            view!!.findViewById<TextView>(R.id.theme_days)?.let {
                it.text = String.format(it.context.getString(R.string.room_theme_expired),TimeUtil.formatTimeToDay(themeData.topicVipRemainingTime))
                it.visible()
            }
        }
        // 更新状态
        if (!RoomDataCenter.instance.roomThemeId.isNullOrBlank()) {
            var isFound = false
            themeData.mineList?.forEach { item->
                if (item.topicId == RoomDataCenter.instance.roomThemeId) {
                    item.isUsing = true
                    DebugLog.e("CRZEFYCBAHTV","在【我的主题列表】中找到了，正在使用的主题ID = ${RoomDataCenter.instance.roomThemeId}")
                    isFound = true
                }
            }
            if (!isFound) {
                themeData.recommendList?.forEach { item->
                    if (item.topicId == RoomDataCenter.instance.roomThemeId) {
                        item.isUsing = true
                        DebugLog.e("CRZEFYCBAHTV","在【推荐主题列表】中找到了，正在使用的主题ID = ${RoomDataCenter.instance.roomThemeId}")
                    }
                }
            }
        }
        // First bind sets a horizontal layout manager, an adapter whose clicks open the preview,
        // and one margin decoration; later binds reuse the adapter, so no second decoration is
        // added, and jump back to the first item.
        view!!.findViewById<RecyclerView>(R.id.myThemeBanner)?.also {
            if (it.adapter is RoomThemeAdapterV2) {
                (it.adapter as RoomThemeAdapterV2).refreshItems(themeData.mineList.toList())
                it.scrollToPosition(0)
            } else {
                it.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
                it.adapter = RoomThemeAdapterV2(true, themeData.mineList.toList()).apply {
                    // this.items is read when the click happens, so the preview gets the adapter's
                    // items at that moment.
                    setOnItemClickListener { _, position, item ->
                        showPreview(true, this.items, position, item.topicId)
                    }
                }
                it.addItemDecoration(MarginItemDecoration())
                ViewUtil.setNoFlash(it)
            }
        }
        // The recommended list is filled only when it is visible, which init allows only for the
        // room creator, and when the caller asks for it; after a purchase loadData(false) keeps
        // the marks set locally.
        if (view!!.findViewById<RecyclerView>(R.id.dressThemeBanner)?.visibility == View.VISIBLE && refreshDress) {
            view!!.findViewById<RecyclerView>(R.id.dressThemeBanner)?.also {
                if (it.adapter is RoomThemeAdapterV2) {
                    (it.adapter as RoomThemeAdapterV2).also { adapter->
                        adapter.refreshItems(themeData.recommendList.toList())
                        it.scrollToPosition(0)
                    }

                } else {
                    it.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
                    // false marks this adapter as the recommended list, and its clicks pass isDraw
                    // = false to the preview.
                    it.adapter = RoomThemeAdapterV2(false, themeData.recommendList.toList()).apply {
                        setOnItemClickListener { _, position, item ->
                            showPreview(false, this.items, position, item.topicId)
                        }
                    }
                    it.addItemDecoration(MarginItemDecoration())
                    ViewUtil.setNoFlash(it)
                }
            }
        }
    }
    /**
     * 显示购买弹窗
     */
    private fun showBuyDialog() {
        // Before the first successful load there is no price or duration, so the request is
        // ignored.
        if (themeData != null) {
            RoomThemeBugDialog().apply {
                arguments = Bundle().apply {
                    // Price and day count come from the VIP config of the last response.
                    putInt(RoomThemeBugDialog.PRICE_KEY, themeData!!.topicVipConfigGold)
                    putInt(RoomThemeBugDialog.DAYS_KEY, themeData!!.topicVipConfigDay)
                }
            }.show(childFragmentManager, "buy_theme")
        }
    }

    /**
     * 显示预览弹窗
     */
    private fun showPreview(isDraw: Boolean, all: List<RoomThemeEntityV2>, position: Int, topicId: String?) {
        // Reports the click with the theme id, or an empty string when the id is null.
        AppApi.uploadBehavior("聊天室页面", "", "点击", "房间模式列表", topicId ?: "", "", RoomDataCenter.instance.roomId)
        // Only one preview is kept: an open one is dismissed first, so events are forwarded to the
        // dialog the user sees.
        previewDialog?.let {
            it.dismissAllowingStateLoss()
            previewDialog = null
        }
        // isDraw becomes isMineList, and position picks the item in all that the preview opens on.
        previewDialog = RoomThemePreviewDialogV2().apply {
            //绑定数据
            this.defaultPosition = position
            this.dataSource = all
            this.isMineList = isDraw
        }
        // The preview is shown through this dialog's child fragment manager, with the hosting
        // activity passed along.
        previewDialog!!.show(childFragmentManager, "room_theme_preview",activity)
    }

    override fun init() {
        // The check stops a repeated init from registering twice, which EventBus rejects with an
        // exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        // The recommended list, its title and the buy button are creator-only; bindData reads this
        // visibility to decide whether to fill the recommended list.
        if (RoomDataCenter.instance.isRoomCreator) {
            view!!.findViewById<RelativeLayout?>(R.id.dressThemeTitleLayout)?.visible()
            view!!.findViewById<RecyclerView?>(R.id.dressThemeBanner)?.visible()
            view!!.findViewById<TextView?>(R.id.buy_theme_button)?.visible()
        } else {
            view!!.findViewById<RelativeLayout?>(R.id.dressThemeTitleLayout)?.gone()
            view!!.findViewById<RecyclerView?>(R.id.dressThemeBanner)?.gone()
            view!!.findViewById<TextView?>(R.id.buy_theme_button)?.gone()
        }
        //首次获取数据
        loadData(true)
        // The listener is set after loadData starts, so a tap before the response arrives finds
        // themeData null and does nothing.
        view!!.findViewById<TextView>(R.id.buy_theme_button)?.let {
            it.setOnClickListener { _ ->
                showBuyDialog()
            }
        }
    }
    //主題改變事件
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(eventChangedTheme: EventUserChangedRoomTheme) {
        // Moves the in-use mark within the own list: the matching item is set and scrolled to, any
        // other marked item is cleared, and each changed row is notified. With A in use and an
        // event for B at index 1, A at 0 is cleared, B is set, rows 0 and 1 are notified and the
        // list scrolls to 1.
        view!!.findViewById<RecyclerView?>(R.id.myThemeBanner)?.also {
            //更新我的主题列表
            (it.adapter as? RoomThemeAdapterV2)?.let { adapter->
                adapter.items.withIndex().forEach { indexedValue-> //更新item使用狀態
                    if (indexedValue.value.topicId == eventChangedTheme.topicId) {
                        indexedValue.value.isUsing = true
                        adapter.notifyItemChanged(indexedValue.index)
                        view?.findViewById<RecyclerView>(R.id.myThemeBanner)?.scrollToPosition(indexedValue.index)
                    } else if (indexedValue.value.isUsing) {
                        indexedValue.value.isUsing = false
                        adapter.notifyItemChanged(indexedValue.index)
                    }
                }
            }
        }
        //更新预览弹窗使用状态
        previewDialog?.notifyState(eventChangedTheme)
    }
    //主題購買成功事件
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventRoomThemeStateGeted) {
        DebugLog.e("CRZEFYCBAHTV", "_")
        DebugLog.e("CRZEFYCBAHTV", "onEvent --> EventRoomThemeStateGeted(用户购买主题成功) --> topicId = ${event.topicId}")
        // Marks the bought theme in the recommended list without clearing other marks, then
        // reloads with refreshDress false so only the own list is rebuilt from the server.
        view!!.findViewById<RecyclerView?>(R.id.dressThemeBanner)?.also {
            //更新推荐列表
            (it.adapter as? RoomThemeAdapterV2)?.let { adapter->
                adapter.items.withIndex().forEach { indexedValue->
                    if (indexedValue.value.topicId == event.topicId) {
                        DebugLog.e("CRZEFYCBAHTV", "_")
                        DebugLog.e("CRZEFYCBAHTV", "找到了购买成功的壁纸，item.isUsing = ${indexedValue.value.isUsing}")
                        if (!indexedValue.value.isUsing) {
                            indexedValue.value.isUsing = true
                            adapter.notifyItemChanged(indexedValue.index)
                            DebugLog.e("CRZEFYCBAHTV", "刷新CELL状态！！！")
                        }
                    }
                }
            }
        }
        loadData(false)
    }
    //主題購買請求
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(showBuyTheme: EventShowBuyTheme) {
        // Uses the same path as the buy button, so it does nothing until data has loaded.
        showBuyDialog()
    }
    //主題激活成功
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(activateSuccess: EventActivateThemeSuccess) {
        // Each block runs only while the dialog is attached to a context.
        context?.let {
            (it.getString(R.string.successfully)).toastNow()
        }
        context?.let {
            // The label is updated only when the event carries a remaining time; a null leaves it
            // as it was.
            activateSuccess.topicVipRemainingTime?.toLong()?.let { time->
                view!!.findViewById<TextView>(R.id.theme_days)?.let { textView->
                    textView.text = String.format(it.getString(R.string.room_theme_expired),TimeUtil.formatTimeToDay(time))
                    textView.visible()
                }
            }
        }
        // Full reload, including the recommended list, to pick up the activated state.
        loadData(true)
    }
}
