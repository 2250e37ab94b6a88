/*
 * Shows a bottom sheet grid of chat room tools and turns each tap into a controller dialog, a
 * navigation, a toggle or a room lock request. init reads RoomDataCenter's category tool map and
 * builds a list of atmosphere and manage sections. It then attaches the adapter and item spacing,
 * registers for apply-seat callbacks and starts a query of the room lock state; onDestroy detaches
 * the adapter and unregisters. Most tool handlers dismiss this sheet, hand off to RoomDataCenter's
 * controller and often upload a behavior event. The lock tile depends on the adapter's
 * isRoomLockOpen flag: the lock query and a successful close-password request write it, and
 * clickRoomLockMenu reads it to choose between opening and closing.
 */
package com.bribemex.kisslive.ui.widget.dialog

import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bribemex.kisslive.R
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.navigate.Navigator
import com.bribemex.kisslive.net.apis.AppApi
import com.bribemex.kisslive.net.apis.ChatRoomApi
import com.bribemex.kisslive.net.bean.resp.RespCheckRoomPrivate
import com.bribemex.kisslive.net.bean.resp.RespQueryAdmin
import com.bribemex.kisslive.net.okhttp.def.DefaultSubscriber
import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.room.menu.VCRMoreMenuCategory
import com.bribemex.kisslive.room.observer.RoomApplySeatListener
import com.bribemex.kisslive.room.observer.RoomDataObserver
import com.bribemex.kisslive.ui.adapter.RoomAdminCustomMoreAdapter
import com.bribemex.kisslive.ui.adapter.RoomToolSection
import com.bribemex.kisslive.util.ViewUtil
import com.bribemex.kisslive.util.mmkv.MMKVUtil
import com.bribemex.kisslive.util.behavior
import com.bribemex.kisslive.util.clear
import com.bribemex.kisslive.util.getDpInt
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.toast
import com.bribemex.kisslive.util.visible
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import com.github.penfeizhou.animation.loader.AssetStreamLoader
import com.github.penfeizhou.animation.webp.WebPDrawable

/**
 * Description: 更多菜单
 */

@Layout(R.layout.dialog_admin_custom_more)
class RoomAdminCustomMoreDialog : BaseBottomAnimTransparentDialog(), RoomApplySeatListener {

    /**
     * Kept so the lock flag, cell refreshes and apply-seat callbacks can reach the grid; onDestroy
     * sets it to null, so callbacks that arrive later change nothing.
     */
    private var adapter: RoomAdminCustomMoreAdapter? = null

    /**
     * Called from the music request callback only when the result code is nonzero. Code 25001
     * offers a join prompt whose confirm calls joinRoomClub(true, ...). Code 25002 shows a notice
     * with a single confirm button. Any other code toasts resultMsg, which may be null.
     */
    fun showPermissionDialog(resultCode: Int, resultMsg: String?) {
        when(resultCode) {
            25001 -> {
                val title = resources.getString(R.string.music_reminder)
                var msg = resources.getString(R.string.music_after_join_member)
                val dialog = DialogProvider.showCommonDialog(title, msg, resources.getString(R.string.join_room), resources.getString(R.string.cancellation_no),
                    object : CommonDialog.ConfirmCallback {
                        override fun onConfirm() {
                            // The completion lambda is empty, so this sheet does not react to the
                            // outcome of the join.
                            RoomDataCenter.getInstance().controller.joinRoomClub(true, null) {
                            }
                        }
                    }, object : CommonDialog.CancelCallback {
                        override fun onCancel() {
                        }
                    })
                // Back press and outside touches are both disabled, so the prompt closes only
                // through one of its buttons.
                dialog.mCancelable = false
                dialog.mCanceledOnTouchOutside = false
                // Shown on the child fragment manager, so the prompt belongs to this sheet rather
                // than to the activity.
                dialog.show(childFragmentManager, "req on mic")
            }
            25002 -> {
                val title = resources.getString(R.string.music_reminder)
                val msg = resources.getString(R.string.music_only_admin)
                val dialog = DialogProvider.showCommonDialog(title, msg, resources.getString(R.string.confirm), null,
                    object : CommonDialog.ConfirmCallback {
                        override fun onConfirm() {

                        }
                    }, object : CommonDialog.CancelCallback {
                        override fun onCancel() {
                        }
                    })
                dialog.mCancelable = false
                dialog.mCanceledOnTouchOutside = false
                dialog.show(childFragmentManager, "req music")
            }
            else -> {
                resultMsg.toast()
            }
        }
    }

    /**
     * The order matters: layout manager, sections, adapter, decoration, seat observer, then the
     * lock query. The query writes into the adapter, so the adapter must exist before it runs.
     * Worked example: a map with ATMOSPHERE [a, b] and MANAGE [c] yields atmosphere header, a, b,
     * manage header, c.
     */
    override fun init() {
        // A vertical grid with four columns.
        view?.findViewById<RecyclerView>(R.id.recyclerView)?.layoutManager = GridLayoutManager(context, 4, GridLayoutManager.VERTICAL, false)
        val map = RoomDataCenter.getInstance().getCategoryToolsList()
        val roomToolSections = mutableListOf<RoomToolSection>()
        val atMap = map[VCRMoreMenuCategory.ATMOSPHERE]
        if (atMap != null) {
            // The atmosphere title appears only when the map holds more than one category. A map
            // holding only atmosphere tools lists them with no header.
            if (map.size > 1) {
                roomToolSections.add(RoomToolSection(true, getString(R.string.atmosphere), 0))
            }
            for (item in atMap) {
                // Each entry becomes an Int tool id. Item rows carry an empty title, and headers
                // carry id 0.
                val key = item.toInt()
                roomToolSections.add(RoomToolSection(false, "", key))
            }
        }
        val manageMap = map[VCRMoreMenuCategory.MANAGE]
        if (manageMap != null) {
            // The manage header is added whenever manage tools exist, even when there is no
            // atmosphere section above it.
            roomToolSections.add(RoomToolSection(true, getString(R.string.manage), 0))
            for (item in manageMap) {
                val key = item.toInt()
                roomToolSections.add(RoomToolSection(false, "", key))
            }
        }

        if (RoomDataCenter.getInstance().isNeedFilterRoomBGMenu()) {
            // drop the two background tools
            val needToRemove = mutableListOf<RoomToolSection>()
            // Matches are collected first and removed afterwards, because removing from the list
            // while forEach iterates it would throw ConcurrentModificationException. Headers have
            // id 0, so they are never removed.
            roomToolSections.forEach { item ->
                if(item.toolId == 4
                    || item.toolId == 15) {
                    needToRemove.add(item)
                }
            }
            needToRemove.forEach {
                roomToolSections.remove(it)
            }
        }
        RoomAdminCustomMoreAdapter(roomToolSections).apply {
            setOnItemClickListener { _, _, position ->
                val item = this.data[position] as RoomToolSection
                if (item.isHeader) {
                    return@setOnItemClickListener
                }
                when (item.toolId) {
                    12 -> {
                        showKickoutList()
                    }
                    22 -> {
                        dismissAllowingStateLoss()
                        RoomDataCenter.getInstance().controller.showClearMsgListDialog()
                    }
                    13, 14 -> {
                        showRoomThemeListDialog()
                    }
                    8 -> {
                        showInteraction()
                    }
                    7 -> {
                        showBeckoning()
                    }
                    10 -> {
                        showConfig()
                    }
                    3 -> {
                        // Music first asks the controller for permission. A zero result closes the
                        // sheet and opens background music selection. A nonzero result keeps the
                        // sheet open and passes the code to showPermissionDialog.
                        RoomDataCenter.getInstance().controller.sendReqPlayMusic { resultCode, resultMsg ->
                            if (resultCode != 0) {
                                showPermissionDialog(resultCode, resultMsg)

                            } else {
                                dismissAllowingStateLoss()
                                Navigator.navToBgmSelect(context)
                            }
                        }
                    }
                    4, 15 -> {
                        showRoomBackground()
                    }
                    19 -> {
                        RoomDataCenter.getInstance().controller.toggleMuteAll()
                        // Only the tapped cell is redrawn, so it can reflect the new mute-all
                        // state while the sheet stays open.
                        notifyItemChanged(position)
                    }
                    20 -> {
                        RoomDataCenter.getInstance().controller.hideNoDismissDialog("功能菜单 - 分享")
                        Navigator.navToRoomShare(context, RoomDataCenter.getInstance().roomId)
                        // The same share event is logged under one of two page labels, chosen by
                        // whether the room is public.
                        if (RoomDataCenter.getInstance().isPublicRoom) {
                            AppApi.uploadBehavior("聊天大厅", "", "点击", "房间分享")
                        } else {
                            AppApi.uploadBehavior("聊天室页面", "", "点击", "房间分享")
                        }
                        dismissAllowingStateLoss()
                    }
                    17 -> {
                        showRoomAtmosphereSoundDialog()
                    }
                    23 -> {
                        showTurnoffSoundAnimDialog()
                    }
                    24 -> {
                        showInviteOnlineCircleMembersDialog()
                    }
                    25 -> {
                        clickRoomLockMenu()
                    }
                    26 -> {
                        showRoomAdminManageDialog()
                    }
                }
            }
        }.also {
            adapter = it
            view?.findViewById<RecyclerView>(R.id.recyclerView)?.adapter = it
        }
        // Only layout position 0 gets the smaller 22.5dp top inset; every other item gets 27.5dp.
        // No side or bottom inset is added.
        view?.findViewById<RecyclerView>(R.id.recyclerView)?.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                super.getItemOffsets(outRect, view, parent, state)
                val py = parent.getChildLayoutPosition(view)
                if (py == 0) {
                    outRect.set(0, getDpInt(22.5f), 0, 0)
                } else {
                    outRect.set(0, getDpInt(27.5f), 0, 0)
                }
            }
        })
        ViewUtil.setNoFlash(view?.findViewById<RecyclerView>(R.id.recyclerView))
        // Registration with true pairs with the false call in onDestroy. Between the two,
        // applySeatUserAdd refreshes the grid.
        RoomDataObserver.getInstance().registerApplySeatDataObserver(this, true)
        loadRoomLockStatus()
    }

    private fun clickRoomLockMenu() {
        // Inverts the current flag. A null adapter counts as closed, so the tap tries to open the
        // lock. Example: flag true leads to toggleRoomLock(false), which sends closePwd.
        toggleRoomLock(!(adapter?.isRoomLockOpen ?: false))
    }

    private fun loadRoomLockStatus() {
        // AutoDispose ties the subscription to this fragment's lifecycle, so a late response is
        // dropped rather than delivered after teardown.
        ChatRoomApi.queryAdmin(RoomDataCenter.getInstance().roomId)
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
            .subscribe(object : DefaultSubscriber<RespQueryAdmin?>() {

                override fun onSuccess(t: RespQueryAdmin?) {
                    if (null == t) {
                        return
                    }
                    // The flag becomes true only when privateSwitch is exactly "1". A null
                    // response or an error leaves the adapter's current value untouched.
                    adapter?.isRoomLockOpen = t.privateSwitch == "1"
                }

                override fun onApiError(code: Int, msg: String?, data: Any?) {

                }

                override fun onNetError(msg: String?) {

                }
            })
    }

    private fun showRoomBackground() {
        // The sheet closes before the admin check, so a non-admin tap just closes it silently and
        // logs no event.
        dismissAllowingStateLoss()
        if (!RoomDataCenter.getInstance().isRoomAdmin) {
            return
        }

        // Only-admin rooms get one background dialog; all other admins get the creator variant.
        if (RoomDataCenter.getInstance().isRoomOnlyAdmin) {
            RoomDataCenter.getInstance().controller.showRoomBackgroundSettingDialogForOnlyAdmin()
        } else {
            RoomDataCenter.getInstance().controller.showRoomBackgroundSettingDialogForOnlyCreator()
        }
        behavior("聊天室页面", true, "工具弹窗", "背景图工具栏", "", RoomDataCenter.getInstance().roomId)
    }

    private fun showConfig() {
        AppApi.uploadBehavior("聊天室页面", null, "点击", "工具弹窗", "派对模式", "", RoomDataCenter.getInstance().roomId)
        dismissAllowingStateLoss()
        RoomDataCenter.getInstance().controller.showConfig()
    }

    private fun showBeckoning() {
        dismissAllowingStateLoss()
        RoomDataCenter.getInstance().controller.showBeckoning()
        AppApi.uploadBehavior("聊天室页面", "", "点击", "工具弹窗", "心动", "", RoomDataCenter.getInstance().roomId)
    }

    private fun showInteraction() {
        RoomDataCenter.getInstance().controller.showApplyMicListDialog()
        AppApi.uploadBehavior("聊天室页面", "", "点击", "工具弹窗", "上麦清单", (if (MMKVUtil.getInstance().decodePrimitive("showApplySeatRed", Boolean::class.java) as Boolean) "有消息引导" else ""), RoomDataCenter.getInstance().roomId)
        MMKVUtil.getInstance().encodePrimitive("showApplySeatRed", false)
        // Hides the interaction dot on every registered action bar listener, so they agree with
        // the cleared stored flag.
        for (action in RoomDataObserver.getInstance().roomActionBarListener) {
            action.setInteractionRedVisibility(false)
        }
        // The cells are redrawn before the dismiss, so any dot the adapter draws from the stored
        // flags updates.
        adapter?.notifyDataSetChanged()
        dismissAllowingStateLoss()
    }


    private fun showRoomThemeListDialog() {
        AppApi.uploadBehavior("聊天室页面", null, "点击", "工具弹窗", "房间模式", "", RoomDataCenter.getInstance().roomId)
        RoomDataCenter.getInstance().controller.showRoomThemeListDialog()
        // Clears the stored theme flag before the cells are redrawn below.
        MMKVUtil.getInstance().encodePrimitive("showRoomThemeGetRed", false)
        for (action in RoomDataObserver.getInstance().roomActionBarListener) {
            action.setInteractionRedVisibility(false)
        }
        adapter?.notifyDataSetChanged()
        dismissAllowingStateLoss()
    }

    private fun showKickoutList() {
        AppApi.uploadBehavior("聊天室页面", null, "点击", "工具弹窗", "房间黑名单", "", RoomDataCenter.getInstance().roomId)
        RoomDataCenter.getInstance().controller.showKickoutListDialog()
        dismissAllowingStateLoss()
    }

    /**
     * Reached only when the privilege check returns canPrivate "1". The flag is not set here, so
     * the lock tile changes only on a later lock query.
     */
    private fun showInputPwd() {
        dismissAllowingStateLoss()
        RoomDataCenter.getInstance().controller.showRoomPwdSetting()
    }

    private fun showRoomAtmosphereSoundDialog() {
        RoomDataCenter.getInstance().controller.showRoomAtmosphereSoundDialog()
        dismissAllowingStateLoss()
    }

    private fun showRoomAdminManageDialog() {
        dismissAllowingStateLoss()
        RoomDataCenter.getInstance().controller.showRoomAdminManage()
        AppApi.uploadBehavior("聊天室页面", "", "点击", "房间管理员管理弹窗", "设置房间管理员", "", RoomDataCenter.getInstance().roomId)
    }

    private fun showTurnoffSoundAnimDialog() {
        dismissAllowingStateLoss()
        RoomDataCenter.getInstance().controller.showTurnoffSoundAnimDialog()
        AppApi.uploadBehavior("聊天室页面", "", "点击", "声音和动画弹窗", "控制房间声音和动画", "", RoomDataCenter.getInstance().roomId)
    }

    private fun showInviteOnlineCircleMembersDialog() {
        dismissAllowingStateLoss()
        RoomDataCenter.getInstance().controller.showInviteOnlineCircleMembersDialog()
        AppApi.uploadBehavior("聊天室页面", "", "点击", "工具弹窗", "邀请在线圈子成员", "", RoomDataCenter.getInstance().roomId)
    }


    private fun showLoading() {
        val loadingView = view?.findViewById<AppCompatImageView>(R.id.loadingView)
        // The controller's context is a weak reference. If it is null or already cleared, no
        // spinner appears, but the lock request still goes ahead.
        val ssf = RoomDataCenter.getInstance().controller.mContext
        if (null != ssf) {
            ssf.get()?.let { act ->
                val webpDrawable =  WebPDrawable(AssetStreamLoader(act, "loading.webp"))
                loadingView?.setImageDrawable(webpDrawable)
                loadingView?.visible()
            }
        }
    }

    /**
     * Clears the drawable and hides the view. It also works when showLoading showed nothing.
     */
    private fun hideLoading() {
        val loadingView = view?.findViewById<AppCompatImageView>(R.id.loadingView)
        loadingView?.clear()
        loadingView?.gone()
    }

    /**
     * Opening runs a privilege check: canPrivate "1" leads to password setup, any other value
     * leads to the purchase dialog. Closing sends closePwd and, on success, sets the flag to
     * false. Every path hides the spinner that was shown at the start.
     */
    private fun toggleRoomLock(isOpen: Boolean) {
        showLoading()
        if (isOpen) {
            ChatRoomApi.checkRoomPrivate(RoomDataCenter.getInstance().roomId)
                .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(object : DefaultSubscriber<RespCheckRoomPrivate?>() {
                    override fun onSuccess(result: RespCheckRoomPrivate?) {
                        if (result == null) {
                            // A null body goes through onNetError, so the spinner is hidden and
                            // the network error toast is shown.
                            onNetError(null)
                            return
                        }
                        hideLoading()
                        if ("1" == result.canPrivate) {
                            showInputPwd()
                        } else {
                            showBuy(result)
                        }
                    }

                    override fun onApiError(code: Int, msg: String?, data: Any?) {
                        hideLoading()
                        // Shows the server's message. It may be null, since msg is nullable.
                        toast(msg)
                    }

                    override fun onNetError(msg: String?) {
                        hideLoading()
                        toast(R.string.net_error)
                    }
                })
        } else {
            ChatRoomApi.closePwd(RoomDataCenter.getInstance().roomId)
                .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(object : DefaultSubscriber<Any>() {
                    override fun onSuccess(data: Any?) {
                        // Only the close path writes the flag here. The open path leaves it for
                        // the password flow and later queries.
                        adapter?.isRoomLockOpen = false
                        hideLoading()
                        toast(R.string.successfully)
                    }

                    override fun onApiError(code: Int, msg: String?, data: Any?) {
                        hideLoading()
                        toast(msg)
                    }

                    override fun onNetError(msg: String?) {
                        hideLoading()
                        toast(R.string.net_error)
                    }
                })
        }
    }

    /**
     * The price is passed as a String and the duration as given. Confirming opens the dress-up
     * page with the "props" tab and closes this sheet.
     */
    private fun showBuy(data: RespCheckRoomPrivate) {
        DialogProvider.showBuyLockRoomServiceDialog(
            data.goldPrice.toString(),
            data.days,
            object : BuyLockRoomServiceDialog.ConfirmCallback {

                override fun onConfirm() {
                    Navigator.navToDressUp(context, "props")
                    dismissAllowingStateLoss()
                }
            }
        ).apply {
            // Unlike the music prompts, this dialog can be dismissed by back press or an outside
            // touch.
            mCancelable = true
            mCanceledOnTouchOutside = true
            // Passes the hosting activity along with this sheet's child fragment manager.
            show(this@RoomAdminCustomMoreDialog.childFragmentManager, "buy", this@RoomAdminCustomMoreDialog.activity)
        }
    }

    /**
     * After super.onDestroy, the layout manager is detached, the RecyclerView is removed from its
     * parent and its adapter is set to null. The field is then set to null and the seat observer
     * unregistered, so later network or observer callbacks find no adapter.
     */
    override fun onDestroy() {
        super.onDestroy()
        view?.findViewById<RecyclerView>(R.id.recyclerView)?.layoutManager = null
        if (view?.findViewById<RecyclerView>(R.id.recyclerView)?.parent is ViewGroup) {
            (view?.findViewById<RecyclerView>(R.id.recyclerView)?.parent as ViewGroup).removeView(view?.findViewById(R.id.recyclerView))
        }
        view?.findViewById<RecyclerView>(R.id.recyclerView)?.adapter = null
        adapter = null
        RoomDataObserver.getInstance().registerApplySeatDataObserver(this, false)
    }

    override fun applySeatUserAdd() {
        // A full refresh runs whenever the observer reports an added seat applicant. It does
        // nothing once onDestroy has set the adapter to null.
        adapter?.notifyDataSetChanged()
    }

}
