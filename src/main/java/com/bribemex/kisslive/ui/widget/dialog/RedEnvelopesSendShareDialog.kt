/*
 * Bottom dialog for sending a shared red envelope in the chat room, paying an entered gold amount
 * split into a chosen quantity. Construction fills default quantity options, then init() may
 * replace them from the arguments, builds quantity tabs from the final list, and loads the config
 * entity from NativeDataHolder to fill the texts. A balance label is refreshed whenever an
 * EventDiamondUpdate arrives on EventBus. send() checks the amount against the config minimum and
 * posts it through ChatRoomApi. On dismissal the listener gets onPageFinish unless the back button
 * already reported onPageBack.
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
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

@Layout(R.layout.dialog_red_envelopes_send_share)
class RedEnvelopesSendShareDialog : BaseBottomAnimDialog() {

    /**
     * Receives onPageBack from the back button and onPageFinish from onDismiss; it is cleared in
     * onDestroy.
     */
    var listener: RedEnvelopesListener? = null

    /**
     * The config that supplies the texts and minRedMoney; when it is null after init() the dialog
     * dismisses itself.
     */
    var data: RedEnvelopesInfoEntity.RedEnvelopesConfigEntity? = null

    @SuppressLint("SetTextI18n")
    private fun setCommon(data: RedEnvelopesInfoEntity.RedEnvelopesConfigEntity) {
        view?.findViewById<TextView>(R.id.titleTv)?.run {
            text = data.title?.get(AppUtil.getAppLanguageString())
        }

        view?.findViewById<TextView>(R.id.secondTitleTv)?.run {
            text = data.subtitle?.get(AppUtil.getAppLanguageString())
        }

        view?.findViewById<TextView>(R.id.balanceTv)?.run {
            text = this@RedEnvelopesSendShareDialog.context?.getString(R.string.red_envelopes_gold_balance) + UserAccountProvider.instance().gold
        }

        view?.findViewById<TextView>(R.id.bottomTitleTv)?.run {
            text = data.bottomDesc?.get(AppUtil.getAppLanguageString())
        }

        view?.findViewById<TouchDownTextView>(R.id.buttonTv)?.run {
            text = data.buttonDesc?.get(AppUtil.getAppLanguageString())
        }
    }

    /**
     * EventBus registration comes first so balance updates reach onEvent; the isRegistered check
     * keeps repeated init() calls from registering twice.
     */
    override fun init() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }

        view?.findViewById<TouchDownTextView>(R.id.buttonTv)?.run {
            setOnClickListener {
                send()
            }
        }

        view?.findViewById<TouchDownImageView>(R.id.back)?.run{
            setOnClickListener {
                listener?.onPageBack()
                // Cleared so the following onDismiss does not also report onPageFinish after
                // onPageBack.
                closeLastPage = false
                dismissAllowingStateLoss()
            }
        }

        view?.findViewById<EditText>(R.id.diamondEdit)?.run {

            setOnTouchListener { view, motionEvent ->

                when (motionEvent.action) {
                    MotionEvent.ACTION_DOWN ->{
                        //用户行为上报
                        AppApi.uploadBehavior(
                            "聊天室页面", "", "点击", "红包发送",
                            "分享红包", "输入金额", RoomDataCenter.getInstance().roomId
                        )
                    }
                }
                // Returning false leaves the touch to the EditText, so focus and the keyboard
                // still work; the listener only reports ACTION_DOWN.
                false
            }
        }

        arguments?.let {
            val list = it.getIntegerArrayList("sendRedEnvelopsNumOptions")
            if(list != null && list.isNotEmpty()){
                quantityList.clear()
                // A non-empty argument list replaces the defaults and the selection resets to its
                // first entry, e.g. [2, 4] makes quantity 2.
                quantityList.addAll(list)
                quantity = quantityList[0]
            }
        }

        // The tabs are built from quantityList as it stands here, after the argument list above
        // is read.
        view?.findViewById<TabLayout>(R.id.quantityTabLayout)?.run {
            if(quantityList.isNotEmpty()){
                for (string in quantityList){
                    addTab(newTab().setText(string.toString()))
                }
            }
            // The first child of a TabLayout is the strip holding the tab views; a middle divider
            // draws the vertical drawable between tabs.
            val linearLayout = this.getChildAt(0) as LinearLayout
            linearLayout.showDividers = LinearLayout.SHOW_DIVIDER_MIDDLE
            linearLayout.dividerDrawable = ContextCompat.getDrawable(context, R.drawable.layout_divider_vertical)
            addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabSelected(tab: TabLayout.Tab?) {

                    //用户行为上报
                    AppApi.uploadBehavior(
                        "聊天室页面", "", "点击", "红包发送",
                        "分享红包", "输入数量", RoomDataCenter.getInstance().roomId
                    )

                    tab?.let {
                        val position = it.position
                        // Tab positions map one-to-one onto quantityList because the tabs were
                        // added from it; the bound check ignores any other tab.
                        if(quantityList.isNotEmpty() && (position < quantityList.size)){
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

        data = NativeDataHolder.removeData("RedEnvelopesConfigEntity") as RedEnvelopesInfoEntity.RedEnvelopesConfigEntity?

        data?.let {
            // setCommon returns Unit, so the elvis branch runs only when data is null.
            setCommon(it)
        } ?: dismissAllowingStateLoss()
    }

    override fun onDestroy() {
        super.onDestroy()
        listener = null
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    /**
     * closeLastPage starts true, so any dismissal other than the back button, such as success or
     * missing config, reports onPageFinish.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        if(closeLastPage){
            listener?.onPageFinish()
        }
    }

    @Subscribe
    fun onEvent(event: EventDiamondUpdate) {
        view?.findViewById<TextView>(R.id.balanceTv)?.run {
            text = this@RedEnvelopesSendShareDialog.context?.getString(R.string.red_envelopes_gold_balance) + UserAccountProvider.instance().gold
        }
    }

    /**
     * The amount falls back to 0 when the text is not an Int, so empty input fails the check; the
     * minimum is 30 when the config gives none. For input "25" with minimum 30, the toast shows
     * the string with ${name} replaced by 30 and sending stops.
     */
    fun send() {
        showActivityLoading()
        val gold = view?.findViewById<EditText>(R.id.diamondEdit)?.text?.toString()
        val num = view?.findViewById<EditText>(R.id.diamondEdit)?.text.toString().toIntOrNull() ?: 0
        if(num < (data?.minRedMoney ?: 30)){
            var content = context?.resources?.getString(R.string.lucky_box_gold)
            content = content?.replace("\${name}", "${data?.minRedMoney ?: 30}")
            if(!content.isNullOrBlank()){
                toast(content)
                hideActivityLoading()
                return
            }
        }

        // The request uses a Long parse of the same text, 0 when blank.
        val diamond = if (gold.isNullOrBlank()) 0 else gold.toLong()
        ChatRoomApi.sendRedEnvelopesShare(RoomDataCenter.getInstance().roomId, diamond, quantity)
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
            .subscribe(object : DefaultSubscriber<Any>() {
                override fun onApiError(code: Int, message: String?, data: Any?) {
                    toast(message)
                    hideActivityLoading()
                }

                override fun onNetError(message: String?) {
                    toast(R.string.net_error)
                    hideActivityLoading()
                }

                // Every result path hides the loading shown at the start of send().
                override fun onSuccess(data: Any?) {
                    toast(R.string.red_envelopes_send_success)
                    hideActivityLoading()
                    // Dismissing here leaves closeLastPage true, so the listener gets
                    // onPageFinish.
                    dismissAllowingStateLoss()
                }
            })

        //用户行为上报
        AppApi.uploadBehavior(
            "聊天室页面", "", "点击", "红包发送",
            "分享红包", "发红包", RoomDataCenter.getInstance().roomId
        )
    }

    /**
     * Options shown as quantity tabs; quantity holds the selected value sent with the red
     * envelope.
     */
    var quantityList: MutableList<Int> = ArrayList()
    var quantity: Int = 1
    /**
     * Set to false only by the back button.
     */
    private var closeLastPage: Boolean = true

    /**
     * Runs at construction, before init(), so without argument options the tabs are 3, 5, 10 and
     * 20 with quantity 3.
     */
    init {
        quantityList.add(3)
        quantityList.add(5)
        quantityList.add(10)
        quantityList.add(20)

        quantity = quantityList[0]
    }
}
