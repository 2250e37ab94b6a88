/*
 * Runs the verification-code entry screen for one flow, either phone (SMS or WhatsApp) or email,
 * chosen by whether the email argument is non-blank. initView reads the host's arguments into
 * fields and registers with EventBus, then initData wires the input and send buttons. User actions
 * go out through callBack, and send results come back as EventBus events: a SUCCESS event starts a
 * cooldown timer on the send button, and a CAPTCHA event opens a captcha dialog.
 * verificationCodeType records which phone channel was last used, so later events update the right
 * button. onDestroyView, onDestroy and onDetach undo the layout listener, the EventBus
 * registration and the timer.
 */
package com.bribemex.kisslive.ui.fragment

import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.Rect
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.ViewTreeObserver
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope
import cn.dranovel.simple_network_engine.other.DebugLog
import com.bribemex.kisslive.R
import com.bribemex.kisslive.engine.provider.UserAccountProvider
import com.bribemex.kisslive.eventbus.EventSendSmsCallback
import com.bribemex.kisslive.eventbus.EventShowSMSTimesLimit
import com.bribemex.kisslive.eventbus.EventShowSmsTipDialog
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.navigate.Navigator
import com.bribemex.kisslive.net.apis.AppApi
import com.bribemex.kisslive.net.bean.req.BaseReqEntity
import com.bribemex.kisslive.net.bean.resp.RespSettingAbout
import com.bribemex.kisslive.net.okhttp.GsonManager
import com.bribemex.kisslive.net.okhttp.def.DefaultSubscriber
import com.bribemex.kisslive.ui.activity.EmailLoginActivity
import com.bribemex.kisslive.ui.activity.ForgetPasswordActivity
import com.bribemex.kisslive.ui.activity.PhoneLoginActivity
import com.bribemex.kisslive.ui.activity.PhoneRegisterActivityNew
import com.bribemex.kisslive.ui.activity.base.BaseActivity
import com.bribemex.kisslive.ui.fragment.base.BaseFragment
import com.bribemex.kisslive.ui.view.RoundAngleImageView
import com.bribemex.kisslive.ui.widget.TouchDownTextView
import com.bribemex.kisslive.ui.widget.dialog.CaptchaDialog
import com.bribemex.kisslive.ui.widget.dialog.CommonDialog
import com.bribemex.kisslive.ui.widget.dialog.DialogProvider
import com.bribemex.kisslive.ui.widget.dialog.ReCaptchaDialog
import com.bribemex.kisslive.util.AppUtil
import com.bribemex.kisslive.util.Constants
import com.bribemex.kisslive.util.StringUtil
import com.bribemex.kisslive.util.ViewUtil
import com.bribemex.kisslive.util.behavior
import com.bribemex.kisslive.util.getDpInt
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.mmkv.MMKVUtil
import com.bribemex.kisslive.util.timer.CountDownTimer
import com.bribemex.kisslive.util.toast
import com.bribemex.kisslive.util.visible
import com.bribemex.kisslive.util.with
import com.google.gson.reflect.TypeToken
import com.tuo.customview.VerificationCodeView
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

@Layout(R.layout.fragment_code_input_new)
class CodeInputFragmentNew : BaseFragment() {
    /**
     * Holds the one running cooldown; it is cancelled before a new one starts and set to null on
     * detach.
     */
    var countDownTimer: CountDownTimer? = null
    private var country="" //国家或地区
    private var code="" //区号
    private var phone="" //手机号
    /**
     * Compared as the strings "11" and "12" throughout, and also passed unchanged to both captcha
     * dialogs.
     */
    private var smsCategory="" //类型 11注册 12重置
    /**
     * Supplied by the host; next receives the typed code, sendSms receives a channel digit, and
     * sendEmailSms receives the address.
     */
    var callBack:PhoneLoginActivity.CodeCallback? = null

    /**
     * Kept in a field so onDestroyView can remove the same instance it registered.
     */
    var moveBtnListener: ViewTreeObserver.OnGlobalLayoutListener? = null

    private var email="" //邮箱
    private val countDownTimeInterval:Long=1000  //倒计时间隔
    /**
     * Milliseconds. initData or a SUCCESS event may overwrite it before the timer is built from
     * it; the default is 60 × 1000 = 60000 ms.
     */
    private var countDownTime:Long=60*countDownTimeInterval //默认的倒计时

    /**
     * In initView it is read as an Int argument and compared with Constants.EmailSMSType values to
     * pick the Bind or Login email case.
     */
    private var operateType=Constants.EmailSMSType.Login.value  //操作类型

    /**
     * Evaluated once when the fragment is constructed and passed as the last argument of every
     * behavior call.
     */
    val deviceId = BaseReqEntity.DeviceInfo().deviceId ?: ""


    /**
     * Reads the fields that initView fills from arguments, so it must run after initView; until
     * then every field is blank and the phone branch is taken.
     */
    override fun initData(){
        if(isEmail()){
            requireView().findViewById<RoundAngleImageView>(R.id.flagIv)?.gone()
            requireView().findViewById<AppCompatTextView>(R.id.titlePhone)?.text=email

            //设置倒计时

            val mine = MMKVUtil.instance.decodePrimitive("sendEmailCountDown", Int::class.java) as? Int ?: 0
            // A stored value in seconds overrides the 60 s default, so a stored 45 gives 45 × 1000
            // = 45000 ms for the next email cooldown.
            if(mine>0){
                countDownTime=mine*countDownTimeInterval
            }
        }else{
            requireView().findViewById<RoundAngleImageView>(R.id.flagIv)?.visible()
            // Masks the middle of the number: "13812345678" shows as "138***678". A number shorter
            // than 3 characters, or a blank one, shows only country and area code.
            requireView().findViewById<AppCompatTextView>(R.id.titlePhone)?.text="${country} ${code}  ${if(phone.isBlank() || phone.length<3){ "" }else{ "${phone.substring(0,3)}***${phone.substring(phone.length-3,phone.length)}" }}"
            requireView().findViewById<RoundAngleImageView>(R.id.flagIv).with(StringUtil.getCountryFlag(country))
        }

        // Tapping the empty background closes the soft keyboard.
        requireView().findViewById<ConstraintLayout>(R.id.rootLayout)?.setOnClickListener {
            ViewUtil.closeInputWindow(activity)
        }

        // Enabled only by checkSendSMS once the input is complete, so next receives the whole
        // code.
        requireView().findViewById<TouchDownTextView>(R.id.checkSMSImage)?.setOnClickListener {
            ViewUtil.closeInputWindow(activity)
            callBack?.next(requireView().findViewById<VerificationCodeView>(R.id.inputSMSView)!!.inputContent)
        }

        // Reports which flow the user is in when they first touch the code field; the checks are
        // independent ifs, so more than one can match.
        requireView().findViewById<VerificationCodeView>(R.id.inputSMSView)?.editText?.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                val checkActivityDestroy = AppUtil.checkActivityDestroy(activity)
                if(!checkActivityDestroy){
                    if(activity is EmailLoginActivity && isEmail() && Constants.EmailSMSType.Bind.value==operateType){
                        behavior("设置页面", true, "账户安全","绑定邮箱", "验证码输入栏", deviceId)
                    }
                    if(activity is PhoneRegisterActivityNew && phone.isNotBlank() && "11"==smsCategory){
                        behavior("登录", true, "手机号注册页面","验证码输入栏", "", deviceId)
                    }
                    if(activity is ForgetPasswordActivity && phone.isNotBlank() && "12"==smsCategory){
                        behavior("登录", true, "手机号忘记密码页面","验证码输入栏", "", deviceId)
                    }
                    if(activity is ForgetPasswordActivity && email.isNotBlank() && "12"==smsCategory){
                        behavior("登录", true, "邮箱忘记密码页面","验证码输入栏", "", deviceId)
                    }
                    if(activity is EmailLoginActivity && isEmail() && Constants.EmailSMSType.Login.value==operateType){
                        behavior("登录", true, "邮箱验证码登录页面","验证码输入栏", "", deviceId)
                    }
                }
            }
            // Returning false leaves the touch unconsumed, so the EditText still takes focus and
            // opens the keyboard.
            false
        }

        // Both completing and deleting input re-run checkSendSMS, so the submit button follows the
        // current length in both directions.
        requireView().findViewById<VerificationCodeView>(R.id.inputSMSView)?.setInputCompleteListener(object :
            VerificationCodeView.InputCompleteListener {
            override fun inputComplete() {
                checkSendSMS()
            }

            override fun deleteContent() {
                checkSendSMS()
            }
        })

        // The WhatsApp and text buttons both need country, area code and phone; with any of them
        // blank, a tap does nothing.
        requireView().findViewById<TextView>(R.id.send_whats_app_code)?.setOnClickListener {
            if(country.isBlank() || code.isBlank() || phone.isBlank()){
                return@setOnClickListener
            }

            // Set before the request so the SUCCESS and CAPTCHA handlers know which button to
            // count down and which channel to send to the captcha. "3" asks the host for WhatsApp
            // delivery.
            verificationCodeType = whatsAppType
            callBack?.sendSms("3")
        }

        requireView().findViewById<TextView>(R.id.send_text_msg_code)?.setOnClickListener {
            if(country.isBlank() || code.isBlank() || phone.isBlank()){
                return@setOnClickListener
            }

            // "1" asks the host for text-message delivery, matching the channel digits used for
            // validateImgType below.
            verificationCodeType = textMsgType
            callBack?.sendSms("1")
        }

        // In email mode this is the only send control; it reports the step through bbehaviorEmail
        // and then asks the host to send the email code.
        requireView().findViewById<AppCompatTextView>(R.id.sendSMSBtn)?.setOnClickListener {
            if(email.isBlank()){
                return@setOnClickListener
            }

            bbehaviorEmail()

            callBack?.sendEmailSms(email)
        }
        if(isEmail()) {
            //邮箱验证码自动发送验证码
            lifecycleScope.launchWhenCreated {
                // Waits half a second after creation and then clicks the send button itself, which
                // runs the same path as a manual tap, including the behavior report.
                delay(500)
                withContext(Dispatchers.Main) {
                    view?.findViewById<AppCompatTextView>(R.id.sendSMSBtn)?.performClick()
                }
            }
        }
    }

    /**
     * Reports the "发送验证码" step for the current flow. The Bind case passes false as the second
     * behavior argument, while every other case passes true.
     */
    private fun bbehaviorEmail(){
        val checkActivityDestroy = AppUtil.checkActivityDestroy(activity)
        if(!checkActivityDestroy){
            if(activity is EmailLoginActivity && isEmail() && Constants.EmailSMSType.Bind.value==operateType){
                behavior("设置页面", false, "账户安全","绑定邮箱", "发送验证码", deviceId)
            }
            if(activity is PhoneRegisterActivityNew && phone.isNotBlank() && "11"==smsCategory){
                behavior("登录", true, "手机号注册页面","发送验证码", "", deviceId)
            }
            if(activity is ForgetPasswordActivity && phone.isNotBlank() && "12"==smsCategory){
                behavior("登录", true, "手机号忘记密码页面","发送验证码", "", deviceId)
            }
            if(activity is ForgetPasswordActivity && email.isNotBlank() && "12"==smsCategory){
                behavior("登录", true, "邮箱忘记密码页面","发送验证码", "", deviceId)
            }
            if(activity is EmailLoginActivity && isEmail() && Constants.EmailSMSType.Login.value==operateType){
                behavior("登录", true, "邮箱验证码登录页面","发送验证码", "", deviceId)
            }
        }
    }

    @SuppressLint("AutoDispose")
    override fun initView(view: View?) {
        // The isRegistered guard keeps a repeated initView from registering twice, since EventBus
        // rejects duplicate registration of a subscriber.
        if(!EventBus.getDefault().isRegistered(this))EventBus.getDefault().register(this)

        country=arguments?.getString("country") ?: ""
        code=arguments?.getString("areaCode")  ?: ""
        phone = arguments?.getString("phone")  ?: ""
        smsCategory = arguments?.getString("smsCategory")  ?: ""
        email=arguments?.getString("email")  ?: ""

        // Bundle.getInt returns 0 for a missing key, so the Login default applies only when there
        // are no arguments at all.
        operateType=arguments?.getInt("operateType")  ?: Constants.EmailSMSType.Login.value

        // Needs the view to exist, because the listener is attached through requireView.
        setMoveBtnListener()

        // Email mode hides the phone channel buttons and shows the single email send button; phone
        // mode does the reverse.
        if(isEmail()){
            requireView().findViewById<LinearLayout>(R.id.verification_code_layout)?.gone()
            requireView().findViewById<AppCompatTextView>(R.id.sendSMSBtn)?.visible()
        }else{
            requireView().findViewById<LinearLayout>(R.id.verification_code_layout).visible()
            requireView().findViewById<AppCompatTextView>(R.id.sendSMSBtn)?.gone()
        }


        // Reports that the input page was opened, with one possible report per flow that matches.
        val checkActivityDestroy = AppUtil.checkActivityDestroy(activity)
        if(!checkActivityDestroy){
            if(activity is EmailLoginActivity && isEmail() && Constants.EmailSMSType.Bind.value==operateType){
                behavior("设置页面", false, "账户安全","绑定邮箱", "验证码输入页面", deviceId)
            }
            if(activity is PhoneRegisterActivityNew && phone.isNotBlank() && "11"==smsCategory){
                behavior("登录", true, "手机号注册页面","验证码输入页面", "", deviceId)
            }
            if(activity is ForgetPasswordActivity && phone.isNotBlank() && "12"==smsCategory){
                behavior("登录", true, "手机号忘记密码页面","验证码输入页面", "", deviceId)
            }
            if(activity is ForgetPasswordActivity && email.isNotBlank() && "12"==smsCategory){
                behavior("登录", true, "邮箱忘记密码页面","验证码输入页面", "", deviceId)
            }
            if(activity is EmailLoginActivity && isEmail() && Constants.EmailSMSType.Login.value==operateType){
                behavior("登录", true, "邮箱验证码登录页面","验证码输入页面", "", deviceId)
            }
        }
    }

    /**
     * Scrolls the root layout up just far enough that the code layout plus a 70dp margin stays
     * above the keyboard, and scrolls it back when there is no overlap.
     */
    private fun setMoveBtnListener(){
        moveBtnListener= ViewTreeObserver.OnGlobalLayoutListener {
            // 判断窗口可见区域大小  获取显示高度
            val r = Rect()
            // After this call, r.bottom is the lowest visible pixel of the window; the decor
            // height minus that value is taken as the keyboard height.
            activity?.window?.decorView?.getWindowVisibleDisplayFrame(r)

            //获取屏幕的高度
            val screenHeight = activity?.window?.decorView?.height ?: 0

            //计算被遮挡的高度 即键盘的高度
            val softHeight = screenHeight - r.bottom

            // btn距底Margin
            val btnMargin = 70.getDpInt()

            //获取验证码布局
            val location: View? = requireView().findViewById(R.id.verification_code_layout)

            //计算布局底部距离屏幕底部的距离(px)
            val buttonOffsetBottom: Int = screenHeight - (location?.bottom ?: 0) - btnMargin

            //判断需要滚动的高度 再加10dp
            val offsetHeight: Int = softHeight - buttonOffsetBottom

            //满足条件则开始滚动
            if (offsetHeight > 0) {
                // Worked example: screen 2400 px, visible bottom 1500 px, so keyboard 900 px. With
                // a layout bottom of 1600 px and a 210 px margin, the free space is 590 px, so the
                // overlap is 310 px. The root scrolls by 310 plus 10dp.
                requireView().findViewById<ConstraintLayout>(R.id.rootLayout)?.scrollTo(0, offsetHeight + 10.getDpInt())
            } else {
                // With no overlap, such as when the keyboard is closed, the scroll resets to the
                // top.
                requireView().findViewById<ConstraintLayout>(R.id.rootLayout)?.scrollTo(0, 0)
            }
        }

        // Runs on every layout pass of the tree, so the scroll follows the keyboard opening and
        // closing.
        requireView().findViewById<ConstraintLayout>(R.id.rootLayout)?.viewTreeObserver?.addOnGlobalLayoutListener(moveBtnListener)
    }

    private fun checkSendSMS(){
        // Disabled first, so every early return below leaves the submit button off.
        requireView().findViewById<TouchDownTextView>(R.id.checkSMSImage)?.isEnabled=false

        // 输入不足4位时不可提交
        val code: String = requireView().findViewById<VerificationCodeView>(R.id.inputSMSView)?.inputContent ?: ""
        if (code.length < 4) {
            return
        }

        // The local code is the typed input, while this.code is the area code; in phone mode a
        // blank country or area code keeps submit disabled even with 4 or more digits typed.
        if(!isEmail() && (country.isBlank() || this.code.isBlank() ) ){
            return
        }

        requireView().findViewById<TouchDownTextView>(R.id.checkSMSImage)?.isEnabled=true
    }

    override fun onDestroy() {
        super.onDestroy()
        // Paired with the guarded register in initView.
        if(EventBus.getDefault().isRegistered(this))EventBus.getDefault().unregister(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The layout listener is removed and dropped with the view, so the view tree no longer
        // calls back into this fragment. The listener sits on the window's tree observer, which
        // the decor view shares.
        activity?.window?.decorView?.viewTreeObserver?.removeOnGlobalLayoutListener(moveBtnListener)
        moveBtnListener=null
    }

    override fun onDetach() {
        super.onDetach()
        // Stops the ticks, whose callbacks update this fragment's views.
        countDownTimer?.cancel()
        countDownTimer = null
    }

    /**
     * 操作完成后回调
     */
    @Subscribe
    fun onEvent(event: EventSendSmsCallback){
        // Only SUCCESS and CAPTCHA are handled; any other type is ignored.
        when(event.type){
            EventSendSmsCallback.SmsCallbackType.SUCCESS->{
                //发送成功后
                var countTime60 = 60 * 1000L
                // A positive countTime from the event is in seconds and wins outright, so 90 gives
                // a 90000 ms cooldown.
                val countTime = event.countTime
                if(countTime!=null && countTime>0){
                    countDownTime=countTime*countDownTimeInterval
                }else{
                    // The stored value is JSON mapping keys to seconds; a missing or empty value
                    // leaves the cooldown at 60000 ms.
                    val sendEmailCountDownList = MMKVUtil.instance.decodePrimitive("sendEmailCountDownList", String::class.java) as? String ?: ""
                    val objHashMap = GsonManager.parseJson2Map2<String, Long>(sendEmailCountDownList, object : TypeToken<HashMap<String, Long>>() {}.type) as HashMap<String, Long>?

                    if(objHashMap==null || objHashMap.isEmpty()){
                        if (objHashMap?.containsKey("99") == true){
                            countTime60 = (objHashMap["99"] ?: 60L) *countDownTimeInterval
                        }
                    }else{
                        // Registration looks up key "1" first and falls back to "99". For example,
                        // {"1":30,"99":300} gives 30000 ms.
                        if ("11" == smsCategory) {
                            if (objHashMap.containsKey("1")) {
                                countTime60 = ((objHashMap["1"] as? Long) ?: 60L)*countDownTimeInterval
                            } else if (objHashMap.containsKey("99")) {
                                countTime60 = (objHashMap["99"] ?: 60L)*countDownTimeInterval
                            }
                        } else {
                            // The lookup runs only when the map holds event.sendNum as a key.
                            // Counts above 5 are then read from "99", so with {"3":120,"99":300},
                            // sendNum "3" gives 120000 ms, and sendNum "7" (with a "7" key
                            // present) gives 300000 ms.
                            if (objHashMap.containsKey(event.sendNum)) {
                                var sendNum = event.sendNum.toLongOrNull() ?: 0L
                                // A non-numeric sendNum becomes 0 and is looked up as "0", falling
                                // back to "99".
                                sendNum = if (sendNum > 5L) 99L else sendNum
                                if (objHashMap.containsKey(sendNum.toString())) {
                                    countTime60 = ((objHashMap[sendNum.toString()] as? Long) ?: 60L)*countDownTimeInterval
                                } else if (objHashMap.containsKey("99")) {
                                    countTime60 = (objHashMap["99"] ?: 60L)*countDownTimeInterval
                                }
                            } else if (objHashMap.containsKey("99")) {
                                countTime60 = (objHashMap["99"] ?: 60L)*countDownTimeInterval
                            }
                        }
                    }
                    // Whichever branch ran, the chosen value in milliseconds is stored for the
                    // timer below.
                    countDownTime=countTime60
                }

                val checkActivityDestroy = AppUtil.checkActivityDestroy(activity)
                if(!checkActivityDestroy){
                    if(activity is PhoneRegisterActivityNew && phone.isNotBlank() && "11"==smsCategory){
                        behavior("登录", true, "手机号注册页面","发送验证码", "发送成功", deviceId)
                    }
                    if(activity is ForgetPasswordActivity && phone.isNotBlank() && "12"==smsCategory){
                        behavior("登录", true, "手机号忘记密码页面","发送验证码", "发送成功", deviceId)
                    }
                    if(activity is ForgetPasswordActivity && email.isNotBlank() && "12"==smsCategory){
                        behavior("登录", true, "邮箱忘记密码页面","发送验证码", "发送成功", deviceId)
                    }
                    if(activity is EmailLoginActivity && isEmail() && Constants.EmailSMSType.Login.value==operateType){
                        behavior("登录", true, "邮箱验证码登录页面","发送验证码", "发送成功", deviceId)
                    }
                }

                // Email mode disables the send button and gives it the countdown look; onFinish
                // restores it.
                if(isEmail()){
                    requireView().findViewById<AppCompatTextView>(R.id.sendSMSBtn)?.isEnabled=false
                    requireView().findViewById<AppCompatTextView>(R.id.sendSMSBtn)?.isClickable=false
                    requireView().findViewById<AppCompatTextView>(R.id.sendSMSBtn)?.visible()
                    requireView().findViewById<AppCompatTextView>(R.id.sendSMSBtn)?.setBackgroundResource(R.mipmap.bg_send_sms_count_down)
                    requireView().findViewById<AppCompatTextView>(R.id.sendSMSBtn)?.setTextColor(Color.parseColor("#000000"))

                    // Fills the guide text by replacing the literal "${name}" placeholder in the
                    // string resource with the address or number.
                    requireView().findViewById<AppCompatTextView>(R.id.titleSubGuide)?.run {
                        // content   ${name} 贵者的邮箱地址
                        var content = ""
                        if(email.isNotBlank()){
                            content = resources.getString(R.string.tip_send_email_sms).replace("\${name}", email)
                        }else if(phone.isNotBlank()){
                            content = resources.getString(R.string.tip_send_phone_sms).replace("\${name}", phone)
                        }
                        this.text = content
                    }

                    //判断是否需要显示
                    if(requireView().findViewById<AppCompatTextView>(R.id.titleSubGuide)?.text.isNullOrBlank()){
                        requireView().findViewById<AppCompatTextView>(R.id.titleSubGuide)?.gone()
                    }else{
                        requireView().findViewById<AppCompatTextView>(R.id.titleSubGuide)?.visible()
                        requireView().findViewById<AppCompatTextView>(R.id.titleSubGuide)?.text?.toString()?.toast()
                    }
                } else {
                    // Phone mode disables both channel buttons whichever one was used, so neither
                    // can send during the cooldown; only the guide text differs by channel.
                    if (verificationCodeType == whatsAppType) {
                        requireView().findViewById<TextView>(R.id.send_whats_app_code)?.isEnabled = false
                        requireView().findViewById<TextView>(R.id.send_whats_app_code)?.isClickable = false
                        requireView().findViewById<TextView>(R.id.send_text_msg_code)?.isEnabled = false
                        requireView().findViewById<TextView>(R.id.send_text_msg_code)?.isClickable = false

                        requireView().findViewById<AppCompatTextView>(R.id.titleSubGuide)?.run {
                            val content = resources.getString(R.string.tip_send_whatsApp_sms).replace("\${name}", phone)
                            this.text = content
                        }
                    } else {
                        requireView().findViewById<TextView>(R.id.send_text_msg_code)?.isEnabled = false
                        requireView().findViewById<TextView>(R.id.send_text_msg_code)?.isClickable = false
                        requireView().findViewById<TextView>(R.id.send_whats_app_code)?.isEnabled = false
                        requireView().findViewById<TextView>(R.id.send_whats_app_code)?.isClickable = false

                        requireView().findViewById<AppCompatTextView>(R.id.titleSubGuide)?.run {
                            val content = resources.getString(R.string.tip_send_phone_sms).replace("\${name}", phone)
                            this.text = content
                        }
                    }
                }
                // Cancels any earlier cooldown, so a second success restarts the count instead of
                // running two timers on the same buttons.
                if(countDownTimer!=null){
                    countDownTimer?.cancel()
                }

                DebugLog.e("发送验证码","倒计时时间${countDownTime}")
                //发送验证码成功后
                object : CountDownTimer(countDownTime, countDownTimeInterval) {
                    // Re-enables the send controls and replaces the countdown text with the resend
                    // label for the channel that was used.
                    override fun onFinish() {
                        super.onFinish()

                        if(isEmail()){
                            requireView().findViewById<AppCompatTextView>(R.id.sendSMSBtn)?.isEnabled=true
                            requireView().findViewById<AppCompatTextView>(R.id.sendSMSBtn)?.isClickable=true
                            requireView().findViewById<AppCompatTextView>(R.id.sendSMSBtn)?.text=resources.getString(R.string.title_resend)
                            requireView().findViewById<AppCompatTextView>(R.id.sendSMSBtn)?.setBackgroundResource(R.mipmap.bg_send_sms_normal)
                            requireView().findViewById<AppCompatTextView>(R.id.sendSMSBtn)?.setTextColor(Color.parseColor("#2472EC"))
                        }else{
                            requireView().findViewById<TextView>(R.id.send_whats_app_code)?.isEnabled=true
                            requireView().findViewById<TextView>(R.id.send_whats_app_code)?.isClickable=true
                            requireView().findViewById<TextView>(R.id.send_text_msg_code)?.isEnabled=true
                            requireView().findViewById<TextView>(R.id.send_text_msg_code)?.isClickable=true

                            if (verificationCodeType == whatsAppType) {
                                requireView().findViewById<TextView>(R.id.send_whats_app_code)?.text = resources.getString(R.string.code_whatsapp_send)
                            } else {
                                requireView().findViewById<TextView>(R.id.send_text_msg_code)?.text = resources.getString(R.string.code_sms_send)
                            }
                        }

                    }

                    // Shows whole seconds left, so 59400 ms remaining displays as "59s"; in phone
                    // mode only the button of the last-used channel counts.
                    override fun onTick(millisUntilFinished: Long) {
                        super.onTick(millisUntilFinished)
                        if(isEmail()){
                            requireView().findViewById<AppCompatTextView>(R.id.sendSMSBtn)?.text="${(millisUntilFinished/countDownTimeInterval)}s"
                        }else{
                            if (verificationCodeType == whatsAppType) {
                                requireView().findViewById<TextView>(R.id.send_whats_app_code)?.text = "${(millisUntilFinished/countDownTimeInterval)}s"
                            } else {
                                requireView().findViewById<TextView>(R.id.send_text_msg_code)?.text = "${(millisUntilFinished/countDownTimeInterval)}s"
                            }
                        }
                    }
                }.also { countDownTimer = it }.start()
            }
            // Reports the captcha step, then opens one of two dialogs, each carrying enough of
            // this fragment's state to resend the request itself.
            EventSendSmsCallback.SmsCallbackType.CAPTCHA->{
                val checkActivityDestroy = AppUtil.checkActivityDestroy(activity)
                if(!checkActivityDestroy){
                    if(activity is PhoneRegisterActivityNew && phone.isNotBlank() && "11"==smsCategory){
                        behavior("登录", true, "手机号注册页面","发送验证码", "人机验证", deviceId)
                    }
                    if(activity is ForgetPasswordActivity && phone.isNotBlank() && "12"==smsCategory){
                        behavior("登录", true, "手机号忘记密码页面","发送验证码", "人机验证", deviceId)
                    }
                    if(activity is ForgetPasswordActivity && email.isNotBlank() && "12"==smsCategory){
                        behavior("登录", true, "邮箱忘记密码页面","发送验证码", "人机验证", deviceId)
                    }
                    if(activity is EmailLoginActivity && isEmail() && Constants.EmailSMSType.Login.value==operateType){
                        behavior("登录", true, "邮箱验证码登录页面","发送验证码", "人机验证", deviceId)
                    }
                }

                //是否使用google人机验证
                val googleReCaptchaUrl = MMKVUtil.instance.decodePrimitive("newGoogleReCaptchaUrl", String::class.java) as? String ?: ""
                //1手机验证码2邮箱验证码3whatsApp
                val validateImgType = when {
                    // Email wins over the phone channels, so the type is "2" whenever an email is
                    // present, whatever verificationCodeType holds.
                    isEmail() -> "2"
                    verificationCodeType == whatsAppType -> "3"
                    else -> "1"
                }

                // A non-blank stored reCAPTCHA URL selects ReCaptchaDialog; otherwise the
                // image-based CaptchaDialog gets the event's data.
                if (googleReCaptchaUrl.isNotBlank()) {
                    val reCaptchaDialog = ReCaptchaDialog()
                    reCaptchaDialog.arguments = Bundle().apply {
                        putString(ReCaptchaDialog.urlTag, googleReCaptchaUrl)
                        putString(ReCaptchaDialog.validateImgTag, validateImgType)
                        putString(ReCaptchaDialog.areaCodeTag, code)
                        putString(ReCaptchaDialog.phoneTag, phone)
                        putString(ReCaptchaDialog.smsCategoryTag, smsCategory)
                        putString(ReCaptchaDialog.emailTag, email)
                        putString(ReCaptchaDialog.emailAuthTypeTag, operateType.toString())

                        // parentTag is set only when one of these flows matches; if several match,
                        // the last matching put wins.
                        if(activity is PhoneRegisterActivityNew && phone.isNotBlank() && "11"==smsCategory){
                            putString(ReCaptchaDialog.parentTag, Constants.SetPwdType.PhoneRegister.value)
                        }
                        if(activity is ForgetPasswordActivity && phone.isNotBlank() && "12"==smsCategory){
                            putString(ReCaptchaDialog.parentTag, Constants.SetPwdType.PhoneForget.value)
                        }
                        if(activity is ForgetPasswordActivity && email.isNotBlank() && "12"==smsCategory){
                            putString(ReCaptchaDialog.parentTag, Constants.SetPwdType.EmailForget.value)
                        }
                        if(activity is EmailLoginActivity && isEmail() && Constants.EmailSMSType.Login.value==operateType){
                            putString(ReCaptchaDialog.parentTag, Constants.SetPwdType.EmailSMSLogin.value)
                        }
                    }
                    reCaptchaDialog.show(childFragmentManager, "captcha",activity)

                } else {
                    // CaptchaDialog takes plain string keys rather than the tag constants, along
                    // with the serialized captcha data from the event.
                    val captchaDialog = CaptchaDialog()
                    captchaDialog.arguments = Bundle().apply {
                        putSerializable("data", event.data)
                        putString("type", "1")
                        putString("phone", phone)
                        putString("areaCode", code)
                        putString("smsCategory", smsCategory)
                        putString("validateImgType", validateImgType)
                        putString("email", email)
                        putString("emailAuthType", operateType.toString())
                    }
                    captchaDialog.show(childFragmentManager, "captcha",activity)
                }

            }
            else -> {}
        }
    }

    /**
     * Empty until a phone channel button is tapped; compared only with the companion's textMsgType
     * and whatsAppType.
     */
    var verificationCodeType = ""

    /**
     * This single test decides email versus phone behavior everywhere in the fragment.
     */
    private fun isEmail():Boolean{
        return email.isNotBlank()
    }

    /**
     * 需要展示次数受限弹窗
     */
    @Subscribe
    fun onEvent(event: EventShowSMSTimesLimit){
        // A null title becomes "", which is then passed as the page argument of the dialog's
        // behavior reports.
        showTimesLimitDialog(event.behaviorTitle ?: "")
    }

    /**
     * 需要展示弹窗
     */
    @Subscribe
    fun onEvent(event: EventShowSmsTipDialog){
        //验证码问题
        DialogProvider.showCommonDialog(
            resources.getString(R.string.code_issue),
            resources.getString(R.string.code_cannot_receive),
            resources.getString(R.string.feedback),
            resources.getString(R.string.cancellation_no),
            object :
                CommonDialog.ConfirmCallback {
                override fun onConfirm() {
                    loadFeedback()
                }
            },
            null,
            null,
            false
        ).show(childFragmentManager, "verificationCodeWhatsApp")
    }



    /**
     * 展示次数受限弹窗
     */
    private fun showTimesLimitDialog(behaviorTitle:String){
        // The dialog is skipped entirely when the host activity is already finishing or destroyed.
        val checkActivityDestroy = AppUtil.checkActivityDestroy(activity)

        if(!checkActivityDestroy){
            val title=getString(R.string.ume_app_name)

            val content=getString(R.string.tip_login_have_question)

            // The confirm label becomes the feedback text only when there is no user and no stored
            // userId; onConfirm checks the same condition before opening feedback.
            val confirm = if(UserAccountProvider.instance().user == null){
                val userId = UserAccountProvider.instance().userId
                if(userId.isNullOrBlank()){
                    R.string.jump_feedback
                }else{
                    R.string.confirm
                }
            }else{
                R.string.confirm
            }

            val cancel= R.string.cancel

            DialogProvider.showCommonDialog(
                title,
                content,
                getString(confirm),
                getString(cancel),
                object : CommonDialog.ConfirmCallback {
                    override fun onConfirm() {
                        behavior("登录", true, behaviorTitle,"次数受限弹窗", "去反馈", deviceId)
                        // For a known user, or an unknown user with a stored userId, confirm only
                        // records the choice and closes.
                        if(UserAccountProvider.instance().user == null){
                            val userId = UserAccountProvider.instance().userId
                            if(userId.isNullOrBlank()){
                                loadFeedback()
                            }
                        }
                    }
                },
                object : CommonDialog.CancelCallback{
                    override fun onCancel() {
                        behavior("登录", true, behaviorTitle,"次数受限弹窗", "否", deviceId)
                    }
                }
            ).show(activity?.supportFragmentManager, "LoginFeedBackDialog", activity)
        }
    }

    /**
     * Shows the host's loading dialog, fetches the "feedback" page address, and opens it in the
     * HTML screen. The context must be a BaseActivity, because it is cast directly. The request is
     * bound to the activity lifecycle, so it is disposed when that lifecycle ends.
     */
    fun loadFeedback(){
        (context as BaseActivity).showLoadingDialog()
        AppApi.getSystemAgreement("feedback").`as`(AutoDispose.autoDisposable(
            AndroidLifecycleScopeProvider.from(activity?.lifecycle)))
            .subscribe(object : DefaultSubscriber<RespSettingAbout>(
                RespSettingAbout::class.java.name) {
                override fun onApiError(errCode: Int, msg: String?, data: Any?) {
                    if(!AppUtil.checkActivityDestroy(context)){
                        (context as BaseActivity).dismissLoadingDialog()
                    }

                    msg.toast()
                }

                override fun onNetError(msg: String?) {
                    if(!AppUtil.checkActivityDestroy(context)){
                        (context as BaseActivity).dismissLoadingDialog()
                    }

                    R.string.net_error.toast()
                }

                // Every outcome dismisses the loading dialog first, and only while the activity is
                // alive; success then navigates to the returned url, which may be null.
                override fun onSuccess(data: RespSettingAbout?) {
                    if(!AppUtil.checkActivityDestroy(context)){
                        (context as BaseActivity).dismissLoadingDialog()

                        Navigator.navToHtml(context, data?.url, "")
                    }
                }

            })
    }

    /**
     * The values verificationCodeType is compared with; only equality matters, not the text.
     */
    companion object{
        var textMsgType = "textMsg"
        var whatsAppType = "whatsApp"
    }

}
