/*
 * Records the account and login method after a successful re-login, then calls reLoginSuccess with
 * the event's task. A non-blank userId marks a third-party login: the provider name comes from
 * thirdLoginType or is mapped from accountLoginType, stored phone and password are cleared, and
 * the numeric type is saved under "login_type" and through savePhoneInfo. Otherwise a phone or
 * email login is saved with its credentials. reLoginSuccess runs on every path, even when nothing
 * was saved.
 */
package com.bribemex.kisslive.ui.activity

import com.bribemex.kisslive.engine.provider.UserAccountProvider
import com.bribemex.kisslive.eventbus.EventReLogin
import com.bribemex.kisslive.model.LoginEntity
import com.bribemex.kisslive.model.LoginType
import com.bribemex.kisslive.net.bean.resp.RespLogin
import com.bribemex.kisslive.util.Constants
import com.bribemex.kisslive.util.mmkv.MMKVUtil

/**
 * runLogin supplies the user record that gets saved, while it is the response handed to
 * reLoginSuccess.
 */
private fun MainActivity.saveReLoginAccount(loginEntity: LoginEntity, runLogin: RespLogin, it: RespLogin, event: EventReLogin) {
    if(loginEntity.userId.isNotBlank()) {
        var loginType = ""
        // A non-blank thirdLoginType is used as-is, so it must equal one of the lowercase names
        // matched below, or no account is saved.
        if(loginEntity.thirdLoginType.isNotBlank()) {
            loginType = loginEntity.thirdLoginType
        } else {
            // accountLoginType holds the numeric constant as a string. For example,
            // Constants.LoginType.Google.value rendered with toString maps to "google", and any
            // other value gives an empty name.
            loginType = when(loginEntity.accountLoginType) {
                Constants.LoginType.Google.value.toString() -> {
                    "google"
                }
                Constants.LoginType.FaceBook.value.toString() -> {
                    "facebook"
                }
                Constants.LoginType.Line.value.toString() -> {
                    "line"
                }
                Constants.LoginType.Twitter.value.toString() -> {
                    "twitter"
                }
                else -> {
                    ""
                }
            }
        }

        // These are cleared before the user check, so they are wiped even when runLogin.user is
        // null and nothing else is saved.
        UserAccountProvider.instance().setPhone("")
        UserAccountProvider.instance().setPwd("")

        val user = runLogin.user
        user?.let {
            var currentLoginType: LoginType? = null
            when (loginType) {
                "google" -> currentLoginType = LoginType.GOOGLE
                "twitter" -> currentLoginType = LoginType.TWITTER
                "line" -> currentLoginType = LoginType.LINE
                "facebook" -> currentLoginType = LoginType.FACEBOOK
            }
            // userId was already checked as non-blank above, so in effect only an unmatched
            // provider name skips saving.
            if (loginEntity.userId.isNotBlank() && currentLoginType != null) {
                // Each of the four names matched above sets a real constant here, so -1 is not
                // written for them.
                var currentLoginTypeValue = -1
                when (currentLoginType) {
                    LoginType.FACEBOOK -> currentLoginTypeValue = Constants.LoginType.FaceBook.value
                    LoginType.LINE -> currentLoginTypeValue = Constants.LoginType.Line.value
                    LoginType.GOOGLE -> currentLoginTypeValue = Constants.LoginType.Google.value
                    LoginType.TWITTER -> currentLoginTypeValue = Constants.LoginType.Twitter.value
                }
                MMKVUtil.getInstance().encodePrimitive(
                        key = "login_type",
                        o = currentLoginTypeValue
                )
                // Area code and password are saved empty. The phone and email come from the
                // server's user record, and the numeric type is passed as a string.
                UserAccountProvider.instance().savePhoneInfo(
                        "", //areaCode
                        user.phone , //phone
                        "", // password
                        user.email,
                        loginEntity.userId,
                        currentLoginTypeValue.toString(),
                        user
                )
            }
        }
    } else {
        // A phone login needs both a non-blank phone and an accountLoginType equal to the Phone
        // constant's string. Otherwise the email branch is tried, and if neither matches nothing
        // is saved.
        if(loginEntity.phone.isNotBlank() && Constants.LoginType.Phone.value.toString() == loginEntity.accountLoginType) {
            val user = runLogin.user
            user?.let {
                UserAccountProvider.instance().savePhoneInfo(
                        loginEntity.areaCode,
                        loginEntity.phone,
                        loginEntity.pwd,
                        user.email,
                        "",
                        Constants.LoginType.Phone.value.toString(),
                        user
                )
            }
            // login_type, phone and password are written even when runLogin.user is null, unlike
            // the savePhoneInfo call above.
            MMKVUtil.getInstance().encodePrimitive(
                key = "login_type",
                o = Constants.LoginType.Phone.value
            )
            UserAccountProvider.instance().setPhone(loginEntity.phone)
            UserAccountProvider.instance().setPwd(loginEntity.pwd)
        } else if(loginEntity.email.isNotBlank() && Constants.LoginType.Email.value.toString() == loginEntity.accountLoginType) {
            val user = runLogin.user
            user?.let {
                // For email, the phone slot is filled from the user's authPhone, while the
                // password comes from the login entity.
                UserAccountProvider.instance().savePhoneInfo(
                        "",
                        user.authPhone,
                        loginEntity.pwd,
                        user.email,
                        "",
                        Constants.LoginType.Email.value.toString(),
                        user
                )
            }
            MMKVUtil.getInstance().encodePrimitive(
                key = "login_type",
                o = Constants.LoginType.Email.value
            )
            // Only the password is set here; the stored phone is left as it was.
            UserAccountProvider.instance().setPwd(loginEntity.pwd)
        }
    }
    // Runs for every branch, including when no account was saved, and passes false and the event's
    // task through unchanged.
    reLoginSuccess(it, false, event.task)
}
