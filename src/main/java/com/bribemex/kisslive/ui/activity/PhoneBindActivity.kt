/*
 * Runs a multi-step phone-binding and password flow by swapping fragments into one container, with
 * the "account" intent extra choosing the first step. Each fragment gets a callback object that
 * passes user input to the injected presenter. The presenter answers through the ViewPhoneBind
 * methods, which choose the next fragment or post events and finish. Phone details captured at the
 * input step are kept in fields and reused for the code step, and the setPwd and changePhone flags
 * set at startup steer the later branches.
 */
package com.bribemex.kisslive.ui.activity

import android.content.Context
import android.os.Bundle
import androidx.lifecycle.LifecycleOwner
import com.bribemex.kisslive.R
import com.bribemex.kisslive.eventbus.EventRefreshPhone
import com.bribemex.kisslive.eventbus.EventSetPwdSuccess
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.presenter.PresenterPhoneBind
import com.bribemex.kisslive.presenter.view.ViewPhoneBind
import com.bribemex.kisslive.ui.activity.base.DaggerBaseActivity
import com.bribemex.kisslive.ui.fragment.CheckPasswordFragment
import com.bribemex.kisslive.ui.fragment.CodeInputBindFragment
import com.bribemex.kisslive.ui.fragment.PasswordBindPhoneFragment
import com.bribemex.kisslive.ui.fragment.PasswordSetFragmentNew
import com.bribemex.kisslive.ui.fragment.PhoneBindInputFragment
import com.bribemex.kisslive.ui.fragment.base.BaseFragment
import com.bribemex.kisslive.ui.view.SystemBarPlaceHolder
import com.bribemex.kisslive.ui.view.TitleView
import com.bribemex.kisslive.util.mmkv.MMKVUtil
import com.bribemex.kisslive.util.toast
import javax.inject.Inject
import org.greenrobot.eventbus.EventBus

/**
 * 手机号绑定/更换 页
 */
@Layout(R.layout.activity_bind_phone)
class PhoneBindActivity : DaggerBaseActivity(), ViewPhoneBind {
    /**
     * Injected by Dagger; every call goes through ?. so nothing is sent if injection has not
     * happened.
     */
    @Inject
    @JvmField
    var presenter: PresenterPhoneBind? = null

    /**
     * True only for the "setPassword" entry; it makes the phone step call checkPhone and lets
     * checkPhoneResult act.
     */
    private var setPwd = false

    /**
     * Read in checkRegisteredResult to send an unregistered number to changePhone() instead of
     * bindPhone().
     */
    private var changePhone:Boolean=false
    /**
     * These three stay empty until the phone callback fills them; bindPhone reads them to build
     * the code step.
     */
    var country = ""
    var areaCode = ""
    var phone = ""

    /**
     * Gates the system back press in onBackPressedSupport; it starts as true.
     */
    private var canBack = true

    override fun initData() {
    }

    override fun initView() {
        setupSystemBar()
        findViewById<SystemBarPlaceHolder>(R.id.systemHolder).initHeight()

        findViewById<TitleView>(R.id.titleView).setOnBackClick {
            finishActivity()
        }
        initFragments()
    }

    private fun initFragments() {
        // A missing extra or an unlisted value matches no branch, so no fragment is placed and the
        // container stays empty.
        val account = intent.getStringExtra("account")
        when (account) {
            "phone" -> {
                replaceFragment(getPhoneInputFragment())
            }
            "changePhone" -> {
                changePhone = true
                replaceFragment(getPhoneInputFragment())
            }
            "changePassword" -> {
                replaceFragment(getCheckPasswordFragment())
            }
            "setPassword"->{
                // This must come before getPhoneInputFragment, because that method reads setPwd
                // when it picks the title.
                setPwd=true
                replaceFragment(getPhoneInputFragment())
            }
        }
    }

    private fun getPhoneInputFragment(): PhoneBindInputFragment {
        val phoneBindInputFragment = PhoneBindInputFragment()
        // The title is written to MMKV when the fragment is built, so it reflects setPwd at that
        // moment.
        MMKVUtil.getInstance().encodePrimitive(
            "PhoneBindInputFragment_title",
            resources?.getString(if (setPwd) R.string.verify_bind_phone else R.string.input_your_phone_number)
        )
        phoneBindInputFragment.callBack = object : PhoneCallback {
            // In "setPassword" mode this calls checkPhone(phone, code); otherwise it calls
            // checkRegistered with the same arguments.
            override fun next(country: String, code: String, phone: String) {
                this@PhoneBindActivity.country = country
                areaCode = code
                this@PhoneBindActivity.phone = phone
                if (setPwd){
                    presenter?.checkPhone(phone,code )
                }else{
                    presenter?.checkRegistered(phone, code)
                }
            }
        }

        return phoneBindInputFragment
    }

    interface PhoneCallback {
        fun next(country: String, code: String, phone: String)
    }

    /**
     * The change-password path starts by checking the old password; the result arrives in
     * checkOldPwdSuccess.
     */
    private fun getCheckPasswordFragment(): BaseFragment {
        val check = CheckPasswordFragment()
        check.callback = object : PasswordCallback {
            override fun check(password: String) {
                presenter?.checkOldPwd(password)
            }
        }
        return check
    }

    interface PasswordCallback {
        fun check(password: String)
    }

    /**
     * The four values go to the fragment as Bundle arguments under the keys country, areaCode,
     * phone and smsCategory.
     */
    private fun getCodeInputFragment(
        country: String,
        areaCode: String,
        phone: String,
        smsCategory: String
    ): CodeInputBindFragment {
        val codeInput = CodeInputBindFragment()
        val bundle = Bundle()
        bundle.putString("country", country)
        bundle.putString("areaCode", areaCode)
        bundle.putString("phone", phone)
        bundle.putString("smsCategory", smsCategory)
        codeInput.arguments = bundle
        return codeInput
    }

    private fun getSetPasswordFragment(): BaseFragment {
        // Building this fragment also retitles the screen as a side effect.
        findViewById<TitleView>(R.id.titleView)?.setTitle(resources.getString(R.string.set_password))
        val psfn = PasswordSetFragmentNew()
        psfn.callBack = object : PhoneRegisterActivityNew.PasswordCallback {
            override fun register(password: String) {
                // Passes an empty old password, unlike the reset path, which passes the password
                // verified in checkOldPwdSuccess.
                presenter?.updatePwd(password,"")
            }
        }
        return psfn
    }


    private fun replaceFragment(fragment: BaseFragment) {
        // Any exception from the transaction, such as a commit after the state is saved, is
        // printed and swallowed, so the current fragment stays.
        try {
            supportFragmentManager.beginTransaction().replace(R.id.layout_container, fragment)
                .commit()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }




    /**
     * Only an unregistered number moves forward; a registered one changes nothing here.
     */
    override fun checkRegisteredResult(isExist: Boolean) {
        if (!isExist) {
            if (changePhone){
                changePhone()
            }else{
                bindPhone()
            }
        }
    }

    fun changePhone() {

    }

    fun bindPhone() {
        // The category "13" given here is the same one that sendSms sends for a resend.
        val codeInputFragment = getCodeInputFragment(country, areaCode, phone, "13")
        codeInputFragment.callBack = object : CodeCallback {
            override fun next(verificationCode: String) {
                presenter?.bindUserPhone(areaCode,phone,verificationCode,"")
            }

            override fun sendSms() {
                presenter?.sendSms(areaCode,phone,"13")
            }
        }
        replaceFragment(codeInputFragment)
    }

    override fun showCodeTipDialog() {
        showCodeTipDialogForChild()
    }


    override fun bindUserPhoneSuccess(authCode: String, password: String) {
        // The event is sticky, so subscribers that register after this post still receive it.
        EventBus.getDefault().postSticky(EventRefreshPhone())
        toast(R.string.successfully)
        finish()
    }

    override fun resetPwdSuccess() {
        EventBus.getDefault().postSticky(EventRefreshPhone())
        // The refresh event is sticky, but the success event is a plain post and reaches only
        // subscribers that are registered now.
        EventBus.getDefault().post(EventSetPwdSuccess())
        toast(R.string.successfully)
        finish()
    }

    /**
     * A false result leaves the password-check fragment in place; a true one captures oldPwd for
     * the later updatePwd call.
     */
    override fun checkOldPwdSuccess(isTure: Boolean, oldPwd: String) {
        if (isTure) {
            val passwordBindPhoneFragment = PasswordBindPhoneFragment()
            passwordBindPhoneFragment.callBack = object : ResetPasswordCallback {
                override fun check(password: String) {
                    presenter?.updatePwd(password,oldPwd)
                }
            }
            replaceFragment(passwordBindPhoneFragment)
        }

    }

    /**
     * This acts only in setPwd mode and only when the number exists, by moving to the set-password
     * step.
     */
    override fun checkPhoneResult(isExist: Boolean) {
        if (setPwd){
            if(isExist)replaceFragment(getSetPasswordFragment())
        }
    }

    interface ResetPasswordCallback {
        fun check(password: String)
    }

    interface CodeCallback {
        fun sendSms()
        fun next(verificationCode: String)
    }

    override fun context(): Context = mContext

    override fun showLoading() {
        showLoadingDialog()
    }

    override fun hideLoading() {
        dismissLoadingDialog()
    }

    override fun lifeCycle(): LifecycleOwner = this

    /**
     * The back press is passed to the superclass only while canBack is true; otherwise it is
     * ignored.
     */
    override fun onBackPressedSupport() {
        if (canBack) {
            super.onBackPressedSupport()
        }
    }
}
