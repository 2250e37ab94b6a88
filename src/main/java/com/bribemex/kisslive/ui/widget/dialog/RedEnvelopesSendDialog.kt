/*
 * Bottom dialog that swaps a send page and a rule page in containerView. The send page's
 * pageDismiss closes the dialog, and its onTipClick swaps in the rule page, whose back click
 * returns to the send page. init registers the dialog on the default EventBus and onDestroy
 * unregisters it. While it is registered, any EventCloseRedEnvelopes, such as the one
 * RedEnvelopesRankDialog posts on dismissal, closes this dialog too.
 */
package com.bribemex.kisslive.ui.widget.dialog

import com.bribemex.kisslive.R
import com.bribemex.kisslive.eventbus.EventCloseRedEnvelopes
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.net.apis.AppApi
import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.ui.fragment.RedEnvelopesRuleFragment
import com.bribemex.kisslive.ui.fragment.RedEnvelopesSendFragment
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

@Layout(R.layout.dialog_red_envelopes_send)
class RedEnvelopesSendDialog : BaseBottomAnimDialog() {
    private var sendFragment: RedEnvelopesSendFragment? = null
    private var ruleFragment: RedEnvelopesRuleFragment? = null

    override fun init() {
        // EventBus rejects registering the same subscriber twice, so this check keeps a repeated
        // init from throwing.
        if (EventBus.getDefault().isRegistered(this).not())
            EventBus.getDefault().register(this)
        replaceSend()
    }

    /**
     * Each swap builds a fresh fragment, and the commit allows state loss and only prints any
     * exception, the same as in the rank dialog.
     */
    private fun replaceSend() {
        val fragment = RedEnvelopesSendFragment()
        fragment.setListener(object : RedEnvelopesSendFragment.RedEnvelopesPageListener {
            override fun pageDismiss() {
                dismissAllowingStateLoss()
            }

            override fun onTipClick() {
                replaceTip()
            }
        })
        sendFragment = fragment
        try {
            childFragmentManager.beginTransaction()
                .replace(R.id.containerView, fragment)
                .commitAllowingStateLoss()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun replaceTip() {
        val fragment = RedEnvelopesRuleFragment()
        fragment.setListener(object : RedEnvelopesRuleFragment.BackClick {
            override fun onClick() {
                replaceSend()
            }
        })
        ruleFragment = fragment
        try {
            childFragmentManager.beginTransaction()
                .replace(R.id.containerView, fragment)
                .commitAllowingStateLoss()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Every visit to the rule page logs a click event with the current room id.
        AppApi.uploadBehavior("聊天室页面", "", "点击", "红包功能",
            "红包说明", "", RoomDataCenter.getInstance().roomId)
    }

    override fun onDestroy() {
        super.onDestroy()
        sendFragment = null
        ruleFragment = null
        // Checked first because unregistering a subscriber that is not registered only logs a
        // warning, and skipping the call keeps it quiet.
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this)
    }

    /**
     * With no threadMode given, this runs on the thread that posts the event.
     */
    @Subscribe
    fun onEvent(event: EventCloseRedEnvelopes) {
        dismissAllowingStateLoss()
    }
}
