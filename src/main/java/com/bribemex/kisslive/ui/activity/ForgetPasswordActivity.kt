/*
 * Runs the forgot-password flow inside one container by swapping fragments: an email or phone
 * entry screen, then a code entry screen, then a new password screen. Fragment callbacks store the
 * entered country, area code, phone or email in fields and call the injected presenter. The
 * presenter answers through the ViewForgetPassword methods here, and each answer swaps in the next
 * fragment. On the phone path, registration is checked first, and an unknown number gets a dialog
 * offering registration. When the reset succeeds, the activity opens the matching login screen and
 * finishes itself.
 */
package com.bribemex.kisslive.ui.activity

import android.content.Context
import android.os.Bundle

import androidx.constraintlayout.widget.ConstraintLayout

import com.bribemex.kisslive.R
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.navigate.Navigator
import com.bribemex.kisslive.net.bean.req.BaseReqEntity
import com.bribemex.kisslive.presenter.PresenterForgetPassword
import com.bribemex.kisslive.presenter.view.ViewForgetPassword
import com.bribemex.kisslive.ui.activity.base.DaggerBaseActivity
import com.bribemex.kisslive.ui.fragment.CodeInputFragmentNew
import com.bribemex.kisslive.ui.fragment.EmailInputFragment
import com.bribemex.kisslive.ui.fragment.PasswordSetFragmentNew
import com.bribemex.kisslive.ui.fragment.PhoneInputFragmentNew
import com.bribemex.kisslive.ui.fragment.base.BaseFragment
import com.bribemex.kisslive.ui.view.SystemBarPlaceHolder
import com.bribemex.kisslive.ui.widget.TouchDownTextView
import com.bribemex.kisslive.ui.widget.dialog.CommonDialog
import com.bribemex.kisslive.ui.widget.dialog.DialogProvider
import com.bribemex.kisslive.util.Constants
import com.bribemex.kisslive.util.behavior
import com.bribemex.kisslive.util.ViewUtil

import javax.inject.Inject

/**
 * The Layout annotation names the content layout, which must contain the
 * layoutForgetPasswordProcess container that replaceFragment swaps into.
 */
@Layout(R.layout.activity_forget_password)
class ForgetPasswordActivity : DaggerBaseActivity(), ViewForgetPassword {
    /**
     * Intent extra keys read in initView: operateTypeTag picks the email or phone flow, and
     * inputStrTag pre-fills the first entry field.
     */
    companion object {
        @JvmStatic
        val inputStrTag = "inputStrTag"
        @JvmStatic
        val operateTypeTag = "operateTypeTag"
    }

    /**
     * Set by Dagger injection; every call goes through ?. so a missing presenter makes each step a
     * silent no-op.
     */
    @JvmField
    @Inject
    var presenter: PresenterForgetPassword? = null
    /**
     * Defaults to the email flow, so a missing extra or a null intent still gives a working email
     * screen; any value other than the email one is handled as the phone flow.
     */
    private var operateType = Constants.ForgetPwdType.Email.value
    private var inputStr = ""
    /**
     * Written by the entry-screen callbacks and read later by checkRegisteredResult, the code
     * callbacks and forgetPwd, so they carry input across fragment swaps.
     */
    var country: String = ""
    var code: String = ""
    var phone: String = ""
    var authCode: String = ""
    var email = ""
    /**
     * Read once when the activity is built and passed to every behavior call; a null device id
     * becomes an empty string.
     */
    val deviceId = BaseReqEntity.DeviceInfo().deviceId ?: ""

    /**
     * Packs every value into the fragment arguments; callers pass empty strings for the fields
     * their path does not use, e.g. the email path sends empty country, area code and phone.
     */
    private fun getCodeInputFragment(
        country: String, areaCode: String, phone: String,
        smsCategory: String, email: String, type: Int
    ): CodeInputFragmentNew {
        return CodeInputFragmentNew().apply {
            arguments = Bundle().apply {
                putString("country", country)
                putString("areaCode", areaCode)
                putString("phone", phone)
                putString("smsCategory", smsCategory)
                putString("email", email)
                putInt("operateType", type)
            }
        }

    }

    /**
     * Builds the first email screen with the password layout hidden; of its callbacks, only
     * jumpCodeLogin does anything here.
     */
    private fun getEmailInputFragment(showPwd: Boolean, inputEmail: String): EmailInputFragment {
        return EmailInputFragment().apply {
            arguments = Bundle().apply {
                putBoolean(EmailInputFragment.showPwdLayoutTag, showPwd)
                putString(EmailInputFragment.inputEmailTag, inputEmail)
            }
            callBack = object : EmailLoginActivity.EmailLoginCallback {
                override fun next(email: String, pwd: String) {

                }

                override fun jumpForgetPwd(inputStr: String) {

                }

                override fun jumpCodeLogin(email: String) {
                    behavior(
                        "\u767b\u5f55", true,
                        "\u90ae\u7bb1\u5fd8\u8bb0\u5bc6\u7801\u9875\u9762",
                        "\u4e0b\u4e00\u6b65", "",
                        deviceId
                    )
                    // Saved on the activity so the password step can send it to forgetPwd after
                    // the code fragment has replaced this one.
                    this@ForgetPasswordActivity.email = email
                    if (!email.isNullOrBlank() && email.contains("@")) {
                        getCodeInputFragment(
                            "", "", "", "", email,
                            Constants.EmailSMSType.ForgetPwd.value
                        )
                            .apply {
                                callBack = object : PhoneLoginActivity.CodeCallback {
                                    override fun enterCode() {

                                    }

                                    // The presenter replies with checkEmailSMSSuccess when the
                                    // code is accepted.
                                    override fun next(verificationCode: String) {
                                        this@ForgetPasswordActivity.presenter?.checkEmailCode(email, verificationCode)
                                    }

                                    // Sends the code to the address given by the fragment, using
                                    // the email forget-password type, and leaves area code and
                                    // phone empty.
                                    override fun sendEmailSms(email: String) {
                                        this@ForgetPasswordActivity.presenter?.sendSms(
                                            "", "", "12",
                                            email,
                                            Constants.EmailSMSType.ForgetPwd.value.toString(),
                                            "2"
                                        )
                                    }

                                    override fun sendSms(validateImgType: String) {

                                    }

                                }
                            }.let {
                                replaceFragment(it)
                            }
                    } else {
                        replaceFragment(getEmailInputFragment(false, email))
                    }


                }
            }
        }
    }

    /**
     * Builds the first phone screen with the password layout hidden; only jumpCodeBind continues
     * the flow.
     */
    private fun getPhoneInputFragment(showPwd: Boolean, inputPhone: String): PhoneInputFragmentNew {
        return PhoneInputFragmentNew().apply {
            arguments = Bundle().apply {
                putBoolean(PhoneInputFragmentNew.showPwdLayoutTag, showPwd)
                putString(PhoneInputFragmentNew.inputPhoneTag, inputPhone)
            }
            callBack = object : PhoneLoginActivity.PhoneCallback {
                override fun next(country: String, code: String, phone: String, pwd: String) {
                }

                override fun jumpForgetPwd(inputStr: String) {
                }

                override fun jumpCodeBind(country: String, code: String, phone: String, pwd: String) {
                    behavior(
                        "\u767b\u5f55", true,
                        "\u624b\u673a\u53f7\u5fd8\u8bb0\u5bc6\u7801\u9875\u9762",
                        "\u4e0b\u4e00\u6b65", "",
                        deviceId
                    )
                    this@ForgetPasswordActivity.country = country
                    this@ForgetPasswordActivity.code = code
                    this@ForgetPasswordActivity.phone = phone
                    // No fragment is swapped here; the next screen depends on the presenter
                    // calling checkRegisteredResult.
                    this@ForgetPasswordActivity.presenter?.checkRegistered(phone = phone, areaCode = code)
                }

            }
        }
    }

    private fun getPwdInputFragment(parent: String): PasswordSetFragmentNew {
        return PasswordSetFragmentNew().apply {
            arguments = Bundle().apply {
                putString(PasswordSetFragmentNew.parentTag, parent)
            }
            callBack = object : PhoneRegisterActivityNew.PasswordCallback {
                // Runs from whichever path reached the password screen, and uses isEmail to pick
                // the behavior call and which of phone or email is filled.
                override fun register(password: String) {
                    if (isEmail()) {
                        behavior(
                            "\u767b\u5f55", true,
                            "\u90ae\u7bb1\u5fd8\u8bb0\u5bc6\u7801\u9875\u9762",
                            "\u8bbe\u7f6e\u5bc6\u7801\u9875\u9762",
                            "\u4e0b\u4e00\u6b65",
                            deviceId
                        )
                    } else {
                        behavior(
                            "\u767b\u5f55", true,
                            "\u624b\u673a\u53f7\u5fd8\u8bb0\u5bc6\u7801\u9875\u9762",
                            "\u8bbe\u7f6e\u5bc6\u7801\u9875\u9762",
                            "\u4e0b\u4e00\u6b65",
                            deviceId
                        )
                    }
                    // Exactly one of phone or email is non-empty, chosen by operateType, and the
                    // presenter reports success through resetPwdSuccess.
                    this@ForgetPasswordActivity.presenter?.forgetPwd(
                        newPwd = password,
                        phone = if (isEmail()) "" else this@ForgetPasswordActivity.phone,
                        email = if (isEmail()) this@ForgetPasswordActivity.email else ""
                    )
                }
            }
        }
    }

    /**
     * Depends on operateType and inputStr from initView; before that runs, the email default and
     * an empty input are used.
     */
    private fun initFragments() {
        if (isEmail()) {
            replaceFragment(getEmailInputFragment(false, inputStr))
        } else {
            replaceFragment(getPhoneInputFragment(false, inputStr))
        }
    }

    /**
     * Each step replaces the previous fragment in one container without using the back stack, so
     * the back button and backImage end the activity instead of returning to an earlier step.
     */
    private fun replaceFragment(fragment: BaseFragment) {
        // commit throws IllegalStateException if called after the activity saved its state; the
        // exception is only printed, and the screen stays on the old step.
        try {
            supportFragmentManager.beginTransaction()
                .replace(R.id.layoutForgetPasswordProcess, fragment)
                .commit()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Tapping the root layout closes the soft keyboard, so tapping outside a field hides it.
     */
    override fun initData() {
        findViewById<TouchDownTextView>(R.id.backImage)?.setOnClickListener { finishActivity() }
        findViewById<ConstraintLayout>(R.id.rootLayout)?.setOnClickListener { ViewUtil.closeInputWindow(this@ForgetPasswordActivity) }
        initFragments()
    }

    override fun initView() {
        setupSystemBar(R.color.transparent)
        findViewById<SystemBarPlaceHolder>(R.id.systemHolder).initHeight()

        // getIntExtra already returns the email default when the extra is missing; the elvis only
        // covers a null intent.
        operateType =
            intent?.getIntExtra(operateTypeTag, Constants.ForgetPwdType.Email.value)
                ?: Constants.ForgetPwdType.Email.value
        // A missing extra leaves the first entry field empty.
        inputStr = intent?.getStringExtra(inputStrTag) ?: ""
        if (isEmail()) {
            behavior(
                "\u767b\u5f55", false,
                "\u90ae\u7bb1\u5fd8\u8bb0\u5bc6\u7801\u9875\u9762",
                "",
                "",
                deviceId
            )
        } else {
            behavior(
                "\u767b\u5f55", false,
                "\u624b\u673a\u53f7\u5fd8\u8bb0\u5bc6\u7801\u9875\u9762",
                "",
                "",
                deviceId
            )
        }
    }

    /**
     * Offers registration to an unknown phone number or email; the behavior calls run only on the
     * phone path, but the dialog is shown on both.
     */
    private fun userIsNotExisted() {
        if (!isEmail()) {
            //上报切换注册弹窗
            behavior(
                "\u767b\u5f55", false,
                "\u624b\u673a\u53f7\u5fd8\u8bb0\u5bc6\u7801\u9875\u9762",
                "\u5f15\u5bfc\u5207\u6362\u6ce8\u518c\u5f39\u7a97",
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
                    if (!isEmail()) {
                        //确认切换注册
                        behavior(
                            "\u767b\u5f55", true,
                            "\u624b\u673a\u53f7\u5fd8\u8bb0\u5bc6\u7801\u9875\u9762",
                            "\u5f15\u5bfc\u5207\u6362\u6ce8\u518c\u5f39\u7a97",
                            "\u662f",
                            deviceId
                        )
                    }
                    // Confirming leaves this flow for phone registration with an empty argument
                    // and closes this screen; cancelling keeps the user on the current step.
                    Navigator.navToPhoneRegister(context(), "")
                    finishActivity()
                }
            },
            object : CommonDialog.CancelCallback {
                override fun onCancel() {
                    if (!isEmail()) {
                        behavior(
                            "\u767b\u5f55", true,
                            "\u624b\u673a\u53f7\u5fd8\u8bb0\u5bc6\u7801\u9875\u9762",
                            "\u5f15\u5bfc\u5207\u6362\u6ce8\u518c\u5f39\u7a97",
                            "\u5426",
                            deviceId
                        )
                    }

                }
            }
        )
            .show(
                supportFragmentManager,
                "JumpLoginDialog",
                this
            )
    }

    /**
     * Reached after the presenter accepts a phone code from checkRegisteredResult's code fragment.
     */
    override fun checkPhoneSMSSuccess(authCode: String) {
        behavior(
            "\u767b\u5f55", false,
            "\u624b\u673a\u53f7\u5fd8\u8bb0\u5bc6\u7801\u9875\u9762",
            "\u4e0b\u4e00\u6b65",
            "\u9a8c\u8bc1\u6210\u529f",
            deviceId
        )
        // Kept on the activity before the swap, because the code fragment is discarded when the
        // password fragment replaces it.
        this.authCode = authCode
        val pwdInputFragment = getPwdInputFragment(Constants.SetPwdType.PhoneForget.value)
        replaceFragment(pwdInputFragment)
    }

    /**
     * The email path's counterpart of checkPhoneSMSSuccess; the authCode and email arguments are
     * not stored, and the password step reads the email field saved earlier.
     */
    override fun checkEmailSMSSuccess(authCode: String, email: String) {
        if (isEmail()) {
            behavior(
                "\u767b\u5f55", false,
                "\u90ae\u7bb1\u5fd8\u8bb0\u5bc6\u7801\u9875\u9762",
                "\u4e0b\u4e00\u6b65",
                "\u9a8c\u8bc1\u6210\u529f",
                deviceId
            )
        }
        // The EmailForget parent tag tells the password fragment which flow opened it.
        val pwdInputFragment = getPwdInputFragment(Constants.SetPwdType.EmailForget.value)
        replaceFragment(pwdInputFragment)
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
     * On success, builds the phone code screen from the country, area code and phone saved by
     * jumpCodeBind, with the email left empty.
     */
    override fun checkRegisteredResult(isRegistered: Boolean) {
        if (!isRegistered) {//未注册
            userIsNotExisted()
        } else {
            (getCodeInputFragment(country, code, phone, "12", "", Constants.EmailSMSType.ForgetPwd.value)).apply {
                callBack = object : PhoneLoginActivity.CodeCallback {
                    override fun next(verificationCode: String) {
                        // Passes phone and area code from the activity fields rather than the
                        // fragment, so both must still hold the values from jumpCodeBind.
                        this@ForgetPasswordActivity.presenter?.checkPhoneCode(
                            this@ForgetPasswordActivity.phone,
                            verificationCode,
                            this@ForgetPasswordActivity.code
                        )
                    }

                    // Resends the SMS with the validateImgType supplied by the fragment; the email
                    // arguments stay empty.
                    override fun sendSms(validateImgType: String) {
                        this@ForgetPasswordActivity.presenter?.sendSms(
                            this@ForgetPasswordActivity.code,
                            this@ForgetPasswordActivity.phone,
                            "12", "", "", validateImgType
                        )
                    }

                    override fun enterCode() {
                    }

                    override fun sendEmailSms(email: String) {

                    }
                }
            }.let {
                replaceFragment(it)
            }
        }
    }

    override fun showCodeTipDialog() {
        showCodeTipDialogForChild()
    }

    /**
     * The original operateType picks the login screen: the email flow opens email login and the
     * phone flow opens phone login. Both branches finish this activity, so back does not return to
     * the reset screens.
     */
    override fun resetPwdSuccess() {
        if (Constants.ForgetPwdType.Email.value == this.operateType) {
            Navigator.navToEmailLogin(
                this,
                Constants.EmailSMSType.Login.value, ""
            )
            finishActivity()
        } else {
            Navigator.navToPhoneLogin(
                this,
                Constants.EmailSMSType.Login.value
            )
            finishActivity()
        }
    }

    /**
     * Shared by every branch that differs between flows; only an exact match with the email value
     * counts as email.
     */
    private fun isEmail(): Boolean {
        return Constants.ForgetPwdType.Email.value == operateType
    }
}
