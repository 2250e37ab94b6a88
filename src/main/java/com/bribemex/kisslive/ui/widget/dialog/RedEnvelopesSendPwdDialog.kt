/*
 * Shows a bottom dialog for sending a password red envelope in a chat room. init registers with
 * EventBus and wires the send button, back button, quantity tabs and password field. It then reads
 * the config entity from NativeDataHolder and fills the titles, balance and password length
 * through setCommon, or dismisses the dialog when there is no entity. send checks the amount
 * against the config minimum, posts the amount, selected quantity and password through
 * ChatRoomApi, and reports the outcome with toasts. closeLastPage decides whether dismissal tells
 * the listener the flow finished, and the balance label refreshes on EventDiamondUpdate until
 * onDestroy unregisters.
 */
package com.bribemex.kisslive.ui.widget.dialog

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.text.Editable
import android.view.MotionEvent
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.bribemex.kisslive.R
import com.bribemex.kisslive.engine.provider.UserAccountProvider
import com.bribemex.kisslive.eventbus.EventDiamondUpdate
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.model.RedEnvelopesInfoEntity.RedEnvelopesConfigEntity
import com.bribemex.kisslive.navigate.NativeDataHolder
import com.bribemex.kisslive.net.apis.AppApi
import com.bribemex.kisslive.net.apis.ChatRoomApi
import com.bribemex.kisslive.net.okhttp.def.DefaultSubscriber
import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.ui.view.TextChanged
import com.bribemex.kisslive.ui.widget.TouchDownImageView
import com.bribemex.kisslive.ui.widget.TouchDownTextView
import com.bribemex.kisslive.util.AppUtil
import com.bribemex.kisslive.util.toast
import com.google.android.material.tabs.TabLayout
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

@Layout(R.layout.dialog_red_envelopes_send_pwd)
class RedEnvelopesSendPwdDialog : BaseBottomAnimDialog() {

    /**
     * Config read in init and null until then; send falls back to a minimum of 30 while it is
     * null.
     */
    var data: RedEnvelopesConfigEntity? = null
    /**
     * Cleared only by the back button, so onDismiss skips onPageFinish after onPageBack has
     * already been sent.
     */
    private var closeLastPage = true
    /**
     * Maximum password length, set from the config in setCommon; while it is 0, any typed
     * character is trimmed away.
     */
    var pwdLength = 0
    var listener: RedEnvelopesListener? = null
    /**
     * Default quantity options, replaced in init when the arguments carry a non-empty list; tab
     * positions index into this list.
     */
    var quantityList = mutableListOf(3, 5, 10, 20)
    /**
     * Selected envelope count, starting at the first option (3 by default) and updated when a tab
     * is selected.
     */
    var quantity = quantityList[0]

    @SuppressLint("SetTextI18n")
    private fun setCommon(entity: RedEnvelopesConfigEntity) {
        view?.findViewById<TextView>(R.id.titleTv)?.text =
            entity.title?.get(AppUtil.getAppLanguageString())

        view?.findViewById<TextView>(R.id.secondTitleTv)?.text =
            entity.subtitle?.get(AppUtil.getAppLanguageString())

        view?.findViewById<TextView>(R.id.balanceTv)?.text =
            "${context?.getString(R.string.red_envelopes_gold_balance)}${UserAccountProvider.instance().gold}"

        view?.findViewById<TextView>(R.id.bottomTitleTv)?.text =
            entity.bottomDesc?.get(AppUtil.getAppLanguageString())

        view?.findViewById<TouchDownTextView>(R.id.buttonTv)?.text =
            entity.buttonDesc?.get(AppUtil.getAppLanguageString())
        pwdLength = entity.pwdLength
        // The counter starts at 0 of the configured length, for example "(0/6)" for a
        // six-character password.
        view?.findViewById<TextView>(R.id.pwdNum)?.text = "(" + 0 + "/" + entity.pwdLength + ")"
    }

    override fun init() {
        // The guard stops a repeated init from registering twice; onDestroy undoes the
        // registration.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        view?.findViewById<TouchDownTextView?>(R.id.buttonTv)?.setOnClickListener {
            send()
        }
        view?.findViewById<TouchDownImageView>(R.id.back)?.setOnClickListener {
            listener?.onPageBack()
            // Clearing the flag before dismissing keeps onDismiss from also reporting
            // onPageFinish.
            closeLastPage = false
            dismissAllowingStateLoss()
        }
        view?.findViewById<EditText>(R.id.diamondEdit)
            ?.setOnTouchListener { v, event ->
                when (event.action) {
                    //按下
                    MotionEvent.ACTION_DOWN -> AppApi.uploadBehavior(
                        "聊天室页面",
                        "",
                        "点击",
                        "红包发送",
                        "口令红包",
                        "输入金额",
                        RoomDataCenter.getInstance().roomId
                    )
                }
                // Returning false lets the EditText still handle the touch, so focus and the
                // keyboard work normally while the press is logged.
                return@setOnTouchListener false
            }
        val numList = arguments?.getIntegerArrayList("sendRedEnvelopsNumOptions")
        //如果传入的数据不为空则使用传入的数据
        if (!numList.isNullOrEmpty()) {
            quantityList.clear()
            quantityList.addAll(numList)
            quantity = quantityList[0]
        }
        //红包数量
        view?.findViewById<TabLayout>(R.id.quantityTabLayout)?.apply {
            if (!quantityList.isNullOrEmpty()) {
                quantityList.forEach {
                    addTab(newTab().setText(it.toString()))
                }
            }

            // Treats the TabLayout's first child as its tab strip LinearLayout so dividers are
            // drawn between the tabs.
            val linearLayout = getChildAt(0) as LinearLayout
            linearLayout.showDividers = LinearLayout.SHOW_DIVIDER_MIDDLE
            linearLayout.dividerDrawable =
                ContextCompat.getDrawable(context, R.drawable.layout_divider_vertical)

            addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabSelected(tab: TabLayout.Tab?) {
                    AppApi.uploadBehavior(
                        "聊天室页面",
                        "",
                        "点击",
                        "红包发送",
                        "口令红包",
                        "输入数量",
                        RoomDataCenter.getInstance().roomId
                    )
                    if (tab != null) {
                        val position = tab.position
                        // The position check ignores tab indexes that have no matching quantity.
                        if (quantityList.isNotEmpty() && position < quantityList.size) {
                            quantity = quantityList[position]
                        }
                    }
                }

                override fun onTabUnselected(p0: TabLayout.Tab?) {
                    //NO-OP
                }

                override fun onTabReselected(p0: TabLayout.Tab?) {
                    //NO-OP
                }
            })
        }
        view?.findViewById<EditText>(R.id.pwdEdit)?.setOnTouchListener { v, event ->
            when (event.action) {
                //按下
                MotionEvent.ACTION_DOWN -> AppApi.uploadBehavior(
                    "聊天室页面",
                    "",
                    "点击",
                    "红包发送",
                    "口令红包",
                    "输入口令",
                    RoomDataCenter.getInstance().roomId
                )
            }
            return@setOnTouchListener false
        }
        //密码输入框相关属性
        view?.findViewById<EditText>(R.id.pwdEdit)?.addTextChangedListener(object : TextChanged() {
            @SuppressLint("SetTextI18n")
            override fun afterTextChanged(editable: Editable?) {
                super.afterTextChanged(editable)
                //限制长度
                if (editable.toString().length > pwdLength) {
                    view?.findViewById<EditText>(R.id.pwdEdit)?.setText(
                        view?.findViewById<EditText>(R.id.pwdEdit)
                            ?.text.toString().substring(0, pwdLength)
                    )
                    view?.findViewById<EditText>(R.id.pwdEdit)?.setSelection(pwdLength)
                }

                //改变输入框右侧个数展示
                view?.findViewById<TextView>(R.id.pwdNum)?.text =
                    "(" + view?.findViewById<EditText>(R.id.pwdEdit)
                        ?.text.toString().length + "/" + pwdLength + ")"
            }
        })
        // A null entity means there is nothing to show, so the dialog closes itself at once.
        data = NativeDataHolder.removeData("RedEnvelopesConfigEntity") as RedEnvelopesConfigEntity?
        if (data != null) {
            setCommon(data!!)
        } else {
            dismissAllowingStateLoss()
        }
    }

    override fun onDestroy() {
        // Dropping the listener and unregistering stop callbacks and events from reaching a
        // destroyed dialog.
        super.onDestroy()
        listener = null
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Reached on every dismissal except one started by the back button, including after a
        // successful send.
        if (closeLastPage) {
            listener?.onPageFinish()
        }
    }

    @Subscribe
    fun onEvent(event: EventDiamondUpdate) {
        view?.findViewById<TextView>(R.id.balanceTv)?.text =
            "${context?.getString(R.string.red_envelopes_gold_balance)}${UserAccountProvider.instance().gold}"
    }

    fun send() {
        // Each handled outcome below hides the loading again: the minimum-amount toast, success,
        // API error and network error.
        showActivityLoading()

        val diamondEdit = view?.findViewById<EditText>(R.id.diamondEdit)?.text?.toString()
        val text = view?.findViewById<EditText?>(R.id.diamondEdit)?.text?.toString()
        // Empty or non-numeric input counts as 0 and so fails the minimum check.
        val num = text?.toIntOrNull() ?: 0

        // The minimum comes from the config, else 30; with minRedMoney 50, an entry of 40 shows
        // the message with 50 in place of the ${name} placeholder and returns without sending.
        if (num < (data?.minRedMoney ?: 30)) {
            val str = context?.resources?.getString(R.string.lucky_box_gold)
                ?.replace("\${name}", "${data?.minRedMoney ?: 30}")
            // Returns only when the message text exists; a blank message lets sending go ahead
            // despite the low amount.
            if (!str.isNullOrBlank()) {
                str.toast()
                hideActivityLoading()
                return
            }
        }

        // The amount is parsed again as a Long for the request, and blank input becomes 0.
        val gold = if (!diamondEdit.isNullOrBlank()) {
            diamondEdit.toLong()
        } else {
            0L
        }

        val pwdEdit = view?.findViewById<EditText?>(R.id.pwdEdit)?.text.toString()

        // The request is bound to the dialog's lifecycle through AutoDispose; success closes the
        // dialog, while errors keep it open so the input can be corrected.
        ChatRoomApi.sendRedEnvelopesPwd(
            RoomDataCenter.getInstance().roomId, gold, quantity, pwdEdit
        ).`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
            .subscribe(object : DefaultSubscriber<Any?>() {
                override fun onSuccess(o: Any?) {
                    R.string.red_envelopes_send_success.toast()
                    hideActivityLoading()
                    dismissAllowingStateLoss()
                }

                override fun onApiError(code: Int, message: String?, result: Any?) {
                    message.toast()
                    hideActivityLoading()
                }

                override fun onNetError(message: String?) {
                    R.string.net_error.toast()
                    hideActivityLoading()
                }
            })
        // The send click is logged right after the request is issued, without waiting for its
        // result.
        AppApi.uploadBehavior(
            "聊天室页面",
            "",
            "点击",
            "红包发送",
            "口令红包",
            "发红包",
            RoomDataCenter.getInstance().roomId
        )
    }
}
