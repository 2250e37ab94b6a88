/*
 * Runs phone-number registration as three fragments shown one after another in the same container:
 * phone input, SMS code, then password. Each fragment reports back through a callback object built
 * here, which asks the presenter to check or register, and the presenter answers through the
 * ViewPhoneRegisterNew overrides that swap in the next fragment. The fields country, code, phone
 * and authCode carry data between steps, so each step relies on the one before having filled them.
 * A successful registration opens the profile page and closes this screen.
 */
package com.bribemex.kisslive.ui.activity

import android.content.Context
import android.os.Bundle
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.LifecycleOwner
import com.bribemex.kisslive.R
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.navigate.Navigator
import com.bribemex.kisslive.net.bean.req.BaseReqEntity
import com.bribemex.kisslive.presenter.PresenterPhoneRegisterNew
import com.bribemex.kisslive.presenter.view.ViewPhoneRegisterNew
import com.bribemex.kisslive.ui.activity.base.DaggerBaseActivity
import com.bribemex.kisslive.ui.fragment.CodeInputFragmentNew
import com.bribemex.kisslive.ui.fragment.PasswordSetFragmentNew
import com.bribemex.kisslive.ui.fragment.PhoneInputFragmentNew
import com.bribemex.kisslive.ui.fragment.base.BaseFragment
import com.bribemex.kisslive.ui.view.SystemBarPlaceHolder
import com.bribemex.kisslive.ui.widget.TouchDownTextView
import com.bribemex.kisslive.ui.widget.dialog.CommonDialog
import com.bribemex.kisslive.ui.widget.dialog.DialogProvider
import com.bribemex.kisslive.util.Constants
import com.bribemex.kisslive.util.behavior
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.inVisible
import com.bribemex.kisslive.util.ViewUtil
import javax.inject.Inject

@Layout(R.layout.activity_register_phone)
class PhoneRegisterActivityNew : DaggerBaseActivity(), ViewPhoneRegisterNew {
    /**
     * Read once when the activity is created; an empty string stands in when DeviceInfo has no id,
     * and it is passed to every behavior call.
     */
    val deviceId:String = BaseReqEntity.DeviceInfo().deviceId?:""
    /**
     * The password fragment calls register with the chosen password; getPwdInputFragment supplies
     * the implementation.
     */
    interface PasswordCallback {
        fun register( pwd: String)
    }
    /**
     * Intent extra key read in initView to prefill the phone fragment.
     */
    companion object {
        @JvmStatic
        val inputPhoneTag: String = "inputPhoneTag"
    }

    /**
     * Every call goes through ?., so if injection has not run, requests are dropped with no error.
     */
    @Inject
    @JvmField
    var presenter: PresenterPhoneRegisterNew? = null
    /**
     * Filled in jumpCodeBind before checkRegistered is sent; the SMS and register requests read
     * these values later.
     */
    var country = ""//国家
    var code = ""  //区号
    var phone = ""    //手机号
    /**
     * Stays empty until checkSMSSuccess stores the value returned for a correct code.
     */
    var authCode = ""
    /**
     * Empty unless initView ran before the phone fragment was built.
     */
    private var inputPhoneStr = ""


    private fun getCodeInputFragment(
        country: String, code: String,
        phone: String, smsCategory: String
    ): CodeInputFragmentNew {
        // The fragment reads these four argument keys; smsCategory is passed in by the caller.
        val cifn = CodeInputFragmentNew()
        val data = Bundle()
        data.putString("country", country)
        data.putString("areaCode", code)
        data.putString("phone", phone)
        data.putString("smsCategory", smsCategory)
        cifn.setArguments(data)
        return cifn
    }

    private fun getPhoneInputFragment(isShowPwdLayout: Boolean): PhoneInputFragmentNew {
        val pifn = PhoneInputFragmentNew()
        val data = Bundle()
        data.putBoolean(PhoneInputFragmentNew.showPwdLayoutTag, isShowPwdLayout)
        data.putString(PhoneInputFragmentNew.inputPhoneTag, inputPhoneStr)
        pifn.setArguments(data)
        // Only jumpCodeBind acts here; next and jumpForgetPwd are left empty on this screen.
        pifn.callBack = object: PhoneLoginActivity.PhoneCallback {
            override fun next(country: String, code: String, phone: String, pwd: String) {
            }

            override fun jumpCodeBind(country: String, code: String, phone: String, pwd: String) {
                this@PhoneRegisterActivityNew.country = country
                this@PhoneRegisterActivityNew.code = code
                this@PhoneRegisterActivityNew.phone = phone
                // The answer comes back through checkRegisteredResult.
                presenter?.checkRegistered(phone, code)
            }

            override fun jumpForgetPwd(inputStr: String) {
            }
        }
        return pifn
    }

    private fun getPwdInputFragment(parentTag: String): PasswordSetFragmentNew {
        val psfn = PasswordSetFragmentNew()
        val data = Bundle()
        data.putString(PasswordSetFragmentNew.parentTag, parentTag)
        psfn.setArguments(data)
        psfn.callBack = object: PasswordCallback {
            // Combines the stored area code and phone, the authCode from checkSMSSuccess and the
            // new password.
            override fun register(password: String) {
                behavior("登录",true,"手机号注册页面","下一步","",deviceId)
                presenter?.phoneRegister(code, phone, authCode, password)
            }

        }
        return psfn
    }

    private fun replaceFragment(f: BaseFragment) {
        try {
            // The commit runs at once and does not throw if state is already saved; any other
            // exception is printed and the current fragment stays.
            supportFragmentManager.beginTransaction().replace(R.id.layoutRegisterProcess, f).commitNowAllowingStateLoss()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Reached when the number already has an account; confirming goes to phone login and closes
     * this screen, and cancelling only logs, so the phone step stays shown.
     */
    private fun userIsExisted() {
        behavior("登录",false,"手机号注册页面","发送验证码","引导切换登录弹窗",deviceId)
        DialogProvider.showCommonDialog(
            getString(R.string.ume_app_name),
            getString(R.string.question_user_is_exist),
            getString(R.string.confirm),
            getString(R.string.cancel),
            object : CommonDialog.ConfirmCallback {
                override fun onConfirm() {
                    behavior("登录",true,"手机号注册页面","引导切换登录弹窗","是",deviceId)
                    Navigator.navToPhoneLogin(this@PhoneRegisterActivityNew,Constants.EmailSMSType.Login.value)
                    finishActivity()
                }
            },
            object : CommonDialog.CancelCallback {
                override fun onCancel() {
                    behavior("登录",true,"手机号注册页面","引导切换登录弹窗","否",deviceId)
                }
            }).show(supportFragmentManager, "JumpLoginDialog", this)
    }

    override fun checkRegisteredResult(isRegister: Boolean) {
        // Unregistered numbers move on to the code step; registered ones get the switch-to-login
        // dialog.
        if (!isRegister) {
            val switchToLogin = findViewById<TouchDownTextView>(R.id.jumpLogin)
            switchToLogin?.inVisible()
            val jumpLoginClick = findViewById<LinearLayoutCompat>(R.id.jumpLoginClick)
            jumpLoginClick?.gone()
            // The same "11" category is sent again in sendSms below, so the two must match.
            getCodeInputFragment(country, code, phone, "11").let {
                it.callBack = object : PhoneLoginActivity.CodeCallback{
                    override fun next(verificationCode: String) {
                        behavior("登录",true,"手机号注册页面","下一步","",deviceId)
                        presenter?.checkPhoneCode(phone,verificationCode,this@PhoneRegisterActivityNew.code)
                    }
                    override fun sendSms(validateImgType: String) {
                        behavior("登录",true,"手机号注册页面","发送验证码","",deviceId)
                        presenter?.sendSms(code,phone,"11", validateImgType)
                    }
                    // Email sending and enterCode are not used in phone registration.
                    override fun sendEmailSms(email: String) {}
                    override fun enterCode() {}

                }
                replaceFragment(it)
            }
        } else {
            userIsExisted()
        }
    }

    /**
     * authCode is stored before the password fragment appears, because its register callback reads
     * it.
     */
    override fun checkSMSSuccess(authCode: String) {
        this.authCode = authCode
        // Hides the login shortcut again, as in the code step.
        val switchToLogin = findViewById<TouchDownTextView>(R.id.jumpLogin)
        switchToLogin?.inVisible()
        val jumpLoginClick = findViewById<LinearLayoutCompat>(R.id.jumpLoginClick)
        jumpLoginClick?.gone()
        val tag = Constants.SetPwdType.PhoneRegister.value
        replaceFragment(getPwdInputFragment(tag))
    }

    override fun initData() {
        // Back only closes the screen; no fragment back stack is kept, so the steps cannot be
        // revisited.
        findViewById<TouchDownTextView>(R.id.backImage)?.setOnClickListener {
            finishActivity()
        }
        findViewById<LinearLayoutCompat>(R.id.jumpLoginClick)?.setOnClickListener {
            Navigator.navToPhoneLogin(this,Constants.EmailSMSType.Login.value)
            finishActivity()
        }
        // A tap on the bare root layout hides the soft keyboard.
        findViewById<ConstraintLayout>(R.id.rootLayout)?.setOnClickListener {
            ViewUtil.closeInputWindow(this)
        }
        initFragments()
    }

    override fun initView() {
        setupSystemBar(R.color.transparent)
        findViewById<SystemBarPlaceHolder>(R.id.systemHolder).initHeight()
        // Falls back to an empty string when the extra is absent.
        inputPhoneStr = intent?.getStringExtra(inputPhoneTag)?:""
        behavior("登录",false,"手机号注册页面","","",deviceId)
    }

    override fun registerSuccess(isSkipUserInfoPage:String, hometownId: String, hometown: String, hometownIcon: String) {
        // Only "1" sets the skip flag; any other value leaves it false.
        Navigator.navToProfileUpData(this, isSkipUserInfoPage == "1", hometownId, hometown, hometownIcon)
        finishActivity()
    }

    private fun initFragments() {
        // Opens at the phone step with the password layout hidden.
        replaceFragment(getPhoneInputFragment(false))
    }

    /**
     * Lets the presenter tie its work to this activity's lifecycle.
     */
    override fun lifecycle(): LifecycleOwner {
        return this
    }

    override fun context(): Context {
        return this
    }

    override fun showLoading() {
        showLoadingDialog()
    }

    override fun hideLoading() {
        dismissLoadingDialog()
    }

    /**
     * Delegates to the base activity's code tip dialog.
     */
    override fun showCodeTipDialog() {
        showCodeTipDialogForChild()
    }
}
