/*
 * Lets the user set or recover a password through either a phone route or an email route, and
 * picks the next screen from the binding state. The intent helper passes the phone, the email and
 * a forgot-password flag. initView reads them, treats a blank value as not bound, wires both rows
 * and sets the labels. EventBus events from the bind screens update the stored phone or email and
 * relabel the rows, so the next tap follows the verify path.
 */
package com.bribemex.kisslive.ui.activity

import android.content.Context
import android.content.Intent
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.bribemex.kisslive.R
import com.bribemex.kisslive.eventbus.EventBindEmailSuccess
import com.bribemex.kisslive.eventbus.EventBindPhoneSuccess
import com.bribemex.kisslive.eventbus.EventSetPwdSuccess
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.navigate.Navigator
import com.bribemex.kisslive.ui.activity.base.BaseActivity
import com.bribemex.kisslive.ui.view.SystemBarPlaceHolder
import com.bribemex.kisslive.ui.widget.TouchDownImageView
import com.bribemex.kisslive.util.Constants
import com.bribemex.kisslive.util.toastNow
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

@Layout(R.layout.activity_set_pwd_layout)
class SetPwdActivity: BaseActivity() {
    private var hasBindEmail = false
    private var hasBindPhone = false
    private var mPhone = ""
    private var mEmail = ""
    private var isForgetPwdIntent = false

    companion object {
        /**
         * Starts the activity directly instead of returning an Intent. forgetPwd defaults to
         * false.
         */
        fun intent(context: Context, phone: String, email: String, forgetPwd: Boolean = false) {
            Intent(context, SetPwdActivity::class.java).apply {
                putExtra(BIND_PHONE_STATE_KEY, phone)
                putExtra(BIND_EMAIL_STATE_KEY, email)
                putExtra(IS_FORGET_PWD_INTENT, forgetPwd)
            }.let {
                context.startActivity(it)
            }
        }

        const val BIND_EMAIL_STATE_KEY = "email"
        const val BIND_PHONE_STATE_KEY = "phone"
        const val IS_FORGET_PWD_INTENT = "is_forget_pwd_intent"
    }

    override fun initView() {
        setupSystemBar(R.color.transparent)
        findViewById<SystemBarPlaceHolder>(R.id.systemHolder)?.initHeight()
        // The check prevents a second registration, which EventBus rejects with an exception.
        // onDestroy removes the registration.
        if (!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this)
        }
        mPhone = intent.getStringExtra(BIND_PHONE_STATE_KEY) ?: ""
        mEmail = intent.getStringExtra(BIND_EMAIL_STATE_KEY) ?:""
        // A value made only of whitespace counts as not bound.
        hasBindPhone = mPhone.isNotBlank()
        hasBindEmail = mEmail.isNotBlank()
        isForgetPwdIntent = intent.getBooleanExtra(IS_FORGET_PWD_INTENT,false)

        findViewById<TouchDownImageView>(R.id.backIv)?.setOnClickListener {
            finishActivity()
        }
        // In forgot mode the phone is passed on even when it is blank. Otherwise a bound phone
        // goes to verification and an unbound one goes to binding.
        findViewById<LinearLayout>(R.id.phoneEnterIv)?.setOnClickListener {
            if (isForgetPwdIntent){
                Navigator.navToForgetPassword(this, Constants.ForgetPwdType.Phone.value,mPhone)
            }else{
                if (hasBindPhone){
                    Navigator.navToPhoneBind(this,"setPassword")
                }else{
                    Navigator.navToBindPhone(this)
                }
            }

        }
        findViewById<LinearLayout>(R.id.bind_email_layout)?.setOnClickListener {
            if (isForgetPwdIntent){
                Navigator.navToForgetPassword(this, Constants.ForgetPwdType.Email.value,mEmail)
            }else{
                if (hasBindEmail){
                    Navigator.navToEmailLogin(this,Constants.EmailSMSType.VerifyBind.value,mEmail)
                }else{
                    Navigator.navToBindEmail(this)
                }
            }
        }
        setText()
    }

    /**
     * Nothing is fetched here, because all state comes from the extras read in initView.
     */
    override fun initData() {

    }
    private fun setText() {
        findViewById<TextView>(R.id.titleTv)?.text = if(isForgetPwdIntent) this.getString(R.string.forgot_password) else this.getString(R.string.set_password)
        // Example: with phone "" outside forgot mode, the row shows bind_phone_reset_pwd. After
        // EventBindPhoneSuccess, or in forgot mode, it shows verify_phone_reset_pwd.
        findViewById<TextView>(R.id.bind_phone_set_pwd)?.text = resources.getString(if (!hasBindPhone&&!isForgetPwdIntent) R.string.bind_phone_reset_pwd else R.string.verify_phone_reset_pwd)
        findViewById<TextView>(R.id.bind_email_set_pwd)?.text = resources.getString(if (!hasBindEmail&&!isForgetPwdIntent) R.string.bind_email_reset_pwd else R.string.verify_email_reset_pwd)
    }

    override fun onDestroy() {
        super.onDestroy()
        if (EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this)
        }
    }
    /**
     * Stores the bound email, so the next tap on the email row goes to verification with that
     * address.
     */
    @Subscribe
    fun onEvent(event: EventBindEmailSuccess){
        mEmail = event.email
        hasBindEmail = true
        setText()
    }
    @Subscribe
    fun onEvent(event: EventBindPhoneSuccess){
        mPhone = event.phone
        hasBindPhone = true
        setText()
    }
    /**
     * Only shows a toast, and the screen stays open.
     */
    @Subscribe
    fun onEvent(event: EventSetPwdSuccess){
        toastNow(resources.getString(R.string.password_updated))
    }
}
