/*
 * Shows a lottery wheel dialog. It loads its content from LotteryApi, draws the prizes on a
 * LotteryWheelView, and wires up the close button, the title and the task list. A spin starts the
 * wheel animation locally and sends a raffle request at the same time. The raffle result is saved
 * to NativeDataHolder and MMKV, then broadcast as EventGuidePopupEntrance. EventBus events reload
 * or close the dialog: init registers and does the first load, onSupportVisible reloads after a
 * one-second delay, and onDestroy unregisters.
 */
package com.bribemex.kisslive.ui.widget.dialog

import android.graphics.Rect
import android.view.KeyEvent
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bribemex.kisslive.R
import com.bribemex.kisslive.engine.provider.UserAccountProvider
import com.bribemex.kisslive.eventbus.EventGuidePopupEntrance
import com.bribemex.kisslive.eventbus.EventShowRaffleResult
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.model.EventCloseLotteryDialog
import com.bribemex.kisslive.model.EventRefreshLotteryDialog
import com.bribemex.kisslive.navigate.NativeDataHolder
import com.bribemex.kisslive.net.apis.LotteryApi
import com.bribemex.kisslive.net.bean.entity.LotteryCancelEntity
import com.bribemex.kisslive.net.bean.entity.LotteryPrizeEntity
import com.bribemex.kisslive.net.bean.entity.LotteryTaskEntity
import com.bribemex.kisslive.net.bean.resp.RespLotteryData
import com.bribemex.kisslive.net.bean.resp.RespLotteryRaffle
import com.bribemex.kisslive.net.okhttp.def.DefaultSubscriber
import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.room.ui.activity.RoomActivity
import com.bribemex.kisslive.ui.activity.HtmlWebViewX5Activity
import com.bribemex.kisslive.ui.activity.base.BaseActivity
import com.bribemex.kisslive.ui.adapter.LotteryTaskListAdapter
import com.bribemex.kisslive.ui.view.LotteryWheelView
import com.bribemex.kisslive.ui.widget.TouchDownImageView
import com.bribemex.kisslive.util.ActivityCollector
import com.bribemex.kisslive.util.AppUtil
import com.bribemex.kisslive.util.Constants
import com.bribemex.kisslive.util.ViewUtil
import com.bribemex.kisslive.util.behavior
import com.bribemex.kisslive.util.dpInt
import com.bribemex.kisslive.util.inVisible
import com.bribemex.kisslive.util.toast
import com.bribemex.kisslive.util.visible
import com.bribemex.kisslive.util.coroutines.CoroutinesUtil
import com.bribemex.kisslive.util.mmkv.MMKVUtil
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

@Layout(R.layout.dialog_lottery)
class LotteryDialog : BaseDialog() {

    /**
     * Becomes true once setTaskList first builds the adapter. It stops the 8dp item decoration
     * from being added a second time if the adapter is built again on the same RecyclerView.
     */
    var tempSwitch = false


    private fun getData() {
        // With no attached activity there is nowhere to show the loading dialog, so no request is
        // made.
        if (activity == null) {
            return
        }
        (activity as BaseActivity?)?.showLoadingDialog()
        // AutoDispose ties the subscription to this fragment's lifecycle, so the callbacks do not
        // run on a dismissed dialog.
        LotteryApi.getLotteryData().`as`(
            AutoDispose.autoDisposable(
                AndroidLifecycleScopeProvider.from(
                    this
                )
            )
        ).subscribe(object : DefaultSubscriber<RespLotteryData>() {
            override fun onSuccess(data: RespLotteryData?) {
                // A response without content is routed to onNetError, so it takes the same path as
                // a network failure: the loading dialog is hidden and the lottery dialog closes.
                if (data?.content == null) {
                    onNetError("data exception")
                    return
                }
                // The views are filled before the loading indicator is removed, so the user never
                // sees an empty wheel.
                setData(data)
                (activity as BaseActivity?)?.dismissLoadingDialog()
            }

            override fun onApiError(errorCode: Int, msg: String?, extra: Any?) {
                (activity as BaseActivity?)?.dismissLoadingDialog()
                // A failed load closes the whole lottery dialog instead of leaving it empty. The
                // state-loss variant lets this happen after the host has saved its state.
                dismissAllowingStateLoss()
            }

            override fun onNetError(errorMsg: String?) {
                (activity as BaseActivity?)?.dismissLoadingDialog()
                dismissAllowingStateLoss()
            }

        })
    }


    /**
     * 抽奖
     */
    private fun lotteryRaffle() {
        // The raffle request carries the room id only when the top activity is a live RoomActivity
        // and the room id is not blank. Otherwise it sends an empty string. This local named
        // activity hides the fragment's activity property inside this method.
        val currentActivity = ActivityCollector.getCurrentActivity()
        val activity =
            if (AppUtil.checkActivityDestroy(currentActivity) || currentActivity !is RoomActivity) {
                ""
            } else {
                if (RoomDataCenter.instance.roomId.isNullOrBlank()) {
                    ""
                } else {
                    RoomDataCenter.instance.roomId ?: ""
                }
            }
        LotteryApi.lotteryRaffle(activity).`as`(
            AutoDispose.autoDisposable(
                AndroidLifecycleScopeProvider.from(
                    this
                )
            )
        ).subscribe(object : DefaultSubscriber<RespLotteryRaffle>() {

            override fun onSuccess(data: RespLotteryRaffle?) {
                if (data?.content == null) {
                    onNetError("data exception")
                    return
                }
                // The result is saved before the result check below, so even a result below 1 is
                // kept under this tag.
                data.content?.let {
                    //保存抽奖结果
                    NativeDataHolder.saveData(
                        "FirstRechargeGuideDialogDataTag",
                        it
                    )
                    // Results below 1 stop here, with no countdown, schedule or guide-entrance
                    // update.
                    if (it.result < 1) {
                        return
                    }
                    // 更新时间
                    if (it.result == 1) {
                        //首充
                        MMKVUtil.instance.encodePrimitive(
                            "guidePopupEntranceCountTimestampFirst${UserAccountProvider.instance().userId ?: ""}",
                            System.currentTimeMillis() + 60_000 * (it.firstRaffleRet?.countdown
                                ?: 30)
                        )
                    } else if (it.result == 2) {
                        //二充
                        MMKVUtil.instance.encodePrimitive(
                            "guidePopupEntranceCountTimestampSecond${UserAccountProvider.instance().userId ?: ""}",
                            System.currentTimeMillis() + 60_000 * (it.secondRaffleRet?.countdown
                                ?: 30)
                        )
                    }

                    //更新方案
                    MMKVUtil.instance.encodePrimitive(
                        "guidePopupEntranceSchedule",
                        if (it.result < 2)
                            Constants.GuidePopupEntranceSchedule.one.value
                        else
                            Constants.GuidePopupEntranceSchedule.two.value
                    )
                    //发送显示引导弹窗入口事件
                    val event = EventGuidePopupEntrance()
                    //更新显示状态
                    if (it.result <= 2) {
                        // The entrance is shown only when the result's matching sub-object exists
                        // and its showGuideEntrance is exactly "1". Any other value, or a missing
                        // sub-object, gives false.
                        val show = when {
                            it.result == 1 && it.firstRaffleRet != null -> {
                                (it.firstRaffleRet?.showGuideEntrance ?: "") == "1"
                            }
                            it.result == 2 && it.secondRaffleRet != null -> {
                                (it.secondRaffleRet?.showGuideEntrance ?: "") == "1"
                            }
                            else -> false
                        }
                        event.show = show
                        // Showing the entrance clears the hide marker in NativeDataHolder, so an
                        // earlier hide does not suppress it.
                        if (event.show) {
                            //有引导时移除隐藏标记
                            NativeDataHolder.removeData("hideLotteryGuideEntrance")
                        }
                        // The per-user hide tag stores the inverse of show. Results above 2 skip
                        // this block, so the event keeps its default show value and the tag is
                        // left unchanged.
                        MMKVUtil.instance.encodePrimitive(
                            "guidePopupEntranceHideTag${UserAccountProvider.instance().userId}",
                            !event.show
                        )
                    }
                    event.result = it.result


                    //判断是在什么页面显示
                    val currentActivity = ActivityCollector.getCurrentActivity()
                    // If the current activity is destroyed, behavior stays at the event's default.
                    // Otherwise a RoomActivity maps to room, the web activity to web, and anything
                    // else to home.
                    if (!AppUtil.checkActivityDestroy(currentActivity)) {
                        event.behavior = when (currentActivity) {
                            is RoomActivity -> {
                                Constants.LotteryDialogBehavior.room
                            }
                            is HtmlWebViewX5Activity -> {
                                Constants.LotteryDialogBehavior.web
                            }
                            else -> {
                                Constants.LotteryDialogBehavior.home
                            }
                        }
                    }
                    // The event is posted only for results of 1 or more, after all the MMKV writes
                    // above.
                    EventBus.getDefault().post(event)
                }
            }

            override fun onApiError(errorCode: Int, msg: String?, extra: Any?) {
                // The wheel may already be spinning from startSpin when an error arrives here.
                // These handlers only show a toast and do not stop it.
                toast(msg)
            }

            override fun onNetError(errorMsg: String?) {
                toast(R.string.net_error)
            }

        })
    }

    /**
     * 设置关闭按钮点击事件
     *
     * @param cancelHintBean 关闭弹窗的提示文案
     */
    private fun setCloseClick(
        cancelHintBean: LotteryCancelEntity?,
        lotteryDialog: LotteryDialog?
    ) {
        // With no cancel text from the server, the close button dismisses at once. With text, it
        // first asks for confirmation in a yellow common dialog, and any missing field falls back
        // to a string resource.
        if (cancelHintBean?.content == null) {
            this.requireView().findViewById<View>(R.id.closeClick)?.setOnClickListener {
                behavior("抽奖弹窗", true, "抽奖弹窗页面", "关闭")
                lotteryDialog?.dismissAllowingStateLoss()
            }
        } else {
            this.requireView().findViewById<View>(R.id.closeClick)?.setOnClickListener { _ ->
                behavior("抽奖弹窗", true, "抽奖弹窗页面", "关闭")
                (DialogProvider.showYellowCommonDialog(
                    cancelHintBean.title ?: getString(R.string.close),
                    cancelHintBean.content ?: getString(R.string.close),
                    cancelHintBean.confirm ?: getString(R.string.confirm),
                    cancelHintBean.cancel ?: getString(R.string.cancel),
                    object : CommonDialog.ConfirmCallback {
                        // Only confirming closes the lottery dialog. Cancelling just logs and
                        // leaves it open.
                        override fun onConfirm() {
                            behavior("抽奖弹窗", true, "抽奖弹窗页面", "关闭", "确认关闭")
                            lotteryDialog?.dismissAllowingStateLoss()
                        }
                    },
                    object : CommonDialog.CancelCallback {
                        override fun onCancel() {
                            behavior("抽奖弹窗", true, "抽奖弹窗页面", "关闭", "取消关闭")
                        }
                    }
                ) ?: return@setOnClickListener).apply {
                    // The confirmation cannot be dismissed by back or an outside tap, so the user
                    // has to pick one of its two buttons.
                    mCancelable = false
                    mCanceledOnTouchOutside = false
                    // The confirmation is shown through the lottery dialog's child fragment
                    // manager, so it stacks above it.
                    show(lotteryDialog?.childFragmentManager, "CloseLotteryDialog", lotteryDialog?.activity)
                }
            }
        }
    }


    /**
     * Every refresh reapplies the close behavior, title, wheel, task title and task list, in that
     * order, from the same content object.
     */
    private fun setData(data: RespLotteryData?) {
        if (data?.content == null) {
            dismissAllowingStateLoss()
        } else {
            data.content?.let { content ->
                setCloseClick(content.cancel, this)
                //设置说明
                setLotteryTitle(content.illustrate)
                //奖励列表、中奖信息、抽奖次数
                setPrizeList(
                    content.prizeList,
                    content.winning,
                    content.times
                )
                //任务列表标题
                setTaskListTitle(content.buttonUnder)
                //任务列表
                setTaskList(content.taskList)
            }
        }
    }

    private fun setPrizeList(
        prizeList: List<LotteryPrizeEntity>?,
        winning: Int,
        times: Int
    ) {
        // With no prizes the wheel, its start button and the spin handlers are left as they were.
        if (prizeList.isNullOrEmpty()) {
            return
        }
        this.requireView().findViewById<LotteryWheelView>(R.id.lotteryView)?.setData(prizeList)
        this.requireView().findViewById<LotteryWheelView>(R.id.lotteryView)?.setStartClick(times)
        // When the wheel animation finishes, EventShowRaffleResult is posted so another part of
        // the app can show the outcome.
        this.requireView().findViewById<LotteryWheelView>(R.id.lotteryView)?.endSpin = {
            EventBus.getDefault().post(EventShowRaffleResult())
        }

        // The bottom button and the wheel's centre (clickSpin) use the same check. times is
        // captured when setData runs and is only refreshed by the next getData. For example, with
        // times = 0 both show the no-spins toast. A spin is refused while the wheel is not still,
        // so a second tap during a spin does not send another raffle request.
        this.requireView().findViewById<TouchDownImageView>(R.id.lotteryLucky)?.setOnClickListener {
            //开始大转盘
            if (this.requireView().findViewById<LotteryWheelView>(R.id.lotteryView)?.isStill == true && times > 0) {
                behavior("抽奖弹窗", true, "抽奖弹窗页面", "抽奖按钮", "底部")
                // startSpin receives the winning value from the loaded data before lotteryRaffle
                // is sent, so the animation does not wait for the raffle response.
                this.requireView().findViewById<LotteryWheelView>(R.id.lotteryView)
                    ?.startSpin(winning)
                lotteryRaffle()
            } else {
                toast(R.string.title_no_spin_times)
            }
        }
        this.requireView().findViewById<LotteryWheelView>(R.id.lotteryView)?.clickSpin = {
            if (this.requireView().findViewById<LotteryWheelView>(R.id.lotteryView)?.isStill == true && times > 0) {
                behavior("抽奖弹窗", true, "抽奖弹窗页面", "抽奖按钮", "中间")
                this.requireView().findViewById<LotteryWheelView>(R.id.lotteryView)
                    ?.startSpin(winning)
                lotteryRaffle()
            } else {
                toast(R.string.title_no_spin_times)
            }
        }

    }

    private fun setTaskList(taskList: List<LotteryTaskEntity>?) {
        // An empty or null task list hides both the list and its title.
        if (taskList.isNullOrEmpty()) {
            this.requireView().findViewById<RecyclerView>(R.id.lotteryTaskList)?.inVisible()
            this.requireView().findViewById<AppCompatTextView>(R.id.lotteryTaskTitle)?.inVisible()
        } else {
            this.requireView().findViewById<AppCompatTextView>(R.id.lotteryTaskTitle)?.visible()
            this.requireView().findViewById<RecyclerView>(R.id.lotteryTaskList)?.let {
                it.visible()
                // When the adapter already has data, it is reused and its items are swapped with
                // replaceData. Otherwise the layout manager and the adapter are created here.
                if ((it.adapter as LotteryTaskListAdapter?)?.data != null) {
                    (it.adapter as LotteryTaskListAdapter?)?.replaceData(taskList)
                } else {
                    it.layoutManager = LinearLayoutManager(it.context, RecyclerView.VERTICAL, false)
                    it.adapter = LotteryTaskListAdapter(taskList)
                    // Each task row gets an 8dp top offset. tempSwitch keeps offsets from stacking
                    // if this branch runs again.
                    if (!tempSwitch) {
                        it.addItemDecoration(object :
                            RecyclerView.ItemDecoration() {
                            override fun getItemOffsets(
                                outRect: Rect,
                                view: View,
                                parent: RecyclerView,
                                state: RecyclerView.State,
                            ) {
                                super.getItemOffsets(outRect, view, parent, state)
                                outRect.set(0, 8.dpInt, 0, 0)
                            }
                        })
                    }
                    ViewUtil.setNoFlash(it)
                    tempSwitch = true
                }
            }
        }
    }

    /**
     * Registering is guarded so that repeated init calls do not register twice. The first load
     * reuses the refresh handler instead of calling getData directly.
     */
    override fun init() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        //日志
        behavior("抽奖弹窗", false, "抽奖弹窗页面")
        //更新数据
        onEvent(EventRefreshLotteryDialog())
    }

    /**
     * Unregisters from EventBus and hides the loading dialog in case a request was still in flight
     * when the dialog was destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        (activity as BaseActivity?)?.dismissLoadingDialog()
    }

    /**
     * 刷新数据通知
     */
    @Subscribe
    fun onEvent(event: EventRefreshLotteryDialog) {
        getData()
    }

    override fun onResume() {
        super.onResume()
        // Back is handled on ACTION_UP by clicking the close view, so it follows the same
        // direct-dismiss or confirmation path. Returning true consumes that key event, while other
        // events return false.
        requireDialog().setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
                this.requireView().findViewById<View>(R.id.closeClick)?.performClick()
                return@setOnKeyListener true
            }
            false
        }
    }

    override fun onStart() {
        super.onStart()
        // The dialog itself cannot be cancelled, so it closes only through the close button, the
        // back key handler above, a failed load, or EventCloseLotteryDialog.
        dialog?.setCancelable(false)
        dialog?.setCanceledOnTouchOutside(false)
    }

    /**
     * One second after the dialog becomes visible again, the data is reloaded, but only if the
     * wheel is still. This way a refresh never replaces a spin that is in progress. view is
     * accessed null-safely because the view may be gone by then.
     */
    override fun onSupportVisible() {
        super.onSupportVisible()
        activity?.lifecycleScope?.let {
            CoroutinesUtil.launchMainDelay(it, {
                if (view?.findViewById<LotteryWheelView>(R.id.lotteryView)?.isStill == true) {
                    //刷新数据通知
                    onEvent(EventRefreshLotteryDialog())
                }
            }, 1 * 1000L)
        }
    }

    /**
     * Lets any EventBus poster close the dialog, even after the host has saved its state.
     */
    @Subscribe
    fun onEvent(event: EventCloseLotteryDialog) {
        dismissAllowingStateLoss()
    }

    // 视图相关操作
    private fun setLotteryTitle(title: String?) {
        // Unlike the task title, this lookup has no safe call, so the layout must contain
        // lotteryTitle. A null title shows as empty text.
        this.requireView().findViewById<AppCompatTextView>(R.id.lotteryTitle)
            .setText(title ?: "")
    }

    private fun setTaskListTitle(title: String?) {
        this.requireView().findViewById<AppCompatTextView>(R.id.lotteryTaskTitle)
            ?.setText(title ?: "")
    }
}
