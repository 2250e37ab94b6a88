/*
 * Shows whether the signed-in user has a bound email, a bound phone and a password, and opens the
 * screen that changes each one when its row is tapped. Each set* helper takes a value and falls
 * back to the cached UserAccountProvider user when that value is blank. It then picks the
 * bound/unbound or change/set label. initData fills all three labels from the cached user, and
 * later EventBus refresh events pass new values through the same helpers. Registration happens in
 * initView and is undone in onDestroy. mPhone and mEmail keep the last non-blank values and are
 * handed to SetPwdActivity.
 */
package com.bribemex.kisslive.ui.activity

import com.bribemex.kisslive.R
import com.bribemex.kisslive.engine.provider.UserAccountProvider
import com.bribemex.kisslive.eventbus.EventRefreshEmail
import com.bribemex.kisslive.eventbus.EventRefreshPhone
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.navigate.Navigator
import com.bribemex.kisslive.ui.activity.base.BaseActivity
import com.bribemex.kisslive.util.behavior
import kotlinx.android.synthetic.main.activity_account_security.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

@Layout(R.layout.activity_account_security)
class AccountSecurityActivity : BaseActivity() {

    /**
     * Holds the last non-blank email that was seen. Blank values never overwrite it, so it stays
     * empty only until an email is found.
     */
    private var mEmail: String = ""
    private var mPhone: String = ""

    private fun setEmailStatusTv(email: String) {
        val userEmail = if (email.isBlank()) {
            UserAccountProvider.instance().user?.email ?: ""
        } else {
            email
        }
        if (userEmail.isNotBlank()) {
            mEmail = userEmail
            emailStatusTv?.text = getString(R.string.setting_bind)
        } else {
            emailStatusTv?.text = getString(R.string.setting_unbind)
        }
    }

    private fun setPhoneStatusTv(phone: String) {
        val userPhone = if (phone.isBlank()) {
            UserAccountProvider.instance().user?.authPhone ?: ""
        } else {
            phone
        }
        if (userPhone.isNotBlank()) {
            mPhone = userPhone
            phoneStatusTv?.text = getString(R.string.setting_bind)
        } else {
            phoneStatusTv?.text = getString(R.string.setting_unbind)
        }
    }

    private fun setPwdTitle(pwd: String) {
        val userPwd = if (pwd.isBlank()) {
            UserAccountProvider.instance().user?.authPwd ?: ""
        } else {
            pwd
        }
        // A password that is set (authPwd, or the one just set) is changed; none is set.
        if (userPwd.isNotBlank()) {
            privacy_policy_tv?.text = getString(R.string.change_password)
        } else {
            privacy_policy_tv?.text = getString(R.string.set_password)
        }
    }

    override fun initData() {
        setPwdTitle("")
        setPhoneStatusTv("")
        setEmailStatusTv("")
        bindPhoneLay?.setOnClickListener {
            Navigator.navToBindPhone(mContext)
        }
        bindEmailLay?.setOnClickListener {
            behavior("设置页面", true, "账户安全", "绑定邮箱")
            Navigator.navToBindEmail(mContext)
        }
        setPwdLay?.setOnClickListener {
            SetPwdActivity.intent(this, mPhone, mEmail)
        }
        bindingPhoneLay?.setOnClickListener {
            Navigator.navToBindPhoneList(mContext)
        }
    }

    override fun initView() {
        setupSystemBar()
        systemHolder?.initHeight()
        // The guard avoids registering twice, which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        backIv?.setOnClickListener {
            finishActivity()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    @Subscribe
    fun onEvent(event: EventRefreshPhone) {
        // Null event fields become "", so the helpers fall back to the cached user's values
        // instead of showing unbound.
        setPhoneStatusTv(event.phone ?: "")
        setPwdTitle(event.pwd ?: "")
    }

    @Subscribe
    fun onEvent(event: EventRefreshEmail) {
        setEmailStatusTv(event.email ?: "")
    }
}
