/*
 * Shows a bottom dialog for sending a red packet either to the current room or worldwide, built
 * from option lists cached in CommonInfoProvider. init first copies those lists into fields and
 * closes the dialog if any list is missing or empty. It then wires the tab, help and send buttons,
 * and gives each of the two option views its own gold and quantity lists plus the shared countdown
 * list. changeUI switches which option view is shown and records the choice in isWorld. The send
 * button reads isWorld to pick the view whose values go to ChatRoomApi.sendRedPacket, while a busy
 * flag and a loading image span the request.
 */
package com.bribemex.kisslive.room.redpacketv2.dialog

import android.graphics.Color
import android.graphics.Typeface
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import cn.dranovel.other.utils.SimpleFastDoubleClick
import cn.dranovel.other.utils.SimpleSoftKeyboardTools
import cn.dranovel.simple_network_engine.other.DebugLog
import com.bribemex.kisslive.R
import com.bribemex.kisslive.app.CommonInfoProvider
import com.bribemex.kisslive.engine.provider.UserAccountProvider
import com.bribemex.kisslive.eventbus.EventGoldUpdate
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.model.RedEnvelopesInfoEntity
import com.bribemex.kisslive.net.apis.ChatRoomApi
import com.bribemex.kisslive.net.okhttp.def.DefaultSubscriber
import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.room.redpacketv2.view.VCRSendRedPacketOptionView
import com.bribemex.kisslive.ui.widget.dialog.BaseBottomAnimTransparentDialog
import com.bribemex.kisslive.util.ViewUtil
import com.bribemex.kisslive.util.clear
import com.bribemex.kisslive.util.toast
import com.bribemex.kisslive.util.toastLongNow
import com.bribemex.kisslive.util.coroutines.CoroutinesUtil
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.inVisible as invisible
import com.bribemex.kisslive.util.visible
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import com.github.penfeizhou.animation.loader.AssetStreamLoader
import com.github.penfeizhou.animation.webp.WebPDrawable

@Layout(R.layout.dialog_vcr_red_packet_send_v2)
class VCRSendRedPacketDialogV2 : BaseBottomAnimTransparentDialog() {

    //是否是世界红包选项
    internal var isWorld: Boolean? = null

    //倒计时可选项
    private var countDownOption: List<RedEnvelopesInfoEntity.RedEnvelopesConfigEntity.CountDownOptionEntity>? = null

    //世界红包可选的金币
    private var worldDiamondOptions: List<Int>? = null

    //房间红包可选的金币
    private var roomDiamondOptions: List<Int>? = null

    //世界红包可选件数
    private var worldSendRedEnvelopsNumOptions: List<Int>? = null

    //房间红包可选件数
    private var roomSendRedEnvelopsNumOptions: List<Int>? = null

    //是否正在进行【发送红包】请求的，避免重复点击造成多次请求。
    private var isRequestSendRedPacketBusy = false

    override fun init() {
        // This check must run first because it fills the option fields that the non-null
        // assertions further down dereference; if any list is missing the dialog closes before any
        // listener or EventBus registration happens.
        if (!hasRedPacketConfigData()) {
            dismissAllowingStateLoss()
            return
        }

        // EventBus throws if the same subscriber is registered twice, so registration only happens
        // when this dialog is not already subscribed.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }

        //点击空白区域的时候要关闭键盘
        requireView().findViewById<RelativeLayout>(R.id.bodyLayout)?.setOnClickListener {
            // Tapping the empty body area closes the keyboard for the custom gold inputs of both
            // option views, not only the visible one.
            closeSoftKeyboard()
        }
        //点击help
        requireView().findViewById<AppCompatImageView>(R.id.helpImg)?.setOnClickListener {
            // Any help dialog still referenced is dismissed first, so at most one help dialog is
            // tracked as a child fragment.
            if (null != helpDialog) {
                helpDialog?.dismissAllowingStateLoss()
                helpDialog = null
            }
            helpDialog = SendRedPacketHelpDialog().apply {
                show(this@VCRSendRedPacketDialogV2.childFragmentManager, "showHelpDialog")
            }
        }

        //tabView
        requireView().findViewById<LinearLayout>(R.id.tabLayout)?.run { visible(this) }
        // Tapping the tab that is already selected does nothing, because changeUI returns early
        // when the mode is unchanged.
        requireView().findViewById<TextView>(R.id.tabRoomTxt)?.setOnClickListener {
            changeUI(false)
        }
        requireView().findViewById<TextView>(R.id.tabWorldTxt)?.setOnClickListener {
            changeUI(true)
        }

        //发送按钮
        requireView().findViewById<AppCompatTextView>(R.id.sendBtn)?.setOnClickListener {
            // Taps that come too quickly after the previous one are dropped before any work is
            // scheduled.
            if (SimpleFastDoubleClick.isFastDoubleClick())
                return@setOnClickListener

            DebugLog.e("VLJFHZVYOJVM", "_")
            DebugLog.e("VLJFHZVYOJVM", "点击【发送红包】按钮 -->")

            // The view is chosen from the tab selected at tap time; a null or false isWorld picks
            // the room view.
            val sendOptionView = if (isWorld == true)
                requireView().findViewById<VCRSendRedPacketOptionView>(R.id.worldOptionView)
            else
                requireView().findViewById<VCRSendRedPacketOptionView>(R.id.roomOptionView)

            // The request starts 1000 ms after the tap on the main thread. The busy flag is only
            // set once the request starts, so a second tap inside that second schedules its own
            // call, and that call then checks the flag.
            CoroutinesUtil.launchMainDelay(this, {
                requestSendRedPacket(sendOptionView)
            }, 1000L)
        }

        //余额
        requireView().findViewById<AppCompatTextView>(R.id.goldsBalanceValueTxt)?.text = (UserAccountProvider.instance().gold).toString()

        //房间红包options
        requireView().findViewById<VCRSendRedPacketOptionView>(R.id.roomOptionView)?.run {
            // Inside run the receiver is the option view, so this sets the view's own isWorld
            // rather than the dialog's. The dialog's flag stays null until the changeUI call at
            // the end of init.
            isWorld = false
            countDownOption = this@VCRSendRedPacketDialogV2.countDownOption!!
            diamondOptions = this@VCRSendRedPacketDialogV2.roomDiamondOptions!!
            sendRedEnvelopsNumOptions = this@VCRSendRedPacketDialogV2.roomSendRedEnvelopsNumOptions!!

            initView()
        }

        //世界红包options
        requireView().findViewById<VCRSendRedPacketOptionView>(R.id.worldOptionView)?.run {
            isWorld = true
            countDownOption = this@VCRSendRedPacketDialogV2.countDownOption!!
            diamondOptions = this@VCRSendRedPacketDialogV2.worldDiamondOptions!!
            sendRedEnvelopsNumOptions = this@VCRSendRedPacketDialogV2.worldSendRedEnvelopsNumOptions!!

            initView()
        }
        //默认发送房间红包
        changeUI(false)
    }

    /**
     * 金币更新后，刷新余额
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventGoldUpdate) {
        // Runs on the main thread on each gold update and rereads the balance from
        // UserAccountProvider instead of using the event's contents.
        requireView().findViewById<AppCompatTextView>(R.id.goldsBalanceValueTxt)?.setText((UserAccountProvider.instance().gold).toString())
    }

    /**
     * init calls this with false while the dialog's isWorld is still null; null differs from
     * false, so the room tab is styled. Later taps on the current tab return early.
     */
    private fun changeUI(isWorld: Boolean) {
        if (this.isWorld == isWorld){
            return
        }

        this.isWorld = isWorld

        DebugLog.e("VLJFHZVYOJVM", "_")
        DebugLog.e("VLJFHZVYOJVM", "切换Tab --> 当前Tab = ${if (isWorld) "世界" else "房间"}")

        closeSoftKeyboard()

        // The tab background image is mirrored for right-to-left layouts. For example, the room
        // tab uses the left-tab image in LTR and the right-tab image in RTL, and the world tab
        // uses the reverse.
        val isRtl = ViewUtil.isRtl()
        val rtl = R.mipmap.red_packet_right_tab
        val leftTab = R.mipmap.red_packet_left_tab
        if (!this.isWorld!!) {
            DebugLog.e("VLJFHZVYOJVM", "初始化【房间UI】")

            requireView().findViewById<LinearLayout>(R.id.tabLayout)?.setBackgroundResource(
                if (isRtl) rtl else leftTab
            )
            requireView().findViewById<TextView>(R.id.tabRoomTxt)?.run {
                // The selected tab gets the gold colour, 16sp bold text, and the other tab is set
                // back to white 13sp normal text.
                setTextColor(Color.parseColor("#FFEAA8"))
                textSize = 16.0F
                setTypeface(null, Typeface.BOLD)
            }
            requireView().findViewById<TextView>(R.id.tabWorldTxt)?.run {
                setTextColor(Color.parseColor("#FFFFFF"))
                textSize = 13.0F
                setTypeface(null, Typeface.NORMAL)
            }
            // Only the option view for the current mode is visible, and the send button reads its
            // values from that same view.
            requireView().findViewById<VCRSendRedPacketOptionView>(R.id.roomOptionView)?.run {
                visible(this)
            }
            requireView().findViewById<VCRSendRedPacketOptionView>(R.id.worldOptionView)?.run {
                invisible(this)
            }
        } else {
            DebugLog.e("VLJFHZVYOJVM", "初始化【世界UI】")

            requireView().findViewById<LinearLayout>(R.id.tabLayout)?.setBackgroundResource(
                if (isRtl) leftTab else rtl
            )
            requireView().findViewById<TextView>(R.id.tabWorldTxt)?.run {
                setTextColor(Color.parseColor("#FFEAA8"))
                textSize = 16.0F
                setTypeface(null, Typeface.BOLD)
            }
            requireView().findViewById<TextView>(R.id.tabRoomTxt)?.run {
                setTextColor(Color.parseColor("#FFFFFF"))
                textSize = 13.0F
                setTypeface(null, Typeface.NORMAL)
            }
            requireView().findViewById<VCRSendRedPacketOptionView>(R.id.roomOptionView)?.run {
                invisible(this)
            }
            requireView().findViewById<VCRSendRedPacketOptionView>(R.id.worldOptionView)?.run {
                visible(this)
            }
        }
    }

    /**
     * 读取红包配置参数，任一项为空则返回false
     */
    private fun hasRedPacketConfigData(): Boolean {
        val redEnvelopesInfoEntity: RedEnvelopesInfoEntity? = CommonInfoProvider.redEnvelopesInfo
        return when {
            // If the cached entity is null, the safe-call chain yields null, which is not true, so
            // the method returns false. The later branches can use the entity directly because of
            // this first check.
            redEnvelopesInfoEntity?.sendRedEnvelopsTimeOptions?.isNotEmpty() != true -> false
            redEnvelopesInfoEntity.worldDiamondOptions?.isNotEmpty() != true -> false
            redEnvelopesInfoEntity.roomDiamondOptions?.isNotEmpty() != true -> false
            redEnvelopesInfoEntity.worldSendRedEnvelopsNumOptions?.isNotEmpty() != true -> false
            redEnvelopesInfoEntity.roomSendRedEnvelopsNumOptions?.isNotEmpty() != true -> false
            else -> {
                // The fields are filled only when all five lists are non-empty, so a false result
                // leaves them null.
                this.countDownOption = redEnvelopesInfoEntity.sendRedEnvelopsTimeOptions
                this.worldDiamondOptions = redEnvelopesInfoEntity.worldDiamondOptions
                this.roomDiamondOptions = redEnvelopesInfoEntity.roomDiamondOptions
                this.worldSendRedEnvelopsNumOptions = redEnvelopesInfoEntity.worldSendRedEnvelopsNumOptions
                this.roomSendRedEnvelopsNumOptions = redEnvelopesInfoEntity.roomSendRedEnvelopsNumOptions

                true
            }
        }
    }

    /**
     * Holds the help dialog currently shown as a child fragment, so the help button can dismiss it
     * before showing a new one.
     */
    private var helpDialog: SendRedPacketHelpDialog? = null

    /**
     * 请求发红包
     * @param sendOptionView View
     */
    private fun requestSendRedPacket(sendOptionView: VCRSendRedPacketOptionView) {
        // While a request is in flight, further calls return at once; every result callback below
        // clears the flag.
        if (isRequestSendRedPacketBusy) {
            return
        }
        isRequestSendRedPacketBusy = true

        showLoading()

        // The world flag comes from the option view picked when the button was clicked.
        ChatRoomApi.sendRedPacket(
            RoomDataCenter.getInstance().roomId,
            sendOptionView.getGoldsOption().toLong(),
            sendOptionView.getQuantityOption(),
            sendOptionView.getCountdownOption(),
            sendOptionView.isWorld == true
        )
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
            .subscribe(object : DefaultSubscriber<Any?>() {
                // On a server error the server message is shown as a toast, and the busy flag and
                // loading image are reset so the user can try again.
                override fun onApiError(code: Int, message: String?, data: Any?) {
                    DebugLog.e("VLJFHZVYOJVM", "_")
                    DebugLog.e("VLJFHZVYOJVM", "请求【发送红包】onApiError --> code = $code, message = $message")
                    isRequestSendRedPacketBusy = false

                    toast(message)

                    hideLoading()
                }

                // On a network failure a generic network-error toast is shown and the same reset
                // is done as for API errors.
                override fun onNetError(message: String?) {
                    DebugLog.e("VLJFHZVYOJVM", "_")
                    DebugLog.e("VLJFHZVYOJVM", "请求【发送红包】onNetError --> message = $message")
                    isRequestSendRedPacketBusy = false

                    toast(R.string.net_error)

                    hideLoading()
                }

                override fun onSuccess(success: Any?) {
                    DebugLog.e("VLJFHZVYOJVM", "_")
                    DebugLog.e("VLJFHZVYOJVM", "请求【发送红包】onSuccess --> ")
                    isRequestSendRedPacketBusy = false

                    toast(R.string.red_envelopes_send_success)

                    // The floating-screen hint is checked one second after success, so it appears
                    // after the success toast.
                    CoroutinesUtil.launchMainDelay(this@VCRSendRedPacketDialogV2, {
                        //如果是世界红包，并且低于飘屏金币数，还需要飘字
                        if (sendOptionView.isWorld) {
                            val goldsOption = sendOptionView.getGoldsOption()
                            val redEnvelopesInfo = CommonInfoProvider.redEnvelopesInfo
                            // Only world packets are checked here. For example, with a threshold
                            // of 1000, sending 500 gold shows the hint, while sending 1000 or more
                            // does not.
                            if (goldsOption < redEnvelopesInfo.redEnvelopsFloatingScreenThreshold) {
                                toastLongNow(redEnvelopesInfo.redEnvelopsFloatingScreenHint)
                            }
                        }
                    }, 1000L)

                    hideLoading()
                }
            })
    }

    private fun showLoading() {
        // The animated WebP is loaded through the room controller's context reference; if that
        // reference is null or already cleared, no loading image is shown but the request still
        // runs.
        val activityReference = RoomDataCenter.getInstance().controller.mContext
        val activity = activityReference?.get()
        if (null != activity) {
            val webpLoader = AssetStreamLoader(activity, "loading.webp")
            val drawable = WebPDrawable(webpLoader)
            requireView().findViewById<AppCompatImageView>(R.id.loadingView)?.setImageDrawable(drawable)

            requireView().findViewById<AppCompatImageView>(R.id.loadingView)?.run {
                visible(this)
            }
        }
    }

    private fun hideLoading() {
        // The image is cleared before the view is hidden, so the animated drawable is not left
        // attached between requests.
        requireView().findViewById<AppCompatImageView>(R.id.loadingView)?.run {
            clear(this)
        }
        requireView().findViewById<AppCompatImageView>(R.id.loadingView)?.run {
            gone(this)
        }
    }

    private fun closeSoftKeyboard() {
        // Both option views' gold inputs are targeted, since either one may hold focus when the
        // tab changes.
        SimpleSoftKeyboardTools.closeSoftKeyboard(
            context, requireView().findViewById<VCRSendRedPacketOptionView>(R.id.roomOptionView).customGoldsEdit
        )
        SimpleSoftKeyboardTools.closeSoftKeyboard(
            context, requireView().findViewById<VCRSendRedPacketOptionView>(R.id.worldOptionView).customGoldsEdit
        )
    }
}
