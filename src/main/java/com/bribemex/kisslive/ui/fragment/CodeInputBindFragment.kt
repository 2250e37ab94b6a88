/*
 * Collects the SMS verification code for phone binding. It shows the country, area code and phone
 * taken from arguments, and enables submit once four digits are entered. Sending and submitting go
 * through callBack. Results of a send arrive on EventBus as EventSendSmsCallback. A success starts
 * a 60-second countdown that hides the send button until it ends, and a captcha result opens
 * CaptchaDialog with the phone details. The fragment registers on EventBus in initView, and
 * onDetach cancels the timer and unregisters.
 */
package com.bribemex.kisslive.ui.fragment

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.bribemex.kisslive.R
import com.bribemex.kisslive.eventbus.EventSendSmsCallback
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.ui.activity.PhoneBindActivity
import com.bribemex.kisslive.ui.fragment.base.BaseFragment
import com.bribemex.kisslive.ui.widget.TouchDownTextView
import com.bribemex.kisslive.ui.widget.dialog.CaptchaDialog
import com.bribemex.kisslive.util.StringUtil
import com.bribemex.kisslive.util.ViewUtil
import com.bribemex.kisslive.util.timer.CountDownTimer
import com.bribemex.kisslive.util.with
import com.tuo.customview.VerificationCodeView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

@Layout(R.layout.fragment_code_input)
class CodeInputBindFragment : BaseFragment() {
    /**
     * Set by the host activity; while it is null, send and submit taps do nothing.
     */
    var callBack: PhoneBindActivity.CodeCallback? = null
    var countDownTimer: CountDownTimer? = null
    /**
     * Countdown length in seconds, turned into 60000 ms with 1000 ms ticks.
     */
    private val countDownTime = 60
    private var country: String? = null
    private var code: String? = null
    private var phone: String? = null
    private var smsCategory: String? = null

    @SuppressLint("AutoDispose")
    override fun initView(view: View?) {
        // The check avoids registering twice if initView runs again, which EventBus would reject.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        country = arguments?.getString("country")
        code = arguments?.getString("areaCode")
        phone = arguments?.getString("phone")
        smsCategory = arguments?.getString("smsCategory")
        requireView().findViewById<TextView>(R.id.phoneTv)?.text = "$country $code  $phone"
        requireView().findViewById<ImageView>(R.id.flagIv).run {
            with(this, StringUtil.getCountryFlag(country))
        }
        requireView().findViewById<VerificationCodeView>(R.id.codeView)?.setInputCompleteListener(object : VerificationCodeView.InputCompleteListener {
            override fun inputComplete() {
                // Submit turns on only when exactly four characters are entered, and deleteContent
                // turns it back off.
                if (requireView().findViewById<VerificationCodeView>(R.id.codeView)?.inputContent?.length?.equals(4) == true) {
                    requireView().findViewById<TouchDownTextView>(R.id.submitTv)?.isEnabled = true
                }
            }

            override fun deleteContent() {
                requireView().findViewById<TouchDownTextView>(R.id.submitTv)?.isEnabled = false
            }

        })
        requireView().findViewById<TouchDownTextView>(R.id.sendTv)?.setOnClickListener {
            callBack?.sendSms()
        }
        requireView().findViewById<TouchDownTextView>(R.id.submitTv)?.setOnClickListener {
            // Ignores clicks while the button is disabled.
            if (requireView().findViewById<TouchDownTextView>(R.id.submitTv) == null || !requireView().findViewById<TouchDownTextView>(R.id.submitTv).isEnabled) {
                return@setOnClickListener
            }
            ViewUtil.closeInputWindow(activity)
            callBack?.next(requireView().findViewById<VerificationCodeView>(R.id.codeView).inputContent)
        }
        requireView().findViewById<ConstraintLayout>(R.id.body)?.setOnClickListener {
            ViewUtil.closeInputWindow(activity)
        }
    }

    override fun initData() {
    }

    /**
     * Cancelling the timer and unregistering here stops ticks and events from reaching the view
     * after the fragment detaches.
     */
    override fun onDetach() {
        super.onDetach()
        countDownTimer?.cancel()
        countDownTimer = null
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }


    /**
     * 获取短信的结果
     */
    @Subscribe
    fun onEvent(event: EventSendSmsCallback) {
        // Result types other than success and captcha are ignored.
        when (event.type) {
            EventSendSmsCallback.SmsCallbackType.SUCCESS -> {
                requireView().findViewById<TextView>(R.id.titleTv)?.text = resources.getString(R.string.we_had_sent_a_verification_code_to_your_phone)
                requireView().findViewById<TouchDownTextView>(R.id.sendTv)?.visibility = View.GONE
                // The send button is hidden but restyled as a send-again button now, so it appears
                // that way when the countdown ends.
                requireView().findViewById<TouchDownTextView>(R.id.sendTv)?.background = resources.getDrawable(R.drawable.shape_common_button_24dp_white)
                requireView().findViewById<TouchDownTextView>(R.id.sendTv)?.text = resources.getString(R.string.send_again)
                requireView().findViewById<TextView>(R.id.countDownTv)?.visibility = View.VISIBLE
                // Cancels any running countdown so repeated successes never run two timers.
                countDownTimer?.cancel()
                countDownTimer = object : CountDownTimer(countDownTime * 1000L, 1000L) {
                    override fun onTick(millisUntilFinished: Long) {
                        super.onTick(millisUntilFinished)
                        // Whole seconds by integer division; for example, 59500 ms shows as 59s.
                        requireView().findViewById<TextView>(R.id.countDownTv)?.text = "${millisUntilFinished / 1000}s"
                    }

                    override fun onFinish() {
                        super.onFinish()
                        // When the countdown ends, it is hidden and the send-again button comes
                        // back.
                        requireView().findViewById<TextView>(R.id.countDownTv)?.visibility = View.GONE
                        requireView().findViewById<TouchDownTextView>(R.id.sendTv)?.visibility = View.VISIBLE
                    }
                }
                countDownTimer?.start()
            }
            EventSendSmsCallback.SmsCallbackType.CAPTCHA -> {
                val captchaDialog = CaptchaDialog()
                val bundle = Bundle()
                // The dialog receives the event's data plus the phone, area code and SMS category
                // the fragment was opened with.
                bundle.putSerializable(
                    "data", event.data
                )
                bundle.putString("type", "1")
                bundle.putString("phone", phone)
                bundle.putString("areaCode", code)
                bundle.putString("smsCategory", smsCategory)
                captchaDialog.arguments = bundle
                // Shown through the child fragment manager, so it belongs to this fragment.
                captchaDialog.show(childFragmentManager, "captcha", activity)
            }
            else -> {}
        }
    }
}
