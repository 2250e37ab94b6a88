/*
 * Shows the verification-code step of a phone login: it reads country, area code, phone and SMS
 * category from the arguments, displays them, and passes send, code-complete and submit actions to
 * the PhoneLoginActivity.CodeCallback held in callBack. The results of a send come back as
 * EventSendSmsCallback events over EventBus. A CAPTCHA result opens a CaptchaDialog carrying the
 * phone details, and a SUCCESS result hides the resend button and runs a countdown before showing
 * it again. The fragment registers with EventBus in initView, then unregisters and cancels the
 * timer in onDetach.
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
import com.bribemex.kisslive.ui.activity.PhoneLoginActivity
import com.bribemex.kisslive.ui.fragment.base.BaseFragment
import com.bribemex.kisslive.ui.widget.TouchDownTextView
import com.bribemex.kisslive.ui.widget.dialog.CaptchaDialog
import cn.dranovel.other.android_device_unique_identifier.SimpleUniqueIdentifierSingleton
import com.bribemex.kisslive.util.StringUtil
import com.bribemex.kisslive.util.ViewUtil
import com.bribemex.kisslive.util.behaviorNow
import com.bribemex.kisslive.util.timer.CountDownTimer
import com.bribemex.kisslive.util.with
import com.tuo.customview.VerificationCodeView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

@Layout(R.layout.fragment_code_input)
class CodeInputFragment : BaseFragment() {

    /**
     * Length of the resend countdown in seconds. The timer multiplies it by 1000L, so 60 becomes
     * 60,000 ms.
     */
    private val countDownTime = 60
    /**
     * Keeps the running countdown so that a later SUCCESS event can cancel it before starting a
     * new one, and so that onDetach can stop it.
     */
    var countDownTimer: CountDownTimer? = null

    /**
     * Set by the owner. Every use is null-safe, so while it is null no code is requested and no
     * code is submitted.
     */
    var callBack: PhoneLoginActivity.CodeCallback? = null
    private var country: String? = null
    private var code: String? = null
    private var phone: String? = null
    private var smsCategory: String? = null


    override fun initData() {

    }

    @SuppressLint("AutoDispose")
    override fun initView(view: View?) {
        // Without this check, a second call to initView would register the same subscriber again,
        // which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        // These values are shown on screen and are forwarded to the captcha dialog when a send
        // needs verification.
        country = arguments?.getString("country")
        code = arguments?.getString("areaCode")
        phone = arguments?.getString("phone")
        smsCategory = arguments?.getString("smsCategory")

        requireView().findViewById<TextView>(R.id.phoneTv)?.apply {
            text = "$country $code  $phone"
        }
        requireView().findViewById<ImageView>(R.id.flagIv).with(StringUtil.getCountryFlag(country))
        requireView().findViewById<VerificationCodeView>(R.id.codeView)?.apply {
            setInputCompleteListener(object : VerificationCodeView.InputCompleteListener {
                override fun inputComplete() {
                    // Re-reads the content from the view. Only exactly 4 characters enables submit
                    // and notifies enterCode; any other length leaves the button as it was.
                    val length: Int? = requireView().findViewById<VerificationCodeView>(R.id.codeView)?.inputContent?.length
                    if (length == 4){
                        requireView().findViewById<TouchDownTextView>(R.id.submitTv)?.isEnabled = true
                        callBack?.enterCode()
                    }
                }

                override fun deleteContent() {
                    // Any deletion disables submit, so after editing a finished code the user must
                    // complete all 4 characters again.
                    requireView().findViewById<TouchDownTextView>(R.id.submitTv)?.isEnabled = false
                }
            })
            // Touching the code field only logs a behavior event.
            setOnTouchUpListener {
                behaviorNow("登录", true, "验证码输入页面",
                    "点击输入框", SimpleUniqueIdentifierSingleton.getDeviceUniqueIdentifierString(this@CodeInputFragment.context))
            }
        }


        requireView().findViewById<TouchDownTextView>(R.id.sendTv)?.apply {
            setOnClickListener {
                // Each tap, including the automatic first one, asks the callback to send. The
                // outcome arrives later through onEvent, not here.
                callBack?.sendSms("1")
                behaviorNow("登录", true, "验证码输入页面",
                    "再次发送验证码", SimpleUniqueIdentifierSingleton.getDeviceUniqueIdentifierString(this@CodeInputFragment.context))
            }
        }
        requireView().findViewById<TouchDownTextView>(R.id.submitTv)?.apply {
            setOnClickListener {
                val btn = requireView().findViewById<TouchDownTextView>(R.id.submitTv)
                // Submit proceeds only while enabled, which means a 4-character code was completed
                // and nothing has been deleted since then.
                if (btn?.isEnabled == true) {
                    // Hides the keyboard before the entered code is handed to the callback.
                    ViewUtil.closeInputWindow(this@CodeInputFragment.activity)
                    callBack?.next(this@CodeInputFragment.requireView().findViewById<VerificationCodeView>(R.id.codeView).inputContent)
                    behaviorNow("登录", true, "验证码输入页面",
                        "验证码校验", SimpleUniqueIdentifierSingleton.getDeviceUniqueIdentifierString(this@CodeInputFragment.context),
                        requireView().findViewById<VerificationCodeView>(R.id.codeView).inputContent)
                }
            }
        }
        // Tapping the page background hides the keyboard.
        requireView().findViewById<ConstraintLayout>(R.id.body)?.apply {
            setOnClickListener {
                ViewUtil.closeInputWindow(this@CodeInputFragment.activity)
            }
        }

        // Request the first code automatically shortly after the page opens
        requireView().findViewById<TouchDownTextView>(R.id.sendTv)?.postDelayed({
            // Uses view? rather than requireView so that the delayed click is skipped, instead of
            // throwing, if the view is already gone after 500 ms.
            this@CodeInputFragment.view?.findViewById<TouchDownTextView>(R.id.sendTv)?.performClick()
        }, 500)

        // Logs that the page was opened.
        behaviorNow("登录", false, "验证码输入页面", SimpleUniqueIdentifierSingleton.getDeviceUniqueIdentifierString(context))
    }

    override fun onDetach() {
        super.onDetach()
        // Stops the countdown so that its ticks no longer try to update this fragment's views.
        countDownTimer?.cancel()
        countDownTimer = null
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    @Subscribe
    fun onEvent(event: EventSendSmsCallback) {
        when (event.type) {
            EventSendSmsCallback.SmsCallbackType.CAPTCHA -> {
                val captchaDialog = CaptchaDialog()
                val bl = Bundle()
                // Passes the event's data to the dialog together with the same phone, area code
                // and category that this page received.
                bl.putSerializable("data", event.data)
                bl.putString("type", "1")
                bl.putString("phone",phone)
                bl.putString("areaCode",code)
                bl.putString("smsCategory",smsCategory)
                captchaDialog.arguments = bl

                captchaDialog.show(childFragmentManager, "captcha", activity)
            }
            EventSendSmsCallback.SmsCallbackType.SUCCESS -> {
                requireView().findViewById<TextView>(R.id.titleTv)?.apply {
                    text = resources.getString(R.string.we_had_sent_a_verification_code_to_your_phone)
                }
                requireView().findViewById<TouchDownTextView>(R.id.sendTv)?.apply {
                    // The resend button is hidden and restyled as "send again", so it reappears in
                    // that form when the countdown finishes.
                    visibility = View.GONE
                    background = resources.getDrawable(R.drawable.shape_common_button_24dp_white)
                    text = resources.getString(R.string.send_again)
                }
                requireView().findViewById<TextView>(R.id.countDownTv)?.apply {
                    visibility = View.VISIBLE
                }


                // Cancels any earlier countdown so that two timers never write to the same label.
                countDownTimer?.cancel()
                countDownTimer = object : CountDownTimer(countDownTime * 1000L, 1000) {
                    override fun onTick(millisUntilFinished: Long) {
                        super.onTick(millisUntilFinished)
                        requireView().findViewById<TextView>(R.id.countDownTv)?.apply {
                            // Integer division truncates, so 59,500 ms remaining shows as "59s".
                            text = "${millisUntilFinished/1000}s"
                        }

                    }

                    // Swaps the label back to the resend button so the user can request another
                    // code.
                    override fun onFinish() {
                        super.onFinish()
                        requireView().findViewById<TextView>(R.id.countDownTv)?.apply {
                            visibility = View.GONE
                        }
                        requireView().findViewById<TouchDownTextView>(R.id.sendTv)?.apply {
                            visibility = View.VISIBLE
                        }
                    }
                }.apply {
                    start()
                }
            }

            else -> {}
        }
    }

}
