/*
 * Drives a phone-number screen that runs in one of three modes, chosen by the operateTypeTag
 * intent extra: login, binding a phone, or changing the bound phone. A phone-input fragment
 * collects the number. Login hands it straight to the presenter, while the bind flows swap in a
 * code-input fragment whose callbacks ask the presenter to send and check SMS codes. The presenter
 * answers through the ViewPhoneLoginNew methods here, which pick the next fragment, dialog or
 * exit. Change-bind keeps verified numbers in phoneList, old one first, and calls changeBindPhone
 * once it holds two. Successful bind and password exits go through finishActivity(phone, pwd),
 * which caches the phone and broadcasts a masked copy.
 */
package com.bribemex.kisslive.ui.activity

import android.content.Context
import android.os.Bundle

import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.widget.ConstraintLayout

import com.bribemex.kisslive.R
import com.bribemex.kisslive.engine.provider.UserAccountProvider
import com.bribemex.kisslive.eventbus.EventBindPhoneSuccess
import com.bribemex.kisslive.eventbus.EventLoginSuccess
import com.bribemex.kisslive.eventbus.EventRefreshPhone
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.model.LoginEntity
import com.bribemex.kisslive.navigate.Navigator
import com.bribemex.kisslive.net.bean.req.BaseReqEntity
import com.bribemex.kisslive.presenter.PresenterPhoneLoginNew
import com.bribemex.kisslive.presenter.view.ViewPhoneLoginNew
import com.bribemex.kisslive.ui.activity.base.DaggerBaseActivity
import com.bribemex.kisslive.ui.fragment.CodeInputFragmentNew
import com.bribemex.kisslive.ui.fragment.PasswordSetFragmentNew
import com.bribemex.kisslive.ui.fragment.PhoneInputFragmentNew
import com.bribemex.kisslive.ui.fragment.base.BaseFragment
import com.bribemex.kisslive.ui.view.SystemBarPlaceHolder
import com.bribemex.kisslive.ui.widget.TouchDownTextView
import com.bribemex.kisslive.ui.widget.dialog.CommonDialog
import com.bribemex.kisslive.ui.widget.dialog.DialogProvider
import com.bribemex.kisslive.util.Constants.EmailSMSType
import com.bribemex.kisslive.util.LoginHelper
import com.bribemex.kisslive.util.behavior
import com.bribemex.kisslive.util.inVisible
import com.bribemex.kisslive.util.toast
import com.bribemex.kisslive.util.visible
import com.bribemex.kisslive.util.ViewUtil
import com.bribemex.kisslive.util.mmkv.InfoCacheUtil

import javax.inject.Inject

import org.greenrobot.eventbus.EventBus

@Layout(R.layout.activity_login_phone)
class PhoneLoginActivityNew : DaggerBaseActivity(), ViewPhoneLoginNew {
    @Inject
    @JvmField
    var presenter: PresenterPhoneLoginNew? = null

    /**
     * country, code and phone hold the last values passed by the phone-input callbacks; code is
     * the area code later reused by sendSms, bindUserPhone and changeBindPhone.
     */
    var country: String = ""
    var code: String = ""
    var phone: String = ""
    /**
     * Starts as Login and is replaced in initView from the intent; every isLogin() check and mode
     * branch reads it.
     */
    private var operateType: Int = EmailSMSType.Login.value
    /**
     * Falls back to "" when DeviceInfo has no id; passed as the last argument of each behavior
     * call.
     */
    val deviceId: String = BaseReqEntity.DeviceInfo().deviceId ?: ""
    /**
     * Phones whose SMS code has been verified in change-bind mode. Its size (0 or 1) selects the
     * "14" or "15" category, and reaching 2 triggers the change request.
     */
    private var phoneList = mutableListOf<String>()

    companion object {
        // Intent extra key that initView reads into operateType.
        @JvmStatic
        val operateTypeTag: String = "operateTypeTag"
    }

    /**
     * Packs the arguments under the literal keys the code-input fragment is given; the call in
     * jumpCodeBind always passes an empty email.
     */
    private fun getCodeInputFragment(
        country: String,
        areaCode: String,
        phone: String,
        smsCategory: String,
        email: String,
        operateType: Int
    ): CodeInputFragmentNew {
        val codeInputFragment = CodeInputFragmentNew()
        val bundle = Bundle()
        bundle.putString("country", country)
        bundle.putString("areaCode", areaCode)
        bundle.putString("phone", phone)
        bundle.putString("smsCategory", smsCategory)
        bundle.putString("email", email)
        bundle.putInt("operateType", operateType)
        codeInputFragment.arguments = bundle
        return codeInputFragment
    }

    /**
     * Builds the first step and wires its callback; both callers pass isLogin() for showPwdLayout,
     * so the password layout is requested only in login mode.
     */
    private fun getPhoneInputFragment(
        showPwdLayout: Boolean,
        inputPhone: String,
        titleGuideStr: String
    ): PhoneInputFragmentNew {
        val phoneInputFragment = PhoneInputFragmentNew()
        val bundle = Bundle()
        bundle.putBoolean(PhoneInputFragmentNew.showPwdLayoutTag, showPwdLayout)
        bundle.putString(PhoneInputFragmentNew.inputPhoneTag, inputPhone)
        bundle.putString(PhoneInputFragmentNew.titleGuideStrTag, titleGuideStr)
        phoneInputFragment.arguments = bundle
        phoneInputFragment.callBack = object : PhoneLoginActivity.PhoneCallback {
            // Login path: records the entered values, then hands area code, phone and password to
            // presenter.phoneLogin; the answer comes back through loginSuccess or one of the
            // dialog methods.
            override fun next(country: String, code: String, phone: String, pwd: String) {
                behavior(
                    "登录",
                    true,
                    "手机号登录页面",
                    "下一步",
                    "",
                    deviceId
                )
                this@PhoneLoginActivityNew.country = country
                this@PhoneLoginActivityNew.code = code
                this@PhoneLoginActivityNew.phone = phone
                presenter?.phoneLogin(code, phone, pwd)
            }

            // The behavior call happens only in login mode, but SetPwdActivity opens in every mode
            // with the typed text.
            override fun jumpForgetPwd(inputStr: String) {
                if (isLogin()) {
                    behavior(
                        "登录",
                        true,
                        "手机号登录页面",
                        "忘记密码",
                        "",
                        deviceId
                    )
                }
                SetPwdActivity.intent(
                    this@PhoneLoginActivityNew, inputStr, "", true
                )
            }

            // Bind path. In the first change-bind step (phoneList empty) the number must match the
            // logged-in user's phone; a mismatch shows a toast and returns before any stored field
            // is overwritten.
            override fun jumpCodeBind(country: String, code: String, phone: String, pwd: String) {
                if (EmailSMSType.ChangBind.value == operateType) {
                    if (phoneList.size == 0) {
                        val userInfo = LoginHelper(null).checkLogin()
                        if (phone != userInfo?.phone) {
                            toast(resources?.getString(R.string.title_phone_error))
                            return
                        }
                    }
                }
                this@PhoneLoginActivityNew.country = country
                this@PhoneLoginActivityNew.code = code
                this@PhoneLoginActivityNew.phone = phone
                // Category string: "13" outside change-bind, "14" for the first change-bind
                // number, "15" for the second. The same choice is repeated when the code is
                // checked and when the SMS is sent, so all three places must change together.
                val codeInputFragment: CodeInputFragmentNew = getCodeInputFragment(
                    country, code, phone,
                    if (EmailSMSType.ChangBind.value == operateType) {
                        if (phoneList.size == 0) {
                            "14"
                        } else {
                            "15"
                        }
                    } else {
                        "13"
                    }, "",
                    operateType
                )
                // next sends the typed code to checkPhoneCode with the category chosen the same
                // way; success arrives in checkSMSSuccess.
                codeInputFragment.callBack = object : PhoneLoginActivity.CodeCallback {
                    override fun next(verificationCode: String) {
                        presenter?.checkPhoneCode(
                            phone,
                            verificationCode,
                            code,
                            if (EmailSMSType.ChangBind.value == operateType) {
                                if (phoneList.size == 0) {
                                    "14"
                                } else {
                                    "15"
                                }
                            } else {
                                "13"
                            }
                        )
                    }

                    // In login mode the presenter checks registration first; in the other modes
                    // checkRegisteredResult(true) is called directly, so the SMS is sent with no
                    // registration check.
                    override fun sendSms(validateImgType: String) {
                        if (isLogin()) {
                            presenter?.checkRegistered(phone, code)
                        } else {
                            checkRegisteredResult(true)
                        }
                    }

                    // Left empty; this activity does nothing for these two callbacks.
                    override fun enterCode() {

                    }

                    override fun sendEmailSms(email: String) {

                    }
                }
                replaceFragment(codeInputFragment)
            }
        }
        return phoneInputFragment
    }

    /**
     * Shown only after checkHasPwd reports no password; register sends the new password with the
     * stored phone, and the presenter answers through setPwdSuccess.
     */
    private fun getPwdInputFragment(): PasswordSetFragmentNew {
        val psfn = PasswordSetFragmentNew()
        psfn.callBack = object : PhoneRegisterActivityNew.PasswordCallback {

            override fun register(password: String) {
                presenter?.updatePwd(password, phone)
            }
        }
        return psfn
    }

    /**
     * The guide text is title_check_your_phone only in change-bind mode; login and bind both get
     * "".
     */
    private fun initFragments() {
        val showPwdLayout = isLogin()
        val str = if (isLogin()) {
            ""
        } else {
            if (EmailSMSType.ChangBind.value == operateType) {
                resources.getString(R.string.title_check_your_phone)
            } else {
                ""
            }
        }
        replaceFragment(getPhoneInputFragment(showPwdLayout, "", str))
    }

    /**
     * commitNow applies the swap at once, so the new fragment is in place before the caller
     * continues; the state-loss variant still commits after state is saved, and any thrown
     * exception is only printed, leaving the old fragment on screen.
     */
    private fun replaceFragment(fragment: BaseFragment) {
        try {
            supportFragmentManager.beginTransaction()
                .replace(R.id.layoutPhoneProcess, fragment)
                .commitNowAllowingStateLoss()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Bind and any other type that is neither login nor change-bind both end up with
     * title_bind_phone.
     */
    private fun setTitleStr() {
        if (isLogin()) {
            findViewById<AppCompatTextView>(R.id.titleName)?.text =
                resources?.getString(R.string.title_login)
            return
        }
        if (EmailSMSType.ChangBind.value == operateType) {
            findViewById<AppCompatTextView>(R.id.titleName)?.text =
                resources?.getString(R.string.title_bind_change_phone)
            return
        }

        if (EmailSMSType.Bind.value == operateType) {
            findViewById<AppCompatTextView>(R.id.titleName)?.text =
                resources?.getString(R.string.title_bind_phone)
            return
        }

        findViewById<AppCompatTextView>(R.id.titleName)?.text =
            resources?.getString(R.string.title_bind_phone)
    }

    /**
     * The event is posted first in both cases. finish true routes through checkHasPwd, which may
     * insert the password step; false exits right away with the phone.
     */
    override fun bindPhoneSuccess(phone: String, finish: Boolean) {
        EventBus.getDefault().post(EventBindPhoneSuccess(phone))
        if (finish) {
            presenter?.checkHasPwd(phone)
        } else {
            finishActivity(phone)
        }
    }

    override fun setPwdSuccess(phone: String, pwd: String) {
        finishActivity(phone, pwd)
    }

    /**
     * hasPwd true exits; false keeps the user here on the password fragment.
     */
    override fun checkHasPwd(hasPwd: Boolean, phone: String) {
        if (hasPwd) {
            finishActivity(phone)
        } else {
            replaceFragment(getPwdInputFragment())
        }
    }

    /**
     * An unregistered number always opens the register dialog. A registered one does nothing
     * further in login mode; in the other modes it sends the SMS using the stored code and phone
     * with the same category rule.
     */
    override fun checkRegisteredResult(isRegistered: Boolean) {
        if (!isRegistered) {
            userIsNotExist()
            return
        } else {
            if (isLogin()) {

            } else {
                presenter?.sendSms(
                    this@PhoneLoginActivityNew.code,
                    this@PhoneLoginActivityNew.phone,
                    if (EmailSMSType.ChangBind.value == operateType) {
                        if (phoneList.size == 0) {
                            "14"
                        } else {
                            "15"
                        }
                    } else {
                        "13"
                    }
                )
            }
        }
    }

    /**
     * Stores the verified phone first so later exits use it; in login mode the result is otherwise
     * ignored.
     */
    override fun checkSMSSuccess(authCode: String, phone: String) {
        this.phone = phone
        if (isLogin()) {

        } else {
            if (EmailSMSType.Bind.value == operateType) {
                presenter?.bindUserPhone(this.code, phone, authCode)
            } else if (EmailSMSType.ChangBind.value == operateType) {
                // Example for change-bind: the first success stores the old phone (size 1) and
                // shows phone input asking for the new number; the second success makes the size 2
                // and calls changeBindPhone(old, new, authCode, code).
                phoneList.add(phone)
                if (phoneList.size == 2) {
                    presenter?.changeBindPhone(phoneList[0], phoneList[1], authCode, this.code)
                    return
                }
                replaceFragment(
                    getPhoneInputFragment(
                        isLogin(),
                        "",
                        resources.getString(
                            R.string.title_input_your_new_phone
                        )
                    )
                )
            }
        }
    }

    /**
     * Sets the listeners and title, shows the register entry only in login mode, then puts up the
     * first fragment. Because it reads operateType, it depends on initView having already run.
     */
    override fun initData() {
        findViewById<LinearLayoutCompat>(R.id.backImageClick)?.setOnClickListener {
            finishActivity()
        }
        findViewById<ConstraintLayout>(R.id.rootLayout)?.setOnClickListener {
            ViewUtil.closeInputWindow(this)
        }
        setTitleStr()
        if (isLogin()) {
            //显示注册按钮
            findViewById<TouchDownTextView>(R.id.jumpRegister)?.visible()
            // Passes the currently stored phone, which may still be "", to the register screen and
            // closes this one.
            findViewById<LinearLayoutCompat>(R.id.jumpRegisterClick)?.setOnClickListener {
                behavior(
                    "登录",
                    true,
                    "手机号登录页面",
                    "注册按钮",
                    "",
                    deviceId
                )
                Navigator.navToPhoneRegister(context(), phone)
                finishActivity()
            }
        } else {
            //隐藏注册按钮
            findViewById<TouchDownTextView>(R.id.jumpRegister)?.inVisible()
        }
        initFragments()
    }

    private fun isLogin(): Boolean {
        return EmailSMSType.Login.value == operateType
    }

    override fun context(): Context {
        return this
    }

    /**
     * operateType is read here; a missing extra and a null intent both give Login.
     */
    override fun initView() {
        setupSystemBar(R.color.transparent)
        findViewById<SystemBarPlaceHolder>(R.id.systemHolder).initHeight()
        operateType =
            intent?.getIntExtra(operateTypeTag, EmailSMSType.Login.value)
                ?: EmailSMSType.Login.value
        if (isLogin()) {
            behavior(
                "登录",
                false,
                "手机号登录页面",
                "",
                "",
                deviceId
            )
        }
    }

    /**
     * isNeed leads to the profile update screen with the new-user flag and empty strings;
     * otherwise to main with EventLoginSuccess. Both paths close this screen.
     */
    override fun loginSuccess(isNewUser: Boolean, isNeed: Boolean) {
        if (isNeed) {
            Navigator.navToProfileUpData(context(), isNewUser, "", "", "")
        } else {
            Navigator.navToMain(context())
            EventBus.getDefault().post(EventLoginSuccess())
        }
        finishActivity()
    }

    override fun showLoading() {
        showLoadingDialog()
    }

    override fun hideLoading() {
        dismissLoadingDialog()
    }

    override fun showCodeTipDialog() {
        showCodeTipDialogForChild()
    }

    /**
     * Confirm navigates to phone registration with the stored phone and closes this screen; cancel
     * only makes the behavior call in login mode and stays here.
     */
    override fun userIsNotExist() {
        if (isLogin()) {
            behavior(
                "登录",
                false,
                "手机号登录页面",
                "引导切换注册弹窗",
                "",
                deviceId
            )
        }
        DialogProvider.showCommonDialog(
            getString(R.string.ume_app_name),
            getString(R.string.question_user_is_not_exist),
            getString(R.string.confirm),
            getString(R.string.cancel),
            object : CommonDialog.ConfirmCallback {
                override fun onConfirm() {
                    if (isLogin()) {
                        behavior(
                            "登录",
                            true,
                            "手机号登录页面",
                            "引导切换注册弹窗",
                            "是",
                            deviceId
                        )
                    }
                    Navigator.navToPhoneRegister(context(), phone)
                    finishActivity()
                }
            },
            object : CommonDialog.CancelCallback {
                override fun onCancel() {
                    if (isLogin()) {
                        behavior(
                            "登录",
                            true,
                            "手机号登录页面",
                            "引导切换注册弹窗",
                            "否",
                            deviceId
                        )
                    }
                }
            }
        ).show(
            supportFragmentManager,
            "JumpRegisterDialog",
            this
        )
    }

    /**
     * The text comes from the caller and both callbacks are null, so neither button triggers
     * anything here.
     */
    override fun showDeviceNumLimitDialog(content: String) {
        DialogProvider.showCommonDialog(
            getString(R.string.title_account_protection),
            content,
            getString(R.string.confirm),
            getString(R.string.cancel),
            null,
            null
        ).show(this.supportFragmentManager, "DeviceNumLimitDialog", this)
    }

    /**
     * Confirm repeats the same login with an extra true argument to phoneLogin; cancel has no
     * callback.
     */
    override fun showCancellationDialogPhone(
        areaCode: String,
        phone: String,
        pwd: String
    ) {
        DialogProvider.showCommonDialog(
            getString(R.string.cancellation_title),
            getString(R.string.cancellation_content),
            getString(R.string.confirm),
            getString(R.string.cancel),
            object : CommonDialog.ConfirmCallback {
                override fun onConfirm() {
                    presenter?.phoneLogin(areaCode, phone, pwd, true)
                }
            },
            null
        )
            .show(
                this.supportFragmentManager,
                "CancellationDialog",
                this
            )
    }

    /**
     * Overload of the no-argument finishActivity used for successful bind and password exits. It
     * writes phone into the cached LoginEntity, then builds a masked form from the first three
     * characters, "***" and the last three, so "13812345678" becomes "138***678"; a blank phone
     * gives "". The masked form goes to UserAccountProvider's user and into EventRefreshPhone
     * together with pwd, which is "" unless the call comes from setPwdSuccess.
     */
    fun finishActivity(
        phone: String,
        pwd: String = ""
    ) {
        val infoCache = InfoCacheUtil.infoCacheRead<LoginEntity>(LoginEntity::class.java)
        infoCache.phone = phone
        InfoCacheUtil.infoCacheWrite(infoCache)
        UserAccountProvider.instance().user.authPhone =
            if (phone.isNotBlank()) phone.substring(
                0,
                3
            ) + "***" + phone.substring(phone.length - 3, phone.length) else ""
        EventBus.getDefault().post(EventRefreshPhone().apply {
            this.phone =
                if (phone.isNotBlank()) phone.substring(
                    0,
                    3
                ) + "***" + phone.substring(phone.length - 3, phone.length) else ""
            this.pwd = pwd
        })
        finishActivity()
    }

}
