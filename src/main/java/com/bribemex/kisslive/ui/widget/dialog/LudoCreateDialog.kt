/*
 * A bottom dialog lets the user pick a Ludo game for 2, 3 or 4 players and asks the server to
 * create it. The chosen button position is held in index (0 to 2), refresh shows it on the
 * selection views, and the create call sends index + 2. For the room creator, it also loads a
 * server setting into a checkbox and sends each change back through setting. The dialog registers
 * with EventBus in init and unregisters in onDestroy, so an EventLudoCreated event also closes it.
 * Each user action logs a behavior entry with the room id.
 */
package com.bribemex.kisslive.ui.widget.dialog

import com.bribemex.kisslive.R
import com.bribemex.kisslive.api.request.httpRequestCoroutine
import com.bribemex.kisslive.eventbus.EventLudoCreated
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.util.behavior
import com.bribemex.kisslive.util.clear
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.ludoBehaviorTitle
import com.bribemex.kisslive.util.request
import com.bribemex.kisslive.util.toastNow
import com.bribemex.kisslive.util.track
import com.bribemex.kisslive.util.visible
import kotlinx.android.synthetic.main.dialog_ludo_create.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import com.github.penfeizhou.animation.loader.AssetStreamLoader
import com.github.penfeizhou.animation.webp.WebPDrawable

@Layout(R.layout.dialog_ludo_create)
class LudoCreateDialog : BaseBottomAnimDialog() {
    /**
     * Position of the selected player count, 0 to 2; the count sent to the server is index + 2, so
     * 1 means a 3-player game.
     */
    var index = 0

    override fun init() {
        // The guard matters because EventBus throws if the same subscriber registers twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        closeIv?.setOnClickListener { dismissAllowingStateLoss() }
        // One localized template fills all three labels by replacing its ${number} placeholder
        // with 2, 3 and 4, which matches index + 2 for each button.
        tv0?.text = context?.getString(R.string.ludo_number_of_player)?.replace("\${number}", "2")
        tv1?.text = context?.getString(R.string.ludo_number_of_player)?.replace("\${number}", "3")
        tv2?.text = context?.getString(R.string.ludo_number_of_player)?.replace("\${number}", "4")
        but0?.setOnClickListener {
            index = 0
            refresh()
            behavior(
                ludoBehaviorTitle, true, "游戏发起页面", "点击切换玩家数量", "2",
                RoomDataCenter.instance.roomId
            )
        }
        but1?.setOnClickListener {
            index = 1
            refresh()
            behavior(
                ludoBehaviorTitle, true, "游戏发起页面", "点击切换玩家数量", "3",
                RoomDataCenter.instance.roomId
            )
        }
        but2?.setOnClickListener {
            index = 2
            refresh()
            behavior(
                ludoBehaviorTitle, true, "游戏发起页面", "点击切换玩家数量", "4",
                RoomDataCenter.instance.roomId
            )
        }
        // Marks the first option (2 players) as selected before any click.
        refresh()
        button?.setOnClickListener {
            // Position becomes the player count, e.g. but2 sets index 2, so 4 is requested; on
            // success the returned token is stored in the shared room data before the dialog
            // closes.
            request({ httpRequestCoroutine.ludoCreate(index + 2) },
                { ludo ->
                    RoomDataCenter.instance.ludoToken = ludo.token
                    track("Ludo")
                    dismissAllowingStateLoss()
                },
                {
                    toastNow(it.errorMsg)
                }
            )
            behavior(
                ludoBehaviorTitle,
                true,
                "游戏发起页面",
                "发起游戏",
                (index + 2).toString(),
                RoomDataCenter.instance.roomId
            )
        }
        // 房主展示选项
        if (RoomDataCenter.instance.isRoomCreator) {
            // The loading animation covers the settings request, and both callbacks hide it again.
            showLoading()
            request({ httpRequestCoroutine.loadLudoCreateSetting() },
                { resp ->
                    hideLoading()
                    adminLay?.visible()
                    // Only the status "1" checks the box; the listener is attached afterwards, so
                    // setting the initial value does not send it back to the server.
                    adminCheckBox?.isChecked = resp.status == "1"
                    adminCheckBox?.setOnCheckedChangeListener { _, isChecked ->
                        setting(isChecked)
                        behavior(
                            ludoBehaviorTitle, true, "游戏发起页面", "选择是否管理开始游戏",
                            if (isChecked) "是" else "否",
                            RoomDataCenter.instance.roomId
                        )
                    }
                },
                {
                    hideLoading()
                    toastNow(it.errorMsg)
                }
            )
        }
        // Logs the page view, using the form of behavior with a false flag and no action detail.
        behavior(ludoBehaviorTitle, false, "游戏发起页面", RoomDataCenter.instance.roomId)
    }

    private fun setting(checked: Boolean) {
        request({ httpRequestCoroutine.ludoCreateSetting(checked) },
            {
                toastNow(R.string.successfully)
                hideLoading()
            },
            {
                toastNow(it.errorMsg)
                hideLoading()
            }
        )
    }

    private fun refresh() {
        // All three are cleared first so that exactly one stays selected; an index outside 0..2
        // leaves none selected.
        sel0?.isSelected = false
        sel1?.isSelected = false
        sel2?.isSelected = false
        when (index) {
            0 -> sel0?.isSelected = true
            1 -> sel1?.isSelected = true
            2 -> sel2?.isSelected = true
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    /**
     * Any EventLudoCreated posted on the default bus closes this dialog while it is registered.
     */
    @Subscribe
    fun onEvent(event: EventLudoCreated) {
        dismissAllowingStateLoss()
    }

    private fun showLoading() {
        // The context comes from the room controller's weak reference; if that reference is empty,
        // no animation is shown.
        val context = RoomDataCenter.instance.controller.mContext?.get()
        if (context != null) {
            // 设置动画为加载WebP资源
            val webpLoader = AssetStreamLoader(context,"loading.webp")
            val loading = WebPDrawable(webpLoader)
            loadingView?.setImageDrawable(loading)
            loadingView?.visible()
        }
    }

    private fun hideLoading() {
        loadingView?.clear()
        loadingView?.gone()
    }
}
