/*
 * Shows a bottom dialog for sending a lucky red envelope in the current chat room. `init`
 * registers for balance events, builds the quantity tabs, wires the buttons and loads the config
 * that fills the texts. `send` checks the typed amount against the configured minimum, then posts
 * the amount and the selected `quantity` to `ChatRoomApi`. `closeLastPage` is shared between the
 * back button and `onDismiss`, and decides whether the listener gets `onPageFinish` or only
 * `onPageBack`.
 */
package com.bribemex.kisslive.ui.widget.dialog

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.view.MotionEvent
import android.widget.EditText
import android.widget.LinearLayout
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

@Layout(R.layout.dialog_red_envelopes_send_lucky)
class RedEnvelopesSendLuckyDialog : BaseBottomAnimDialog() {

    var listener: RedEnvelopesListener? = null
    var data: RedEnvelopesInfoEntity.RedEnvelopesConfigEntity? = null
    /**
     * Default quantity choices. `init` replaces them when the arguments carry a non-empty list.
     * `quantity` starts at the first entry and is changed only by tab selection.
     */
    var quantityList = mutableListOf(3, 5, 10, 20)
    var quantity = quantityList[0]
    /**
     * Stays true for every dismissal except the back button, so success, missing config or any
     * other dismissal ends in `onPageFinish`.
     */
    private var closeLastPage = true


    /**
     * Each text is looked up by the app language in the entity's maps. A missing map or language
     * leaves that view with null text.
     */
    @SuppressLint("SetTextI18n")
    private fun setCommon(entity: RedEnvelopesInfoEntity.RedEnvelopesConfigEntity) {
        requireView().findViewById<TextView>(R.id.titleTv)
            ?.text = entity.title?.get(AppUtil.getAppLanguageString())

        requireView().findViewById<TextView>(R.id.secondTitleTv)
            ?.text = entity.subtitle?.get(AppUtil.getAppLanguageString())

        requireView().findViewById<TextView>(R.id.balanceTv)
            ?.text = "${context?.getString(R.string.red_envelopes_gold_balance)}${
            UserAccountProvider.instance().getGold()
        }"

        requireView().findViewById<TextView>(R.id.bottomTitleTv)
            ?.text = entity.bottomDesc?.get(AppUtil.getAppLanguageString())

        requireView().findViewById<TouchDownTextView>(R.id.buttonTv)
            ?.text = entity.buttonDesc?.get(AppUtil.getAppLanguageString())
    }

    /**
     * Registration is guarded because `init` may run again on the same instance, and `EventBus`
     * rejects a second registration. `onDestroy` undoes it.
     */
    override fun init() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }

        requireView().findViewById<TouchDownTextView>(R.id.buttonTv)
            ?.setOnClickListener { send() }
        // Clearing `closeLastPage` before dismissing means `onDismiss` sends only `onPageBack`,
        // not `onPageFinish`.
        requireView().findViewById<TouchDownImageView>(R.id.back)?.setOnClickListener {
            listener?.onPageBack()
            closeLastPage = false
            dismissAllowingStateLoss()
        }
        // Logs a behaviour event with the room id on touch-down. Returning false leaves the touch
        // to the `EditText`, so focus and the keyboard still work.
        requireView().findViewById<EditText>(R.id.diamondEdit)?.setOnTouchListener { _, motionEvent ->
            if (motionEvent.action == MotionEvent.ACTION_DOWN) {
                AppApi.uploadBehavior(
                    "聊天室页面",
                    "",
                    "点击",
                    "红包发送",
                    "拼手气红包",
                    "输入金额",
                    RoomDataCenter.getInstance().roomId
                )
            }
            false
        }


        // Example: arguments of [2, 4] replace [3, 5, 10, 20] and reset `quantity` to 2. An empty
        // list keeps the defaults.
        arguments?.getIntegerArrayList("sendRedEnvelopsNumOptions")?.also {
            if (it.isNotEmpty()) {
                quantityList.clear()
                quantityList.addAll(it)
                quantity = quantityList[0]
            }
        }
        requireView().findViewById<TabLayout>(R.id.quantityTabLayout)
            ?.let { tabLayout ->
                if (quantityList.isNotEmpty()) {
                    for (s in quantityList) {
                        tabLayout.addTab(tabLayout.newTab().setText("$s"))
                    }
                }

                (tabLayout.getChildAt(0) as LinearLayout).apply {
                    showDividers = LinearLayout.SHOW_DIVIDER_MIDDLE
                    dividerDrawable = ContextCompat.getDrawable(
                        tabLayout.context,
                        R.drawable.layout_divider_vertical
                    )
                }

                tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                    override fun onTabSelected(tab: TabLayout.Tab?) {
                        AppApi.uploadBehavior(
                            "聊天室页面",
                            "",
                            "点击",
                            "红包发送",
                            "拼手气红包",
                            "输入数量",
                            RoomDataCenter.getInstance().roomId
                        )
                        // Tab positions follow `quantityList` order, so selecting index 1 of [3,
                        // 5, 10, 20] sets `quantity` to 5. The bounds check ignores positions
                        // outside the list.
                        tab?.apply {
                            if (quantityList.isNotEmpty() && position < quantityList.size) {
                                quantity = quantityList[position]
                            }
                        }
                    }

                    override fun onTabUnselected(tab: TabLayout.Tab?) {
                    }

                    override fun onTabReselected(tab: TabLayout.Tab?) {
                    }
                })
            }


        // Without a config there is nothing to show, so the dialog closes at once. Because
        // `closeLastPage` is still true, `onDismiss` then calls `onPageFinish`.
        this.data =
            NativeDataHolder.removeData("RedEnvelopesConfigEntity") as RedEnvelopesInfoEntity.RedEnvelopesConfigEntity?
        data?.apply {
            setCommon(this)
        } ?: kotlin.run {
            dismissAllowingStateLoss()
        }

    }

    /**
     * The listener is cleared so the dialog no longer points at its host after destruction.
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
        if (closeLastPage) {
            listener?.onPageFinish()
        }
    }

    /**
     * The event payload is not read. The balance is re-read from `UserAccountProvider`, the same
     * way `setCommon` first sets it.
     */
    @Subscribe
    fun onEvent(event: EventDiamondUpdate) {
        requireView().findViewById<TextView>(R.id.balanceTv)
            ?.text = "${context?.getString(R.string.red_envelopes_gold_balance)}${
            UserAccountProvider.instance().getGold()
        }"
    }


    /**
     * The loading indicator shown here is hidden on every path that ends the request, and on the
     * early return for a too-small amount.
     */
    fun send() {
        showActivityLoading()
        val gold =
            requireView().findViewById<EditText>(R.id.diamondEdit)?.text?.toString()
        // Empty or non-numeric input becomes 0, so it falls below any positive minimum.
        var money =
            requireView().findViewById<EditText>(R.id.diamondEdit).text.toString().toIntOrNull()
                ?: 0
        // When the config has no minimum, 30 applies. Example: typing 25 gives 25 < 30, so the
        // warning with "30" put in for the placeholder is shown and nothing is sent.
        if (money < (data?.minRedMoney ?: 30)) {
            val warn = context?.resources?.getString(R.string.lucky_box_gold)?.replace(
                "\${name}", (data?.minRedMoney ?: 30).toString()
            )
            if (!warn.isNullOrBlank()) {
                toast(warn)
                hideActivityLoading()
                return
            }
        }

        // The same text is sent as a Long together with the tab-selected `quantity`. `AutoDispose`
        // drops the callbacks once this dialog's lifecycle ends.
        ChatRoomApi.sendRedEnvelopesLucky(
            RoomDataCenter.getInstance()
                .roomId,
            if (gold.isNullOrBlank()) 0 else gold.toLong(),
            quantity
        )
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
            .subscribe(object : DefaultSubscriber<Any?>() {
                override fun onApiError(code: Int, message: String?, data: Any?) {
                    toast(message)
                    hideActivityLoading()
                }

                override fun onNetError(message: String?) {
                    toast(R.string.net_error)
                    hideActivityLoading()
                }

                // Only a successful send closes the dialog. Errors keep it open so the user can
                // retry.
                override fun onSuccess(data: Any?) {
                    toast(R.string.red_envelopes_send_success)
                    hideActivityLoading()
                    dismissAllowingStateLoss()
                }
            })

        // This is reported as soon as the request is subscribed, before its result is known.
        AppApi.uploadBehavior(
            "聊天室页面",
            "",
            "点击",
            "红包发送",
            "拼手气红包",
            "发红包",
            RoomDataCenter.getInstance().roomId
        )
    }

}
