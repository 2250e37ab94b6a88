/*
 * Shows the phone-bill prize dialog and collects a phone number and operator before posting a
 * claim event. init reads the same tagged RespLotteryRaffleEntity as FirstRechargeGuideDialog,
 * wires the close button and calls setData, which fills the views from secondRaffleRet. A per-user
 * deadline in MMKV is written only while none is stored, so later showings keep the same end time.
 * The claim button posts EventReceivePhoneBill with this dialog attached instead of dismissing it.
 */
package com.bribemex.kisslive.ui.widget.dialog

import android.view.View
import com.bribemex.kisslive.R
import com.bribemex.kisslive.engine.provider.UserAccountProvider
import com.bribemex.kisslive.eventbus.EventReceivePhoneBill
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.navigate.NativeDataHolder
import com.bribemex.kisslive.net.bean.resp.RespLotteryRaffleEntity
import com.bribemex.kisslive.ui.view.ReceivePhoneBillView
import com.bribemex.kisslive.ui.view.RoundAngleImageView
import com.bribemex.kisslive.ui.widget.TouchDownTextView
import com.bribemex.kisslive.util.StringUtil
import com.bribemex.kisslive.util.behavior
import com.bribemex.kisslive.util.loadUrl
import com.bribemex.kisslive.util.mmkv.MMKVUtil
import org.greenrobot.eventbus.EventBus

@Layout(R.layout.dialog_first_recharge_success)
class FirstRechargeSuccessDialog : BaseDialog() {
    /**
     * Filled only in init. When it or its secondRaffleRet is null, none of the prize views are
     * populated.
     */
    var data: RespLotteryRaffleEntity? = null
    override fun init() {
        data = NativeDataHolder.removeData(
            "FirstRechargeGuideDialogDataTag"
        ) as RespLotteryRaffleEntity?
        if (data == null) {
            dismissAllowingStateLoss()
        } else {
            requireView().findViewById<View>(R.id.closeClick)?.setOnClickListener {
                dismissAllowingStateLoss()
            }
            setData()
        }
    }

    fun setData() {
        // Everything below depends on secondRaffleRet. When it is null, no views are filled and
        // only the close button has a handler.
        data?.secondRaffleRet?.let { second ->
            requireView().findViewById<RoundAngleImageView>(R.id.firstRechargeAwardImg)
                .loadUrl(
                    StringUtil.getImageUrl(
                        second.imgurl,
                        "_200x200_0_100"
                    )
                )
            requireView().findViewById<ReceivePhoneBillView>(R.id.inputPhone)?.setTitle(
                second.phoneBill ?: ""
            )
            // The key is the prefix plus the user id, with an empty suffix when the id is null,
            // and a missing or non-Long value counts as 0. Only then is a deadline written. With
            // countdown 30, which is also the default when it is null, the deadline is now plus
            // 30*60*1000 = 1,800,000 ms.
            if (0L == (MMKVUtil.instance.decodePrimitive("successPopupEntranceCountTimestampFirst${UserAccountProvider.instance().userId ?: ""}", Long::class.java) as? Long
                    ?: 0L)
            ) {
                MMKVUtil.instance.encodePrimitive(
                    "successPopupEntranceCountTimestampFirst${UserAccountProvider.instance().userId ?: ""}",
                    System.currentTimeMillis() + (second.countdown ?: 30) * 60 * 1000
                )
            }
            // Called after the deadline write above, so a first showing already has a stored end
            // time.
            requireView().findViewById<ReceivePhoneBillView>(R.id.inputPhone)?.setCountDownTime()

            requireView().findViewById<ReceivePhoneBillView>(R.id.inputPhone)?.setOperatorList(second.operatorList)
            requireView().findViewById<TouchDownTextView>(R.id.firstRechargeGuideJumpRecharge)
                ?.apply {
                    text = second.receive
                }
            requireView().findViewById<TouchDownTextView>(R.id.firstRechargeGuideJumpRecharge)
                ?.setOnClickListener {
                    // Both values are read from the input view when the button is clicked, not
                    // when the dialog is set up.
                    val phone =
                        requireView().findViewById<ReceivePhoneBillView>(R.id.inputPhone)?.getInputPhone()
                    val code =
                        requireView().findViewById<ReceivePhoneBillView>(R.id.inputPhone)?.operatorCode
                    phone?.let {
                        code?.let {
                            // The event is posted only when the phone and the operator code are
                            // both non-null and not blank; otherwise the click does nothing. The
                            // dialog reference travels in the event, and this handler never
                            // dismisses the dialog.
                            if (phone.isNotBlank() && code.isNotBlank()) {
                                behavior(
                                    "抽奖弹窗", true,
                                    "话费领取弹窗", "领取"
                                )
                                EventBus.getDefault().post(
                                    EventReceivePhoneBill().apply {
                                        this.phone = phone
                                        this.operatorCode = code
                                        this.dialog = this@FirstRechargeSuccessDialog
                                    }
                                )
                            }
                        }
                    }
                }
        }
    }
}
