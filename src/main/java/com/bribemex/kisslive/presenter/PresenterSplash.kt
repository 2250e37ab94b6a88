/*
 * Restores the saved session when the app starts, then moves on to the splash ad and the next
 * screen. init reads the stored account and picks a third-party, phone or email re-login from its
 * fields, and each of these sends one request whose answer goes to a shared LoginSubscriber. On
 * success that subscriber writes the token, user id, flags and task-reward data into the
 * providers, NativeDataHolder and MMKV. showAdThenNext then either navigates at once or shows the
 * ad and navigates after adShowTime. Failures lead to the login page, a device-limit dialog or a
 * cancellation dialog. Once destory nulls view and cancels adJob, later callbacks reach no screen.
 */
package com.bribemex.kisslive.presenter

import com.bribemex.kisslive.app.CommonInfoProvider
import com.bribemex.kisslive.engine.provider.UserAccountProvider
import com.bribemex.kisslive.model.LoginEntity
import com.bribemex.kisslive.model.LoginType
import com.bribemex.kisslive.navigate.NativeDataHolder
import com.bribemex.kisslive.net.NetInfoProvider
import com.bribemex.kisslive.net.apis.AppApi
import com.bribemex.kisslive.net.apis.UserApi
import com.bribemex.kisslive.net.bean.resp.RespLogin
import com.bribemex.kisslive.net.bean.resp.SplashAdRes
import com.bribemex.kisslive.net.bean.resp.TaskRewardFullEntity
import com.bribemex.kisslive.net.okhttp.def.DefaultSubscriber
import com.bribemex.kisslive.presenter.view.ViewSplash
import com.bribemex.kisslive.util.Constants
import com.bribemex.kisslive.util.LoginHelper
import com.bribemex.kisslive.util.StringUtil
import com.bribemex.kisslive.util.coroutines.CoroutinesUtil
import com.bribemex.kisslive.util.mmkv.MMKVUtil
import com.bribemex.kisslive.util.toJson
import com.bribemex.kisslive.util.writeUserDataToFile
import com.netease.htprotect.HTProtect
import kotlinx.coroutines.Job
import javax.inject.Inject

/**
 * 启动页：用本地保存的账号静默重新登录，登录成功后展示开屏广告，再去资料页或首页；没有可用账号时去登录页
 */
class PresenterSplash @Inject constructor(private var view: ViewSplash?) {

    /** 开屏广告展示时长 */
    private val adShowTime = 3000L

    /**
     * The delayed jump scheduled while an ad is shown, kept so that destory can cancel it and no
     * nav2Next fires after the screen is gone.
     */
    private var adJob: Job? = null

    fun init() {
        // Any exception while reading the saved account counts as having no account, so the user
        // lands on the login page instead of the app failing at start.
        val account: LoginEntity? = try {
            LoginHelper().checkLogin()
        } catch (e: Exception) {
            null
        }
        if (account == null) {
            view?.nav2Login()
            return
        }
        // When thirdLoginType is blank, the numeric accountLoginType is mapped to the same
        // lowercase names that thirdLogin(String, String) accepts; for example the Google value
        // gives "google". Any other value, including phone or email, gives a blank name, which
        // rules out the third-party branch below.
        val thirdType = account.thirdLoginType.ifBlank {
            when (account.accountLoginType) {
                Constants.LoginType.Google.value.toString() -> "google"
                Constants.LoginType.FaceBook.value.toString() -> "facebook"
                Constants.LoginType.Line.value.toString() -> "line"
                Constants.LoginType.Twitter.value.toString() -> "twitter"
                else -> ""
            }
        }
        when {
            // Branches are tried in order, so a user id with a known third-party name wins even
            // when a phone or email is also saved. Phone and email each also need accountLoginType
            // to equal their own constant; any other combination goes to the login page.
            account.userId.isNotBlank() && thirdType.isNotBlank() -> thirdLogin(account.userId, thirdType)
            account.phone.isNotBlank() && Constants.LoginType.Phone.value.toString() == account.accountLoginType ->
                phoneLogin(account.areaCode, account.phone, account.pwd)
            // Email re-login sends an empty auth code and asks for the password login mode.
            account.email.isNotBlank() && Constants.LoginType.Email.value.toString() == account.accountLoginType ->
                emailLogin("", account.email, account.pwd, Constants.EmailLoginType.Pwd.value)
            else -> view?.nav2Login()
        }
    }

    /**
     * The server receives StringUtil.getPassword(pwd), while LoginSubscriber keeps the pwd given
     * here and stores it on success. restoreAccountFlag is passed straight to the API, and init
     * leaves it false.
     */
    fun phoneLogin(areaCode: String, phone: String, pwd: String, restoreAccountFlag: Boolean = false) {
        AppApi.phoneLogin(areaCode, phone, StringUtil.getPassword(pwd), restoreAccountFlag)
            .subscribe(LoginSubscriber(areaCode, phone, "", pwd, "", Constants.LoginType.Phone.value) {
                // Runs only when the server answers 32999; the dialog gets area code, phone and
                // password with the phone forget-password type.
                view?.showCancellationDialogPhone(areaCode, phone, pwd, Constants.ForgetPwdType.Phone.value)
            })
    }

    fun emailLogin(authCode: String, email: String, pwd: String, type: Int, restoreAccountFlag: Boolean = false) {
        UserApi.emailLogin(authCode, email, StringUtil.getPassword(pwd), type, restoreAccountFlag)
            .subscribe(LoginSubscriber("", "", email, pwd, "", Constants.LoginType.Email.value) {
                // Reuses the phone-style dialog with a blank area code and the email in the phone
                // position, marked with the email forget-password type.
                view?.showCancellationDialogPhone("", email, pwd, Constants.ForgetPwdType.Email.value)
            })
    }

    /**
     * @param loginType 保存的第三方登录类型：google / facebook / line / twitter
     */
    fun thirdLogin(account: String, loginType: String) {
        // Unknown names map to null, which sends the user to login instead of calling the typed
        // overload.
        val type = when (loginType) {
            "google" -> LoginType.GOOGLE
            "facebook" -> LoginType.FACEBOOK
            "line" -> LoginType.LINE
            "twitter" -> LoginType.TWITTER
            else -> null
        }
        if (account.isBlank() || type == null) {
            view?.nav2Login()
            return
        }
        thirdLogin(account, type)
    }

    /**
     * typeValue is the numeric login type that LoginSubscriber saves with the account and under
     * login_type; an unmatched enum gives -1.
     */
    fun thirdLogin(account: String, loginType: LoginType, restoreAccountFlag: Boolean = false) {
        val typeValue = when (loginType) {
            LoginType.GOOGLE -> Constants.LoginType.Google.value
            LoginType.FACEBOOK -> Constants.LoginType.FaceBook.value
            LoginType.LINE -> Constants.LoginType.Line.value
            LoginType.TWITTER -> Constants.LoginType.Twitter.value
            else -> -1
        }
        // The HTProtect token is fetched first and sent with the login request, so both steps run
        // in an IO coroutine instead of on the caller's thread; the subscription is made from that
        // coroutine.
        CoroutinesUtil.launchIO {
            val token = HTProtect.getToken(20000, "YOUR_HTPROTECT_APP_ID").token
            AppApi.thirdLogin(account, loginType, token, restoreAccountFlag)
                .subscribe(LoginSubscriber("", "", "", "", account, typeValue) {
                    view?.showCancellationDialogThird(account, loginType)
                })
        }
    }

    /**
     * Cancels the pending ad jump and drops the view. Requests still in flight complete later, but
     * their view?. calls then reach nothing.
     */
    fun destory() {
        adJob?.cancel()
        adJob = null
        view = null
    }

    /**
     * 登录成功后请求开屏广告：有广告先展示广告和跳过按钮，到时间后再跳转
     */
    private fun showAdThenNext(skipUserInfo: Boolean, needProfile: Boolean) {
        // Every outcome ends in nav2Next: at once when there is no ad, when the ad has no image
        // URL, or on an API or network error, and otherwise after adShowTime.
        AppApi.getSplashAD().subscribe(object : DefaultSubscriber<SplashAdRes>() {
            override fun onSuccess(data: SplashAdRes?) {
                val ad = data?.splashAd
                if (ad == null || ad.imageUrl.isNullOrBlank()) {
                    view?.nav2Next(skipUserInfo, needProfile)
                    return
                }
                view?.onADResult(ad, skipUserInfo, needProfile)
                view?.showSkip(skipUserInfo, needProfile)
                // With adShowTime at 3000 the jump comes three seconds after the ad and skip
                // button are shown, unless destory cancels adJob first.
                adJob = CoroutinesUtil.launchMainDelay({
                    view?.nav2Next(skipUserInfo, needProfile)
                }, adShowTime)
            }

            override fun onApiError(code: Int, msg: String?, data: Any?) {
                view?.nav2Next(skipUserInfo, needProfile)
            }

            override fun onNetError(msg: String?) {
                view?.nav2Next(skipUserInfo, needProfile)
            }
        })
    }

    /**
     * 三种登录方式共用的结果处理：保存登录信息和账号，账号已注销时弹确认框，其他失败去登录页
     */
    private inner class LoginSubscriber(
        private val areaCode: String,
        private val phone: String,
        private val email: String,
        private val pwd: String,
        private val thirdAccount: String,
        private val loginType: Int,
        private val onCancelled: () -> Unit
    ) : DefaultSubscriber<RespLogin>() {

        /**
         * A response without a user counts as a failed login and goes to the login page.
         */
        override fun onSuccess(login: RespLogin?) {
            val user = login?.user
            if (user == null) {
                view?.nav2Login()
                return
            }
            // The raw response is written to a file in an IO coroutine; the rest of this method
            // runs on without waiting for that write.
            CoroutinesUtil.launchIO { writeUserDataToFile(login.toJson()) }
            NetInfoProvider.setUserId(user.userId ?: "")
            NetInfoProvider.setHttpToken(login.tk ?: "")
            UserAccountProvider.instance().setGm(login.isGm ?: "")
            UserAccountProvider.instance().setFastMode(login.simpleMode.toString())
            UserAccountProvider.instance().setInvisibilityJoin(login.incognitoMode.toString())
            UserAccountProvider.instance().setPhone(phone)
            UserAccountProvider.instance().setPwd(pwd)
            // Task switches are stored as "1" or blank. When a switch is off only its flag is
            // cleared, and its reward data tag is not written.
            NativeDataHolder.saveData("hideLotteryGuideEntrance", "1" == login.hideLotteryGuideEntrance)
            NativeDataHolder.saveData("taskRewardShowSwitchTag", if (login.registerTaskSwitch == true) "1" else "")
            if (login.registerTaskSwitch == true) {
                NativeDataHolder.saveData("taskRewardDataTag",
                    TaskRewardFullEntity("", login.registerRewardDesc ?: "", login.registerRewardList ?: emptyList()))
            }
            NativeDataHolder.saveData("taskRewardShowSwitchTag1", if (login.dailyLoginTaskSwitch == true) "1" else "")
            if (login.dailyLoginTaskSwitch == true) {
                NativeDataHolder.saveData("taskRewardDataTag1",
                    TaskRewardFullEntity(login.dailyLoginRewardTitle ?: "", login.dailyLoginRewardDesc ?: "", login.dailyLoginRewardList ?: emptyList()))
            }
            login.relationInfo?.let { CommonInfoProvider.saveRelationInfo(it) }
            login.mountParam?.let { CommonInfoProvider.saveMountParam(it) }
            // save runs before savePhoneInfo. Blank phone or email fall back to the server's
            // values, so a third-party login stores user.phone and user.email.
            UserAccountProvider.instance().save("启动页重新登录成功", user, true)
            UserAccountProvider.instance().savePhoneInfo(areaCode, phone.ifBlank { user.phone }, pwd,
                email.ifBlank { user.email }, thirdAccount, loginType.toString(), user)
            CommonInfoProvider.saveLoginInfo(login)
            // login_type keeps the numeric type this subscriber was built with, for example -1 for
            // an unmatched third-party enum.
            MMKVUtil.instance.encodePrimitive("login_type", loginType)
            // Both flags are "1" strings: any other value, null included, counts as false.
            showAdThenNext("1" == login.isSkipUserInfoPage, "1" == login.jumpToData)
        }

        /**
         * 32999 runs the login-specific cancellation callback, 25993 and 25994 show the server
         * message in the device-limit dialog, and every other code sends the user to login.
         */
        override fun onApiError(code: Int, msg: String?, data: Any?) {
            when (code) {
                32999 -> onCancelled()
                25993, 25994 -> view?.showDeviceNumLimitDialog(msg ?: "")
                else -> view?.nav2Login()
            }
        }

        /**
         * A network failure also goes to the login page; no retry is made.
         */
        override fun onNetError(msg: String?) {
            view?.nav2Login()
        }
    }
}
