/*
 * Shows a bottom dialog for sending a countdown red envelope in a chat room, where the user picks
 * one of up to two countdown options, a quantity tab and an amount, then submits. init wires the
 * listeners and builds the quantity tabs, then takes the config entity from NativeDataHolder and
 * fills the views through setCommon and setTime. selectedTimeId and quantity hold the current
 * choices, and send reads them. closeLastPage decides whether dismissal reports onPageFinish. The
 * dialog registers with EventBus in init and unregisters in onDestroy, which keeps the balance
 * text current while it is shown.
 */
package com.bribemex.kisslive.ui.widget.dialog

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.bribemex.kisslive.R
import com.bribemex.kisslive.engine.provider.UserAccountProvider
import com.bribemex.kisslive.eventbus.EventDiamondUpdate
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.model.RedEnvelopesInfoEntity
import com.bribemex.kisslive.navigate.NativeDataHolder
import com.bribemex.kisslive.net.apis.AppApi
import com.bribemex.kisslive.net.apis.ChatRoomApi
import com.bribemex.kisslive.net.okhttp.def.DefaultSubscriber
import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.ui.widget.TouchDownImageView
import com.bribemex.kisslive.ui.widget.TouchDownTextView
import com.bribemex.kisslive.util.AppUtil
import com.bribemex.kisslive.util.toast
import com.google.android.material.tabs.TabLayout
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import com.uber.autodispose.AutoDispose
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

@Layout(R.layout.dialog_red_envelopes_send_time)
class RedEnvelopesSendTimeDialog : BaseBottomAnimDialog() {
    var listener: RedEnvelopesListener? = null
    var data: RedEnvelopesInfoEntity.RedEnvelopesConfigEntity? = null
    /**
     * Id of the chosen countdown option, passed unchanged to sendRedEnvelopesTime; check sets it
     * to "" when the chosen option has no id.
     */
    var selectedTimeId: String? = null
    /**
     * Default quantity choices, replaced in init when the arguments carry a non-empty
     * "sendRedEnvelopsNumOptions" list.
     */
    var quantityList: MutableList<Int> = mutableListOf(3, 5, 10, 20)
    /**
     * Starts at the first entry, matching the first tab, and then follows tab selection.
     */
    var quantity: Int = quantityList[0]
    /**
     * Cleared only by the back button, so that onDismiss skips onPageFinish and the caller gets
     * just onPageBack.
     */
    private var closeLastPage = true

    /**
     * Each localized field is a map keyed by the app language string, so a missing key leaves that
     * view's text empty.
     */
    @SuppressLint("SetTextI18n")
    private fun setCommon(entity: RedEnvelopesInfoEntity.RedEnvelopesConfigEntity) {
        requireView().findViewById<TextView>(R.id.titleTv)?.let {
            it.text = entity.title?.get(AppUtil.getAppLanguageString())
        }
        requireView().findViewById<TextView>(R.id.secondTitleTv)?.let {
            it.text = entity.subtitle?.get(AppUtil.getAppLanguageString())
        }
        requireView().findViewById<TextView>(R.id.balanceTv)?.let {
            it.text =
                context?.getString(R.string.red_envelopes_gold_balance) + UserAccountProvider.instance().gold
        }
        requireView().findViewById<TextView>(R.id.bottomTitleTv)?.let {
            it.text = entity.bottomDesc?.get(AppUtil.getAppLanguageString())
        }
        requireView().findViewById<TouchDownTextView>(R.id.buttonTv)?.let {
            it.text = entity.buttonDesc?.get(AppUtil.getAppLanguageString())
        }
    }

    /**
     * Only the first two countdown options get rows. selectedTimeId starts as countDownDefault,
     * and check marks whichever shown row has that id; a default that matches neither row leaves
     * both unmarked but still sends the default id.
     */
    private fun setTime(entity: RedEnvelopesInfoEntity.RedEnvelopesConfigEntity) {
        selectedTimeId = entity.countDownDefault
        entity.countDownOption?.let {
            if (it.isNotEmpty()) {
                entity.countDownOption?.get(0)?.let { item ->
                    requireView().findViewById<RelativeLayout>(R.id.firstTimeLay)?.visibility =
                        View.VISIBLE
                    requireView().findViewById<TextView>(R.id.firstTimeTv)?.let { tv ->
                        tv.text = item.name?.get(AppUtil.getAppLanguageString())
                    }
                    if (item.id == entity.countDownDefault) {
                        check(0)
                    }
                }
                entity.countDownOption?.getOrNull(1)?.let { item ->
                    requireView().findViewById<RelativeLayout>(R.id.secondTimeLay)?.visibility =
                        View.VISIBLE
                    requireView().findViewById<TextView>(R.id.secondTimeTv)?.let { tv ->
                        tv.text = item.name?.get(AppUtil.getAppLanguageString())
                    }
                    if (item.id == entity.countDownDefault) {
                        check(1)
                    }
                }
            }
        }
    }

    /**
     * Records the option id at index and toggles the selection state and check icons so only that
     * row appears chosen.
     */
    fun check(index: Int) {
        selectedTimeId = data?.countDownOption?.get(index)?.id ?: ""
        when (index) {
            0 -> {
                requireView().findViewById<RelativeLayout>(R.id.firstTimeLay)?.isSelected = true
                requireView().findViewById<RelativeLayout>(R.id.secondTimeLay)?.isSelected = false
                requireView().findViewById<ImageView>(R.id.firstCheckIv)?.visibility = View.VISIBLE
                requireView().findViewById<ImageView>(R.id.secondCheckIv)?.visibility = View.GONE
            }
            1 -> {
                requireView().findViewById<RelativeLayout>(R.id.firstTimeLay)?.isSelected = false
                requireView().findViewById<RelativeLayout>(R.id.secondTimeLay)?.isSelected = true
                requireView().findViewById<ImageView>(R.id.firstCheckIv)?.visibility = View.GONE
                requireView().findViewById<ImageView>(R.id.secondCheckIv)?.visibility = View.VISIBLE
            }
        }
    }

    override fun init() {
        // The guard keeps a repeated init from registering twice, which EventBus refuses.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }

        // Each row click selects that option and logs a behavior event with the current room id.
        requireView().findViewById<RelativeLayout>(R.id.firstTimeLay)?.setOnClickListener {
            check(0)
            // 上传行为数据-聊天室页面，红包发送，选择倒计时1
            AppApi.uploadBehavior(
                "聊天室页面", "", "点击", "红包发送", "倒计时红包", "选择倒计时1",
                RoomDataCenter.getInstance().roomId
            )
        }
        requireView().findViewById<RelativeLayout>(R.id.secondTimeLay)?.setOnClickListener {
            check(1)
            // 上传行为数据-聊天室页面，红包发送，选择倒计时2
            AppApi.uploadBehavior(
                "聊天室页面", "", "点击", "红包发送", "倒计时红包", "选择倒计时2",
                RoomDataCenter.getInstance().roomId
            )
        }
        requireView().findViewById<EditText>(R.id.diamondEdit)?.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                // 上传行为数据-聊天室页面，红包发送，输入金额
                AppApi.uploadBehavior(
                    "聊天室页面", "", "点击", "红包发送", "倒计时红包", "输入金额",
                    RoomDataCenter.getInstance().roomId
                )
            }
            // Returning false leaves the touch unconsumed, so the EditText still takes focus and
            // opens the keyboard.
            return@setOnTouchListener false
        }
        // An empty argument list keeps the defaults; otherwise quantity resets to the new first
        // entry, e.g. [2, 8] makes quantity 2.
        arguments?.getIntegerArrayList("sendRedEnvelopsNumOptions")?.let {
            if (it.isNotEmpty()) {
                quantityList.clear()
                quantityList.addAll(it)
                quantity = quantityList[0]
            }
        }
        requireView().findViewById<TabLayout>(R.id.quantityTabLayout)?.let { tabLayout ->
            if (quantityList.isNotEmpty()) {
                // Tabs are added in list order, so tab position equals list index, which
                // onTabSelected relies on.
                for (tab in quantityList) {
                    tabLayout.addTab(tabLayout.newTab().setText(tab.toString()))
                }
            }

            // The first child of TabLayout is its tab strip, so the divider drawable is drawn
            // between tabs.
            val linearLayout = tabLayout.getChildAt(0) as LinearLayout
            linearLayout.showDividers = LinearLayout.SHOW_DIVIDER_MIDDLE
            linearLayout.dividerDrawable = ContextCompat.getDrawable(
                tabLayout.context,
                R.drawable.layout_divider_vertical
            )

            tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabSelected(tab: TabLayout.Tab?) {
                    // 上传行为数据-聊天室页面，红包发送，输入数量
                    AppApi.uploadBehavior(
                        "聊天室页面", "", "点击", "红包发送", "倒计时红包", "输入数量",
                        RoomDataCenter.getInstance().roomId
                    )
                    // The bounds check keeps a position beyond the list from changing quantity.
                    tab?.position?.let { index ->
                        if (quantityList.isNotEmpty() && index < quantityList.size) {
                            quantity = quantityList[index]
                        }
                    }
                }

                override fun onTabUnselected(tab: TabLayout.Tab?) {
                }

                override fun onTabReselected(tab: TabLayout.Tab?) {
                }
            })
        }
        requireView().findViewById<TouchDownTextView>(R.id.buttonTv)?.setOnClickListener { send() }
        // Clears closeLastPage before dismissing so the back path does not also report
        // onPageFinish.
        requireView().findViewById<TouchDownImageView>(R.id.back)?.setOnClickListener {
            listener?.onPageBack()
            closeLastPage = false
            dismissAllowingStateLoss()
        }

        // The entity is removed from the holder under this key. When none is stored, the dialog
        // dismisses without filling its views, and onDismiss still reports onPageFinish.
        data = NativeDataHolder.removeData("RedEnvelopesConfigEntity")
                as RedEnvelopesInfoEntity.RedEnvelopesConfigEntity?

        data?.let {
            setCommon(it)
            setTime(it)
        } ?: run {
            dismissAllowingStateLoss()
        }
    }

    /**
     * Drops the listener and undoes the EventBus registration made in init.
     */
    override fun onDestroy() {
        super.onDestroy()
        listener = null
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Every dismissal except the back button ends the caller's flow, including a successful
        // send and a missing config.
        if (closeLastPage) {
            listener?.onPageFinish()
        }
    }

    /**
     * Redraws the balance the same way setCommon does whenever a diamond update is posted.
     */
    @Subscribe
    fun onEvent(event: EventDiamondUpdate) {
        requireView().findViewById<TextView>(R.id.balanceTv)?.let {
            it.text =
                context?.getString(R.string.red_envelopes_gold_balance) + UserAccountProvider.instance().gold
        }
    }

    fun send() {
        showActivityLoading()
        // num keeps the raw text for the request, while num2 is used only for the minimum check;
        // text that is not a number counts as 0 there.
        val num =
            requireView().findViewById<EditText>(R.id.diamondEdit)?.text?.toString()
        val num2 =
            requireView().findViewById<EditText>(R.id.diamondEdit).text.toString().toIntOrNull() ?: 0

        // The minimum comes from the config and is 30 when absent, e.g. typing 20 against a
        // minimum of 30 shows the error.
        if (num2 < (data?.minRedMoney
                ?: 30)) {
            // Puts the minimum into the "${name}" placeholder of the message.
            val errorMsg = context?.resources?.getString(R.string.lucky_box_gold)
                ?.replace("\${name}", (data?.minRedMoney ?: 30).toString())
            // The request is stopped only when this message resolves to non-blank text.
            if (!errorMsg.isNullOrBlank()) {
                toast(errorMsg)
                hideActivityLoading()
                return
            }
        }
        // Blank input is sent as 0.
        val number = if (num.isNullOrBlank()) 0 else num.toLong()
        // AutoDispose ties the request to this dialog's lifecycle, so its callbacks stop once the
        // dialog is destroyed.
        ChatRoomApi.sendRedEnvelopesTime(
            RoomDataCenter.getInstance().roomId,
            number,
            quantity,
            selectedTimeId
        ).`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
            .subscribe(object : DefaultSubscriber<Any>() {
                // Each outcome hides the loading indicator that send showed at its start.
                override fun onApiError(code: Int, message: String?, data: Any?) {
                    toast(message)
                    hideActivityLoading()
                }

                override fun onNetError(msg: String?) {
                    toast(R.string.net_error)
                    hideActivityLoading()
                }

                override fun onSuccess(data: Any?) {
                    toast(R.string.red_envelopes_send_success)
                    hideActivityLoading()
                    // Only success dismisses, and with closeLastPage still true this also triggers
                    // onPageFinish.
                    dismissAllowingStateLoss()
                }
            })
        // 上传行为数据-聊天室页面，红包发送，发红包
        AppApi.uploadBehavior(
            "聊天室页面", "", "点击", "红包发送", "倒计时红包", "发红包",
            RoomDataCenter.getInstance().roomId
        )
    }
}
