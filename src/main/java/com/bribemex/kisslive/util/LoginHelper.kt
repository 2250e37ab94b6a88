/*
 * Runs third-party sign-in with Facebook, Google, LINE and Twitter on the activity that the
 * LoginCallback supplies, and caches the resulting profile. Each login method starts an SDK flow
 * from callback.activity(). Google and LINE launch activities under their own request codes,
 * Twitter authorizes through a TwitterAuthClient, and Facebook registers a CallbackManager, so the
 * host activity must forward onActivityResult here for any of them to finish. On success the
 * provider's user id goes to callback.callback with its LoginType, and, when profile data is at
 * hand, a LoginEntity with nickname, avatar, id and a type tag is written through InfoCacheUtil
 * for checkLogin to read back. Failures show a toast and call onError.
 */
package com.bribemex.kisslive.util

import android.app.Activity
import android.content.Intent
import android.content.res.Resources
import android.text.TextUtils
import com.bribemex.kisslive.R
import com.bribemex.kisslive.app.AppApplication
import com.bribemex.kisslive.model.LoginEntity
import com.bribemex.kisslive.model.LoginType
import com.bribemex.kisslive.ui.activity.base.BaseActivity
import com.bribemex.kisslive.util.mmkv.InfoCacheUtil
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.Profile
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.Task
import com.linecorp.linesdk.LineApiResponseCode
import com.linecorp.linesdk.Scope
import com.linecorp.linesdk.auth.LineAuthenticationParams
import com.linecorp.linesdk.auth.LineLoginApi
import com.twitter.sdk.android.core.Callback
import com.twitter.sdk.android.core.DefaultLogger
import com.twitter.sdk.android.core.Result
import com.twitter.sdk.android.core.Twitter
import com.twitter.sdk.android.core.TwitterAuthConfig
import com.twitter.sdk.android.core.TwitterAuthToken
import com.twitter.sdk.android.core.TwitterConfig
import com.twitter.sdk.android.core.TwitterException
import com.twitter.sdk.android.core.TwitterSession
import com.twitter.sdk.android.core.identity.TwitterAuthClient

/**
 * Every flow takes its Activity from callback.activity(), and every result, success or failure, is
 * reported through that same callback.
 */
class LoginHelper @JvmOverloads constructor(var callback: LoginCallback? = null) {
    /**
     * Request codes matched in onActivityResult; any request code other than these three is routed
     * to the Facebook CallbackManager.
     */
    private val GOOGLE_LOGIN = 30001
    private val LINE_LOGIN = 30002
    private val TWITTER_LOGIN = 140
    private var debugMode = false
    private var googleSignInClient: GoogleSignInClient? = null
    /**
     * Created fresh on each loginFacebook; onActivityResult forwards unmatched results to
     * whichever instance is current.
     */
    private var callbackManager: CallbackManager? = null
    /**
     * Kept so that onActivityResult can hand TWITTER_LOGIN results back to the client that started
     * the authorization.
     */
    private var mTwitterAuthClient: TwitterAuthClient? = null

    fun loginFacebook() {
        // The result handler is registered before the login starts, so the answer has somewhere to
        // go; each call registers again on the shared LoginManager.
        initFacebook()
        // Asks only for public_profile; the answer arrives through onActivityResult and the
        // CallbackManager.
        callback?.activity()?.let { LoginManager.getInstance().logInWithReadPermissions(it, listOf("public_profile")) }
    }

    fun loginGoogle() {
        // The client is rebuilt on every call; the chosen account comes back under GOOGLE_LOGIN
        // and is resolved in handleSignInResult.
        initGoogle()
        val intent = googleSignInClient?.signInIntent
        callback?.activity()?.startActivityForResult(intent, GOOGLE_LOGIN)
    }

    fun loginLine() {
        val channelId = AppApplication.mContext.getResources().getString(R.string.line_channel_id)
        // An empty channel id resource ends the call quietly, with no toast and no onError.
        if (TextUtils.isEmpty(channelId)) {
            return
        }
        try {
            val intent = callback?.activity()?.let {
                LineLoginApi.getLoginIntent(
                        it, channelId, LineAuthenticationParams.Builder().scopes(listOf<Scope>(Scope.PROFILE)).build()
                )
            }

            callback?.activity()?.startActivityForResult(intent, LINE_LOGIN)
        } catch (e: Exception) {
            toast(R.string.login_failure)
            callback?.onError()
        }
    }

    fun loginTwitter() {
        initTwitter()
        authTwitter()
    }

    fun logoutFacebook() {
        LoginManager.getInstance().logOut()
    }

    fun logoutGoogle() {
        initGoogle()
        googleSignInClient?.signOut()
    }

    fun logoutLine() {

    }

    /**
     * Reads back the LoginEntity that the success handlers below store through InfoCacheUtil.
     */
    fun checkLogin(): LoginEntity? {
        return InfoCacheUtil.infoCacheRead(LoginEntity::class.java)
    }


    private fun initFacebook() {
        callbackManager = CallbackManager.Factory.create()
        LoginManager.getInstance().registerCallback(callbackManager, object : FacebookCallback<LoginResult> {
            override fun onSuccess(loginResult: LoginResult) {
                // The user id is reported before the profile lookup, so callback.callback fires
                // even when no LoginEntity ends up cached.
                val userId: String = loginResult.accessToken.userId
                callback?.callback(userId, LoginType.FACEBOOK)
                val accessToken = AccessToken.getCurrentAccessToken()
                if (accessToken != null) {
                    // The profile is read right after the fetch is started; the entity is cached
                    // only if a current profile is already present at that moment.
                    Profile.fetchProfileForCurrentAccessToken()
                    val profileWithImageSize: Profile? = Profile.getCurrentProfile()
                    if (profileWithImageSize != null) {
                        // Avatar URI is requested at 160 by 160.
                        val avatarUrl = profileWithImageSize.getProfilePictureUri(160, 160).toString()
                        val nickName = profileWithImageSize.name
                        val loginEntity = LoginEntity()
                        loginEntity.avatar = avatarUrl
                        loginEntity.nickName = "$nickName"
                        loginEntity.userId = userId
                        loginEntity.thirdLoginType = "facebook"
                        InfoCacheUtil.infoCacheWrite(loginEntity)
                    }
                }
            }

            override fun onCancel() {
                log("onCancel")
                toast(R.string.login_failure)
                callback?.onError()
            }

            override fun onError(error: FacebookException) {
                log("onError $error")
                toast(R.string.login_failure)
                callback?.onError()
            }
        })
    }

    private fun initGoogle() {
        var gso: GoogleSignInOptions? = null
        // Without resources, googleSignInClient ends up null, and the ?. calls in loginGoogle and
        // logoutGoogle then skip the client.
        val mResources: Resources? = AppApplication.mContext?.getResources()
        if (mResources != null) {
            val webClientId = mResources.getString(R.string.google_client_id)
            // Default sign-in plus an ID token for the web client id and the email address.
            gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestIdToken(webClientId).requestEmail().build()
        }
        googleSignInClient = if (gso != null) GoogleSignIn.getClient(AppApplication.mContext, gso) else null
    }

    /**
     * 初始化推特
     */
    private fun initTwitter() {
        // Key and secret come from string resources, and the SDK is initialized again with them on
        // every loginTwitter.
        val consumerKey = AppApplication.mContext.getResources().getString(R.string.twitter_consumer_key)
        val consumerSecret = AppApplication.mContext.getResources().getString(R.string.twitter_consumer_secret)
        val twitterConfig = TwitterConfig.Builder(callback?.activity())
                .logger(DefaultLogger(3))
                .twitterAuthConfig(TwitterAuthConfig(consumerKey, consumerSecret))
                .debug(false)
                .build()
        Twitter.initialize(twitterConfig)
    }

    private fun authTwitter() {
        // A new client per login replaces the one that onActivityResult forwards to.
        mTwitterAuthClient = TwitterAuthClient()
        mTwitterAuthClient?.authorize(callback?.activity(), object : Callback<TwitterSession>() {
            override fun success(result: Result<TwitterSession>?) {
                val authToken: TwitterAuthToken? = result?.data?.authToken
                val nickName: String? = result?.data?.userName
                val userId: String? = result?.data?.userId?.toString()
                // A null or blank user id is treated the same as the failure callback.
                if (userId != null && !userId.isBlank()) {
                    callback?.callback(userId, LoginType.TWITTER)
                    val loginEntity = LoginEntity()
                    loginEntity.nickName = nickName ?: ""
                    // Avatar is stored as an empty string for Twitter logins.
                    loginEntity.avatar = ""
                    loginEntity.userId = userId
                    loginEntity.thirdLoginType = "twitter"
                    InfoCacheUtil.infoCacheWrite(loginEntity)
                } else {
                    toastNow(R.string.login_failure)
                    callback?.onError()
                }
            }

            override fun failure(exception: TwitterException?) {
                toastNow(R.string.login_failure)
                log(exception?.message)
                callback?.onError()
            }
        })
    }


    /**
     * Must be called from the host activity's onActivityResult. For example, requestCode 30001
     * goes to handleSignInResult, 30002 to the LINE parser, 140 to the Twitter client, and any
     * other value to callbackManager.
     */
    fun onActivityResult(activity: BaseActivity, requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == GOOGLE_LOGIN) {
            val task = GoogleSignIn.getSignedInAccountFromIntent(data)
            handleSignInResult(task)
        } else if (requestCode == LINE_LOGIN) {
            handleLineLoginInfo(resultCode, data)

        }else if (requestCode == TWITTER_LOGIN) {
            mTwitterAuthClient?.onActivityResult(requestCode, resultCode, data)
        }else {
            callbackManager?.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * After this, later results reach no listener, since every report goes through callback?.
     */
    fun onDestroy() {
        callback = null
    }
    /**
     * getResult throws ApiException for a failed sign-in, which signs the client out and reports
     * the error; a null account or id ends without any report.
     */
    fun handleSignInResult(completedTask: Task<GoogleSignInAccount?>) {
        try {
            val account = completedTask.getResult(ApiException::class.java)
            if (account != null) {
                val userId = account.id
                if (userId != null) {
                    callback?.callback(userId, LoginType.GOOGLE)
                    val imageUrl = account.getPhotoUrl()
                    val userName = account.getDisplayName()
                    val loginEntity = LoginEntity()
                    loginEntity.nickName = if (userName != null) userName else ""
                    loginEntity.avatar = "$imageUrl"
                    loginEntity.userId = userId
                    loginEntity.thirdLoginType = "google"
                    InfoCacheUtil.infoCacheWrite(loginEntity)
                }
            }
        } catch (e: ApiException) {
            logoutGoogle()
            log("signInResult:failed code=" + e.getStatusCode())
            toast(R.string.login_failure)
            callback?.onError()
        }
    }

    private fun handleLineLoginInfo(resultCode: Int, intent: Intent?) {
        val result = LineLoginApi.getLoginResultFromIntent(intent)

        // Only SUCCESS with a non-empty profile user id counts as a login; CANCEL and every other
        // code show the same toast and report an error.
        when (result.responseCode) {
            LineApiResponseCode.SUCCESS -> {
                val accessToken = result.lineCredential?.accessToken?.tokenString
                val profile = result.lineProfile
                val userId = profile?.userId
                if (!TextUtils.isEmpty(userId)) {
                    // The !! is covered by the isEmpty check, which also rejects null.
                    callback?.callback(userId!!, LoginType.LINE)
                    val loginEntity = LoginEntity()
                    loginEntity.nickName = result.lineProfile?.displayName ?: ""
                    loginEntity.avatar = "${result.lineProfile?.pictureUrl}"
                    loginEntity.userId = userId!!
                    loginEntity.thirdLoginType = "line"
                    InfoCacheUtil.infoCacheWrite(loginEntity)
                }
                else {
                    toast(R.string.login_failure)
                    callback?.onError()
                }
            }
            LineApiResponseCode.CANCEL -> {
                // Login canceled by user.
                toast(R.string.login_failure)
                callback?.onError()
            }
            else -> {
                // Login canceled due to other error.
                toast(R.string.login_failure)
                callback?.onError()
            }
        }
   }


    /**
     * Implemented by the host: callback receives the provider user id and type on success, onError
     * fires for a failed attempt, and activity supplies the Activity for every SDK call.
     */
    interface LoginCallback {
        fun callback(userId: String, loginType: LoginType)
        fun onError()
        fun activity(): Activity?
    }
}
