/*
 * Runs several email flows in one screen: password login, email code login, binding an email,
 * changing a bound email, and checking a bound email before setting a password. initView reads
 * operateType from the intent, and that value picks the flow. initData then sets the title and
 * puts the first fragment into the layoutEmailProcess container. Fragments report input through
 * callback objects built here, and those callbacks call the injected presenter. Results come back
 * through the ViewEmailLogin methods, which swap in the next fragment or finish the screen. The
 * steps share operateType, email, mEmail and emailList.
 */
package com.bribemex.kisslive.ui.activity

import android.content.Context
import android.os.Bundle

import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.widget.ConstraintLayout

import com.bribemex.kisslive.R
import com.bribemex.kisslive.engine.provider.UserAccountProvider
import com.bribemex.kisslive.eventbus.EventBindEmailSuccess
import com.bribemex.kisslive.eventbus.EventLoginSuccess
import com.bribemex.kisslive.eventbus.EventRefreshEmail
import com.bribemex.kisslive.eventbus.EventSetPwdSuccess
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.model.LoginEntity
import com.bribemex.kisslive.navigate.Navigator
import com.bribemex.kisslive.net.bean.req.BaseReqEntity
import com.bribemex.kisslive.presenter.PresenterEmailLogin
import com.bribemex.kisslive.presenter.view.ViewEmailLogin
import com.bribemex.kisslive.ui.activity.base.DaggerBaseActivity
import com.bribemex.kisslive.ui.fragment.CodeInputFragmentNew
import com.bribemex.kisslive.ui.fragment.EmailInputFragment
import com.bribemex.kisslive.ui.fragment.PasswordSetFragmentNew
import com.bribemex.kisslive.ui.fragment.base.BaseFragment
import com.bribemex.kisslive.ui.view.SystemBarPlaceHolder
import com.bribemex.kisslive.ui.widget.dialog.CommonDialog
import com.bribemex.kisslive.ui.widget.dialog.DialogProvider
import com.bribemex.kisslive.util.Constants
import com.bribemex.kisslive.util.LoginHelper
import com.bribemex.kisslive.util.behavior
import com.bribemex.kisslive.util.toast
import com.bribemex.kisslive.util.ViewUtil
import com.bribemex.kisslive.util.mmkv.InfoCacheUtil

import javax.inject.Inject

import org.greenrobot.eventbus.EventBus

@Layout(R.layout.activity_login_email)
class EmailLoginActivity : DaggerBaseActivity(), ViewEmailLogin {

    /**
     * Filled by injection; every call goes through ?. so nothing is sent while this is null.
     */
    @Inject
    @JvmField
    var presenter: PresenterEmailLogin? = null

    /**
     * Falls back to an empty string when no device id is available; it is passed to the tracking
     * calls below.
     */
    val deviceId: String = BaseReqEntity.DeviceInfo().deviceId ?: ""

    /**
     * The email flows pass empty strings for country, areaCode, phone and smsCategory, so only
     * email and operateType matter here.
     */
    private fun getCodeInputFragment(country: String, areaCode: String, phone: String, smsCategory: String, email: String, operateType: Int): CodeInputFragmentNew {
        val cifn = CodeInputFragmentNew()
        val bundle = Bundle()
        bundle.putString("country", country)
        bundle.putString("areaCode", areaCode)
        bundle.putString("phone", phone)
        bundle.putString("smsCategory", smsCategory)
        bundle.putString("email", email)
        bundle.putInt("operateType", operateType)
        cifn.arguments = bundle
        return cifn
    }

    /**
     * Implemented inside getEmailInputFragment: next drives password login, jumpCodeLogin drives
     * code login, and jumpForgetPwd leaves for password reset.
     */
    interface EmailLoginCallback {
        fun next(email: String, pwd: String)
        fun jumpCodeLogin(email: String)
        fun jumpForgetPwd(email: String)
    }

    /**
     * 输入邮箱
     */
    private fun getEmailInputFragment(showPwdLayout: Boolean, inputStr: String, titleGuideStr: String): EmailInputFragment {
        // Tracks the password page whenever showPwdLayout is set, but tracks the code page only in
        // login mode.
        if (showPwdLayout) {
            behavior("登录", false, "邮箱密码登录页面", "", "", deviceId)
        } else {
            if (isLogin) {
                behavior("登录", false, "邮箱验证码登录页面", "", "", deviceId)
            }
        }
        val fragment = EmailInputFragment().apply {
            arguments = Bundle().apply {
                putBoolean(EmailInputFragment.showPwdLayoutTag, showPwdLayout)
                putString(EmailInputFragment.inputEmailTag, inputStr)
                putString(EmailInputFragment.titleGuideStrTag, titleGuideStr)
            }
        }
        fragment.callBack = object : EmailLoginCallback {
            override fun jumpCodeLogin(email: String) {
                // Input that is blank or has no "@" sends no code; the input screen is shown again
                // in code mode with the text kept, so "abc" reappears unchanged.
                if (email.isBlank() || !email.contains("@")) {
                    replaceFragment(getEmailInputFragment(false, email, ""))
                    return
                }
                // When changing the bound email, the first round (emailList empty) must match the
                // email of the logged-in account, or a toast appears and nothing is sent; the
                // second round skips this check.
                if (Constants.EmailSMSType.ChangBind.value == operateType) {
                    if (emailList.size == 0) {
                        //判断是否是原绑定
                        val loginInfo = LoginHelper(null).checkLogin()
                        if (email != loginInfo?.email) {
                            toast(resources?.getString(R.string.title_email_error))
                            return
                        }
                    }
                }
                if (isLogin) {
                    behavior("登录", true, "邮箱验证码登录页面", "发送验证码", "", deviceId)
                }
                // Bind tracking fires only before any email has been verified.
                if (Constants.EmailSMSType.Bind.value == operateType) {
                    if (emailList.size == 0) {
                        behavior("设置页面", true, "账户安全", "绑定邮箱", "发送验证码")
                    }
                }
                // The code fragment's next sends the code to checkEmailCode with this email, and
                // success returns through checkSMSSuccess.
                val cifn = getCodeInputFragment("", "", "", "", email, operateType)
                cifn.callBack = object : PhoneLoginActivity.CodeCallback {
                    override fun next(verificationCode: String) {
                        presenter?.checkEmailCode(email, verificationCode, operateType)
                    }

                    override fun enterCode() {

                    }

                    override fun sendSms(validateImgType: String) {

                    }

                    // operateType is sent both as the third argument and as the fifth, both as
                    // strings.
                    override fun sendEmailSms(email: String) {
                        //type为发送邮件类型
                        presenter?.sendSms("", "", operateType.toString(), email, "${operateType}")
                    }
                }
                replaceFragment(cifn)
            }

            override fun jumpForgetPwd(inputStr: String) {
                if (showPwdLayout) {
                    behavior("登录", true, "邮箱密码登录页面", "忘记密码", "", deviceId)
                }
                // Opens SetPwdActivity with the typed text and closes this screen, so the email
                // flow ends here.
                SetPwdActivity.intent(this@EmailLoginActivity, "", inputStr, true)
                finishActivity()
            }

            override fun next(email: String, pwd: String) {
                // A blank password does nothing; otherwise the login sends an empty auth code, the
                // Pwd type and restore flag false.
                if (!pwd.isBlank()) {
                    behavior("登录", true, "邮箱密码登录页面", "下一步", "", deviceId)
                    presenter?.emailLogin("", email, pwd, Constants.EmailLoginType.Pwd.value, false)
                }
            }
        }
        return fragment
    }

    /**
     * The last email confirmed by checkSMSSuccess; the password-set callback reads it, so it must
     * be set before that fragment is shown.
     */
    private var email: String = ""

    /**
     * parent is the EmailSMSLogin value when reached from checkHasPwd and empty when reached from
     * VerifyBind.
     */
    private fun getPwdInputFragment(parent: String): PasswordSetFragmentNew {
        val psfn = PasswordSetFragmentNew()
        val bundle = Bundle()
        bundle.putString(PasswordSetFragmentNew.parentTag, parent)
        psfn.arguments = bundle
        psfn.callBack = object : PhoneRegisterActivityNew.PasswordCallback {
            override fun register(password: String) {
               // Uses the email field rather than a parameter, which is why checkSMSSuccess stores
               // it first.
               presenter?.updatePwd(password, email)
            }

        }
        return psfn
    }

    /**
     * Login mode opens the password layout with no guide text. Change-bind mode opens the code
     * layout with the "check your email" guide. Every other mode opens the code layout with no
     * guide.
     */
    private fun initFragments() {
        val isLoginState = isLogin
        replaceFragment(getEmailInputFragment(isLoginState, "",
                if (isLogin) {
                    ""
                } else {
                    if (Constants.EmailSMSType.ChangBind.value == operateType) {
                        resources.getString(R.string.title_check_your_email)
                    } else {
                        ""
                    }
                }
        ))
    }

    /**
     * If commit throws, the error is only printed and the
     * current fragment stays on screen.
     */
    private fun replaceFragment(fragment: BaseFragment) {
        try {
            // commitAllowingStateLoss lets a presenter callback that arrives after the activity
            // has saved its state still swap fragments, at the cost of losing that change if the
            // state is restored.
            supportFragmentManager.beginTransaction().replace(R.id.layoutEmailProcess, fragment).commitAllowingStateLoss()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Picks the title by mode; a mode not listed here gets the bind-email title.
     */
    private fun setTitleStr() {
        if (isLogin) {
            findViewById<AppCompatTextView>(R.id.titleName)?.text = resources?.getString(R.string.title_login)
        } else {
            if (Constants.EmailSMSType.ChangBind.value == operateType) {
                findViewById<AppCompatTextView>(R.id.titleName)?.text = resources?.getString(R.string.title_bind_change_email)
            } else if (Constants.EmailSMSType.Bind.value == operateType) {
                findViewById<AppCompatTextView>(R.id.titleName)?.text = resources?.getString(R.string.title_bind_email)
            } else if (Constants.EmailSMSType.VerifyBind.value == operateType) {
                findViewById<AppCompatTextView>(R.id.titleName)?.text = resources.getString(R.string.title_check_your_email)
            } else {
                findViewById<AppCompatTextView>(R.id.titleName)?.text = resources?.getString(R.string.title_bind_email)
            }
        }
    }

    /**
     * Computed on each read, so it reflects operateType only after initView has read the intent.
     */
    private val isLogin: Boolean
        get() = Constants.EmailSMSType.Login.value == operateType
    /**
     * Stays in login mode until initView overrides it.
     */
    private var operateType: Int = Constants.EmailSMSType.Login.value
    /**
     * Filled from the intent only in VerifyBind mode; otherwise it stays empty.
     */
    private var mEmail: String = ""

    override fun initView() {
        setupSystemBar(R.color.transparent)
        findViewById<SystemBarPlaceHolder>(R.id.systemHolder).initHeight()
        // A missing extra or a null intent both fall back to login mode.
        operateType = intent?.getIntExtra(operateTypeTag, Constants.EmailSMSType.Login.value) ?: Constants.EmailSMSType.Login.value
        if (operateType == Constants.EmailSMSType.VerifyBind.value) {
            mEmail = intent?.getStringExtra(Companion.emailTag) ?: ""
        }
    }

    /**
     * Keys for the intent extras that initView reads.
     */
    companion object {
        @JvmStatic
        val operateTypeTag: String = "operateTypeTag"
        @JvmStatic
        val emailTag: String = "email"
    }

    /**
     * VerifyBind skips email entry; the code is sent to and checked against mEmail from the
     * intent.
     */
    private fun showCodeFragment() {
        val cifn = getCodeInputFragment("", "", "", "", mEmail, operateType)
        cifn.callBack = object : PhoneLoginActivity.CodeCallback {
            override fun next(verificationCode: String) {
                presenter?.checkEmailCode(mEmail, verificationCode, operateType)
            }

            override fun enterCode() {

            }

            override fun sendSms(validateImgType: String) {

            }

            override fun sendEmailSms(email: String) {
                //type为发送邮件类型
                presenter?.sendSms("", "", operateType.toString(), email, "${operateType}")
            }
        }
        replaceFragment(cifn)
    }

    /**
     * Collects verified emails while changing the bound email: index 0 is the old address and
     * index 1 is the new one.
     */
    private val emailList: MutableList<String> = mutableListOf()

    /**
     * Reads operateType, so it depends on initView having run first; otherwise the login defaults
     * would pick the title and fragment.
     */
    override fun initData() {
        setTitleStr()
        findViewById<LinearLayoutCompat>(R.id.backImageClick)?.setOnClickListener { finishActivity() }
        findViewById<ConstraintLayout>(R.id.rootLayout)?.setOnClickListener { ViewUtil.closeInputWindow(this) }
        if (operateType == Constants.EmailSMSType.VerifyBind.value) {
            showCodeFragment()
        } else {
            initFragments()
        }
    }

    override fun context(): Context = this

    override fun showLoading()  = showLoadingDialog()

    override fun hideLoading() = dismissLoadingDialog()

    /**
     * Only VerifyBind posts EventSetPwdSuccess; every mode then saves the email and closes.
     */
    override fun setPwdSuccess(email: String) {
        if (operateType == Constants.EmailSMSType.VerifyBind.value) {
            EventBus.getDefault().post(EventSetPwdSuccess())
        }
        finishActivity(email)
    }

    /**
     * With a password the email is saved and the screen closes; without one, the password-set
     * fragment opens with the EmailSMSLogin parent.
     */
    override fun checkHasPwd(hasPwd: Boolean, email: String) {
        if (hasPwd) {
            finishActivity(email)
        } else {
            replaceFragment(getPwdInputFragment(Constants.SetPwdType.EmailSMSLogin.value))
        }
    }

    /**
     * Writes the email to the cached LoginEntity and to the current user, posts EventRefreshEmail
     * with it, then closes the screen.
     */
    fun finishActivity(email: String) {
        val entity = InfoCacheUtil.infoCacheRead(LoginEntity::class.java) as LoginEntity
        entity.email = email
        InfoCacheUtil.infoCacheWrite(entity)
        UserAccountProvider.instance().user.email = email
        EventBus.getDefault().post(EventRefreshEmail().apply { this.email = email })
        finishActivity()
    }

    /**
     * Users who need a profile go to the profile page without EventLoginSuccess; everyone else
     * goes to main, and the event is posted.
     */
    override fun loginSuccess(isNew: Boolean, needProfile: Boolean) {
        if (needProfile) {
            Navigator.navToProfileUpData(context(), isNew, "", "", "")
        } else {
            Navigator.navToMain(context())
            EventBus.getDefault().post(EventLoginSuccess())
        }
        finishActivity()
    }

    /**
     * Dispatches on mode after a code is confirmed. In change-bind mode, verifying a@x gives
     * [a@x], size 1, and the new-email screen opens. Verifying b@x then gives [a@x, b@x], size 2,
     * and changeBindEmail(a@x, b@x) runs.
     */
    override fun checkSMSSuccess(authCode: String, email: String) {
        this.email = email
        if (isLogin) {
           // Code login passes the auth code with an empty password and the SMS type.
           presenter?.emailLogin(authCode, email, "", Constants.EmailLoginType.SMS.value, false)
        } else {
            if (Constants.EmailSMSType.Bind.value == operateType) {
                presenter?.bindEmail(email)
            } else if (Constants.EmailSMSType.ChangBind.value == operateType) {
                // 原邮箱和新邮箱都验证后换绑
                emailList.add(email)
                if (emailList.size == 2) {
                   presenter?.changeBindEmail(emailList[0], emailList[1])
                } else {
                    // isLogin is false in this branch, so the new-email screen uses the code
                    // layout, not the password layout.
                    replaceFragment(getEmailInputFragment(isLogin, "", resources.getString(R.string.title_input_your_new_email)))
                }
            } else if (Constants.EmailSMSType.VerifyBind.value == operateType) {
                //跳转到设置密码界面
                replaceFragment(getPwdInputFragment(""))
                // The title is changed after the swap, because setTitleStr has no case for setting
                // a password.
                findViewById<AppCompatTextView>(R.id.titleName)?.text = resources.getString(R.string.set_password)
            }
        }
    }

    /**
     * EventBindEmailSuccess is posted before either branch, so listeners hear of the bind even if
     * a password is still needed.
     */
    override fun bindEmailSuccess(email: String, checkPwd: Boolean) {
        EventBus.getDefault().post(EventBindEmailSuccess(email))
        if (checkPwd) {
            presenter?.checkHasPwd(email)
        } else {
            finishActivity(email)
        }
    }

    override fun showCodeTipDialog() {
        showCodeTipDialogForChild()
    }

    /**
     * Confirming repeats emailLogin with the same arguments, including the restore flag given
     * here; cancelling has no callback.
     */
    override fun showCancellationDialogPhone(areaCode: String, email: String, pwd: String, type: Int, restoreAccountFlag: Boolean) {
        DialogProvider.showCommonDialog(
                getString(R.string.cancellation_title),
                getString(R.string.cancellation_content), getString(R.string.confirm), getString(R.string.cancel),
                object : CommonDialog.ConfirmCallback {
                    override fun onConfirm() {
                        presenter?.emailLogin(areaCode, email, pwd, type, restoreAccountFlag)
                    }
                }, null
        ).show(
                supportFragmentManager,
                "CancellationDialog", this
        )
    }
    /**
     * Informational only: neither button has a callback.
     */
    override fun showDeviceNumLimitDialog(content: String) {
        DialogProvider.showCommonDialog(
                getString(R.string.title_account_protection),
                content, getString(R.string.confirm), getString(R.string.cancel),
                null, null
        ).show(
                supportFragmentManager,
                "DeviceNumLimitDialog", this
        )
    }
    override fun userIsNotExist(message: String) {
        // A blank message shows nothing.
        if (!message.isBlank()) {
            toast(message)
        }
    }
}
