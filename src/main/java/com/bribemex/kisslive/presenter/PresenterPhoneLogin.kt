/*
 * Puts two phone-auth presenters behind one ViewPhoneLogin. Login, registration checks and code
 * checks go to PresenterPhoneLoginNew, while SMS sending and registration go to
 * PresenterPhoneRegisterNew. Both presenters report to one relay object that forwards to the view.
 * Password reset and profile saving call the network APIs directly: they show loading first and
 * hide it in every callback. Calls made through view?. are skipped while the view is null.
 */
package com.bribemex.kisslive.presenter

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import com.bribemex.kisslive.R
import com.bribemex.kisslive.app.CommonInfoProvider
import com.bribemex.kisslive.engine.provider.UserAccountProvider
import com.bribemex.kisslive.net.apis.AppApi
import com.bribemex.kisslive.net.apis.UserApi
import com.bribemex.kisslive.net.bean.resp.RespLogin
import com.bribemex.kisslive.net.okhttp.def.DefaultSubscriber
import com.bribemex.kisslive.presenter.view.ViewPhoneLogin
import com.bribemex.kisslive.presenter.view.ViewPhoneLoginNew
import com.bribemex.kisslive.presenter.view.ViewPhoneRegisterNew
import com.bribemex.kisslive.util.StringUtil
import com.bribemex.kisslive.util.toast
import javax.inject.Inject

/**
 * 手机号登录 / 注册（第三方登录后补资料也走这里）：登录、校验、验证码和注册交给新版的两个 Presenter，
 * 结果转回 ViewPhoneLogin
 */
class PresenterPhoneLogin @Inject constructor(private var view: ViewPhoneLogin?) {

    /** 正在校验的验证码属于注册（true）还是找回密码（false） */
    private var checkingForRegister = false

    /** 新版两个 Presenter 的回调都转给 ViewPhoneLogin */
    private val relay = object : ViewPhoneLoginNew, ViewPhoneRegisterNew {
        override fun showCodeTipDialog() {
            view?.showCodeTipDialog()
        }

        // Only the phone is forwarded. Whether the code was for registration or a reset comes from
        // the flag that checkAuthCode set.
        override fun checkSMSSuccess(phone: String, code: String) {
            // PresenterPhoneLoginNew 传入的第一个参数是验证码
            view?.checkAuthCodeSuccess(phone, checkingForRegister)
        }

        // This callback and the three empty ones below have no counterpart on ViewPhoneLogin, so
        // they are dropped.
        override fun checkSMSSuccess(code: String) {
        }

        // A missing user reaches the view as not registered, the same as
        // checkRegisteredResult(false).
        override fun userIsNotExist() {
            view?.checkRegisteredResult(false)
        }

        override fun checkHasPwd(showBindPhoneSuccess: Boolean, loginPhone: String) {
        }

        override fun setPwdSuccess(phone: String, code: String) {
        }

        override fun bindPhoneSuccess(loginPhone: String, showLoginSuccess: Boolean) {
        }

        override fun registerSuccess(phone: String, code: String, password: String, inviteCode: String) {
            // PresenterPhoneRegisterNew 依次传入 isSkipUserInfoPage、hometownId、hometown、hometownIcon
            view?.registerSuccess(RespLogin().apply {
                // The four strings are packed into a RespLogin, so the view receives the
                // registration result in its usual type.
                isSkipUserInfoPage = phone
                hometownId = code
                hometown = password
                hometownIcon = inviteCode
            })
        }

        // context and lifecycle require the view to be present, while the other forwards skip a
        // null view.
        override fun context(): Context = view!!.context()

        override fun lifecycle(): LifecycleOwner = view!!.lifecycle()

        override fun showLoading() {
            view?.showLoading()
        }

        override fun hideLoading() {
            view?.hideLoading()
        }

        override fun checkRegisteredResult(isRegisted: Boolean) {
            view?.checkRegisteredResult(isRegisted)
        }

        override fun loginSuccess(bindPhone: Boolean, isExamine: Boolean) {
            view?.loginSuccess(bindPhone, isExamine)
        }

        override fun showCancellationDialogPhone(ban: String, ban_ll: String, ban_note: String) {
            view?.showCancellationDialogPhone(ban, ban_ll, ban_note)
        }

        override fun showDeviceNumLimitDialog(ban_note: String) {
            view?.showDeviceNumLimitDialog(ban_note)
        }
    }

    /**
     * Both presenters share the relay, so their results reach the same view and read the same
     * checkingForRegister flag.
     */
    private val loginPresenter = PresenterPhoneLoginNew(relay)

    private val registerPresenter = PresenterPhoneRegisterNew(relay)

    fun checkRegistered(phone: String, areaCode: String) {
        loginPresenter.checkRegistered(phone, areaCode)
    }

    fun phoneLogin(areaCode: String, phone: String, pwd: String, restoreAccountFlag: Boolean = false) {
        loginPresenter.phoneLogin(areaCode, phone, pwd, restoreAccountFlag)
    }

    fun sendSms(areaCode: String, phone: String, smsCategory: String, validateImgType: String) {
        registerPresenter.sendSms(areaCode, phone, smsCategory, validateImgType)
    }

    /**
     * @param isRegister true：注册的验证码（类型 11），false：找回密码的验证码（类型 12）
     */
    fun checkAuthCode(areaCode: String, phone: String, authCode: String, isRegister: Boolean) {
        // Set before the request so that the success callback reads the matching purpose. Another
        // checkAuthCode call made before the reply overwrites it.
        checkingForRegister = isRegister
        loginPresenter.checkPhoneCode(phone, authCode, areaCode, if (isRegister) "11" else "12")
    }

    fun phoneRegister(areaCode: String, phone: String, authCode: String, pwd: String) {
        registerPresenter.phoneRegister(areaCode, phone, authCode, pwd)
    }

    /**
     * 找回密码：重设成功后回到手机号输入页
     */
    fun forgetPwd(areaCode: String, phone: String, authCode: String, pwd: String) {
        view?.showLoading()
        // The password goes through StringUtil.getPassword before it is sent. Every outcome hides
        // loading. API errors toast the server message, and network errors toast a fixed string.
        AppApi.forgetPwd(areaCode, phone, authCode, StringUtil.getPassword(pwd)).subscribe(object : DefaultSubscriber<Any>() {
            override fun onSuccess(data: Any?) {
                view?.hideLoading()
                view?.resetPwdSuccess()
            }

            override fun onApiError(code: Int, message: String?, data: Any?) {
                view?.hideLoading()
                message.toast()
            }

            override fun onNetError(message: String?) {
                view?.hideLoading()
                R.string.net_error.toast()
            }
        })
    }

    /**
     * 注册后补全资料，保存成功后进入首页
     */
    fun saveUserInfo(avatar: String, nick: String, birthday: String, gender: String, hometownId: String?, invitationCode: String?) {
        view?.showLoading()
        UserApi.updateSelfInfo(avatar, nick, birthday, gender, hometownId, null, invitationCode)
            .subscribe(object : DefaultSubscriber<RespLogin>() {
                override fun onSuccess(login: RespLogin?) {
                    // Each part of the reply is saved only when present, and all of it is saved
                    // before loading is hidden.
                    login?.relationInfo?.let { CommonInfoProvider.saveRelationInfo(it) }
                    login?.mountParam?.let { CommonInfoProvider.saveMountParam(it) }
                    login?.user?.let { UserAccountProvider.instance().updateUser(it) }
                    view?.hideLoading()
                    // Ends in the same loginSuccess path as a login, with both flags false.
                    view?.loginSuccess(false, false)
                }

                override fun onApiError(code: Int, message: String?, data: Any?) {
                    view?.hideLoading()
                    message.toast()
                }

                override fun onNetError(message: String?) {
                    view?.hideLoading()
                    R.string.net_error.toast()
                }
            })
    }
}
