/*
 * Runs the login screen: it shows login methods, starts the matching sign-in flow and routes the
 * presenter's results to the next screen. initData asks PresenterLogin for the login config, the
 * user agreement and the privacy policy. The answers arrive in getConfigSuccess,
 * getUserAgreementSuccess and getPrivacyProtocolSuccess, which save settings to MMKV, fill the two
 * RecyclerViews and bind the policy links. A click goes through clickLoginType to LoginHelper, to
 * a phone or email screen, or to TikTok OAuth, whose PKCE verifier is stored in MMKV before
 * authorizing and read back when the redirect arrives in onCreate or onNewIntent. loginSuccess and
 * registerSuccess navigate onward and finish this screen; EventBus is registered in initView and
 * unregistered in onDestroy.
 */
package com.bribemex.kisslive.ui.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.dranovel.simple_network_engine.other.DebugLog
import com.bribemex.kisslive.R
import com.bribemex.kisslive.ToolsForThisProject
import com.bribemex.kisslive.app.CommonInfoProvider
import com.bribemex.kisslive.eventbus.EventLoadLoginFeedback
import com.bribemex.kisslive.eventbus.EventLoginSuccess
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.model.LoginType
import com.bribemex.kisslive.navigate.Navigator
import com.bribemex.kisslive.net.apis.BaseApi
import com.bribemex.kisslive.net.bean.entity.LoginTypeEntity
import com.bribemex.kisslive.net.bean.req.BaseReqEntity
import com.bribemex.kisslive.net.bean.resp.RespLogin
import com.bribemex.kisslive.net.bean.resp.RespLoginConfig
import com.bribemex.kisslive.nim.common.util.media.ImageUtil
import com.bribemex.kisslive.presenter.PresenterLogin
import com.bribemex.kisslive.presenter.view.ViewLogin
import com.bribemex.kisslive.ui.activity.base.DaggerBaseActivity
import com.bribemex.kisslive.ui.adapter.LoginThirdTypeAdapter
import com.bribemex.kisslive.ui.adapter.LoginTypeAdapter
import com.bribemex.kisslive.ui.view.SystemBarPlaceHolder
import com.bribemex.kisslive.ui.widget.TouchDownTextView
import com.bribemex.kisslive.ui.widget.dialog.CommonDialog
import com.bribemex.kisslive.ui.widget.dialog.CommonErrorDialog
import com.bribemex.kisslive.ui.widget.dialog.DialogProvider
import com.bribemex.kisslive.ui.widget.dialog.LoginFeedbackDialog
import com.bribemex.kisslive.util.AppUtil
import com.bribemex.kisslive.util.CrashTrigger
import com.bribemex.kisslive.util.Constants
import com.bribemex.kisslive.util.LoginHelper
import com.bribemex.kisslive.util.ViewUtil
import com.bribemex.kisslive.util.behavior
import com.bribemex.kisslive.util.behaviorNow
import com.bribemex.kisslive.util.clear
import com.bribemex.kisslive.util.getDpInt
import com.bribemex.kisslive.util.toJson
import com.bribemex.kisslive.util.visible
import com.bribemex.kisslive.util.coroutines.CoroutinesUtil
import com.bribemex.kisslive.util.mmkv.MMKVUtil
import com.tiktok.open.sdk.auth.AuthApi
import com.tiktok.open.sdk.auth.AuthRequest
import com.tiktok.open.sdk.auth.AuthResponse
import com.tiktok.open.sdk.auth.utils.PKCEUtils
import com.tiktok.open.sdk.core.appcheck.TikTokAppCheckUtil
import javax.inject.Inject
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * 登录界面
 */
@Layout(R.layout.activity_login)
class LoginActivity : DaggerBaseActivity(), LoginHelper.LoginCallback,
    ViewLogin {

    /**
     * Injected by Dagger and set to null in onDestroy, so any later presenter?. call does nothing.
     */
    @JvmField
    @Inject
    var presenter: PresenterLogin? = null
    /**
     * Created in initData, so activity results and login clicks that arrive before that are
     * ignored through the safe calls.
     */
    private var loginHelper: LoginHelper? = null
    /**
     * Sent as the last argument of every behavior tracking call; an empty string is used when
     * DeviceInfo has no id.
     */
    val deviceId = BaseReqEntity.DeviceInfo().deviceId ?: ""

    //默认的登录方式列表，带背景图
    private val loginTypeList = ArrayList<LoginTypeEntity>().apply {
        //google
        LoginTypeEntity().apply {
            // Built-in entries use an Int resource id as their background; getConfigSuccess
            // replaces this list with server-supplied types whenever the config carries any.
            this.loginTypeId = Constants.LoginType.Google.value
            this.name = "google"
            this.logo = ""
            this.background = R.mipmap.bg_login_a
        }.let {
            add(it)
        }
        //facebook
        LoginTypeEntity().apply {
            this.loginTypeId = Constants.LoginType.FaceBook.value
            this.name = "facebook"
            this.logo = ""
            this.background = R.mipmap.bg_login_b
        }.let {
            add(it)
        }
    }

    //默认的其他登录方式：手机，邮箱，line，twitter
    private val loginThirdTypeList = ArrayList<LoginTypeEntity>().apply {
        //phone
        LoginTypeEntity().apply {
            // Icon-row defaults set only the id and an Int logo resource, with no name or
            // background.
            this.loginTypeId = Constants.LoginType.Phone.value
            this.logo = R.mipmap.login_type_phone
        }.let {
            add(it)
        }
        //email
        LoginTypeEntity().apply {
            this.loginTypeId = Constants.LoginType.Email.value
            this.logo = R.mipmap.login_type_email
        }.let {
            add(it)
        }
        //line
        LoginTypeEntity().apply {
            this.loginTypeId = Constants.LoginType.Line.value
            this.logo = R.mipmap.login_type_line
        }.let {
            add(it)
        }
        //twitter
        LoginTypeEntity().apply {
            this.loginTypeId = Constants.LoginType.Twitter.value
            this.logo = R.mipmap.login_type_twiiter
        }.let {
            add(it)
        }
    }

    /**
     * Assigned in onCreate and again in checkTikTok before each authorization;
     * handleTikTokAuthResponse checks isInitialized before using it.
     */
    private lateinit var authApi: AuthApi

    /**
     * Starts three presenter requests whose results come back through the *Success callbacks; the
     * login lists stay empty until the config answer arrives.
     */
    override fun initData() {
        presenter?.getConfig()
        presenter?.loadUserAgreement()
        presenter?.loadPrivacyProtocol()
        loginHelper = LoginHelper(this)
        activity().findViewById<TouchDownTextView>(R.id.login_encountered_problems)
            ?.setOnClickListener {
                // Passes true for this user-started request, while the automatic requests from
                // onError, onRestart and EventLoadLoginFeedback pass false.
                presenter?.loadFeedback(true)
                behavior(
                    "登录", true,
                    "登录页面", "遇到问题",
                    "", deviceId
                )
            }
        CrashTrigger.getInstance.setUserId()

        //预发布环境时弹出提示
        if (BaseApi.isPreviewEncrypt()) {
            Toast.makeText(this, "Current environment is pre-release", Toast.LENGTH_LONG).show()
        }
    }

    override fun initView() {
        setupSystemBar(R.color.transparent)
        activity().findViewById<SystemBarPlaceHolder>(R.id.systemHolder).initHeight()
        // The guard is needed because EventBus throws if the same subscriber registers twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        behavior(
            "登录", false,
            "登录页面", "", "", deviceId
        )
        // Decodes the background image sized to the screen's width and height, not at full
        // resolution; onDestroy clears this root view again.
        activity().findViewById<ConstraintLayout>(R.id.loginActivityRoot)?.background =
            BitmapDrawable(
                ImageUtil.decodeBitmapConsideringSize(
                    resources,
                    R.mipmap.ic_login_bg,
                    ViewUtil.getScreenSize(activity()).width(),
                    ViewUtil.getScreenSize(activity()).height()
                )
            )
        // Shows at once any error text that the launching intent carried.
        showErrorDialog()
    }

    /**
     * LoginHelper delivers the third-party id here; the loading dialog appears before any delay so
     * the user sees progress.
     */
    override fun callback(id: String, type: LoginType) {
        showLoading()
        //距 WatchMan 初始化不足 2 秒时，延迟发起第三方登录
        val deviceTime = MMKVUtil.getInstance()
            .decodePrimitive("WatchManInitTime", Long::class.java)
            ?: 0L
        // Example: with WatchManInitTime stored 1200 ms ago, deltaGap is 1200, which is not above
        // 2000, so the delay is 2000 + 500 − 1200 = 1300 ms and login fires 2500 ms after that
        // time. With the key missing, the time defaults to 0, so deltaGap is huge and login runs
        // at once.
        val deltaGap = System.currentTimeMillis() - deviceTime
        val gap = 2000L
        if (deltaGap > gap) {
            presenter?.thirdLogin(id, type)
        } else {
            CoroutinesUtil.launchMainDelay(lifecycleScope, {
                presenter?.thirdLogin(id, type)
            }, if (deltaGap < gap) gap + 500 - deltaGap else gap)
        }
    }

    /**
     * needProfileUpdate picks the profile screen, which also gets isNewUser; otherwise the app
     * goes to the main screen. This screen finishes in both cases.
     */
    override fun loginSuccess(isNewUser: Boolean, needProfileUpdate: Boolean) {
        hideLoading()
        if (needProfileUpdate) {
            Navigator.navToProfileUpData(this, isNewUser, "", "", "")
        } else {
            Navigator.navToMain(this)
        }
        finishActivity()
    }

    /**
     * The whole RespLogin goes to the screen for saving third-party account info, and this screen
     * then finishes.
     */
    override fun registerSuccess(data: RespLogin) {
        hideLoading()
        Navigator.navToThirdLoginSaveInfo(this, data)
        finishActivity()
    }

    /**
     * Saves server settings to MMKV under fixed keys, then splits the login types between the two
     * lists; a null config falls back to the defaults.
     */
    override fun getConfigSuccess(config: RespLoginConfig?) {
        config?.apply {
            val isHWP =
                Constants.UploadType.HWOBS.value == this.fileUploadType
            // True only when fileUploadType matches the HWOBS upload type value.
            CommonInfoProvider.hwOBS = isHWP
            if (!countryId.isNullOrBlank()) {
                MMKVUtil.getInstance().encodePrimitive("ipCountryId_ipCountryId", countryId)
            }
            if (!this.recommendEmail.isNullOrBlank()) {
                MMKVUtil.getInstance()
                    .encodePrimitive("domainList", recommendEmail)
            }
            // A count of zero or less is not written, so any earlier stored value stays.
            if (sendEmailCountDown > 0) {
                MMKVUtil.getInstance()
                    .encodePrimitive("sendEmailCountDown", sendEmailCountDown)
            }
            // The SMS countdown list is stored as JSON under the key "sendEmailCountDownList".
            if (!sendSmsCountDown.isNullOrEmpty()) {
                MMKVUtil.getInstance().encodePrimitive(
                    "sendEmailCountDownList",
                    toJson(sendSmsCountDown)
                )
            }
            // Always written, so a missing URL overwrites any earlier value with an empty string.
            MMKVUtil.getInstance()
                .encodePrimitive("newGoogleReCaptchaUrl", googleReCaptchaUrl ?: "")
            if (!isDisplay.isNullOrBlank()) {
                MMKVUtil.getInstance()
                    .encodePrimitive("showInvitationCodeLayout", this.isDisplay)
            }
            // A null or empty server list keeps the built-in defaults for both rows.
            if (loginTypeConfig.isNullOrEmpty()) {
                setLoginRv(loginTypeList)
                setLoginThirdRv(loginThirdTypeList)
            } else {
                //有背景图的放入主列表，其余放入其他登录方式列表
                this.loginTypeConfig?.apply {
                    // Both default lists are emptied so only server-supplied types are shown.
                    loginTypeList.clear()
                    loginThirdTypeList.clear()
                    forEach {
                        // A background that is not a String, such as an Int, sends the entry to
                        // the icon row. A null passes this String? check and is handled by the
                        // blank check below. Example: "" or null goes to the icon row, and any
                        // non-blank string goes to the main list.
                        if (it.background !is String?) {
                            loginThirdTypeList.add(it)
                            return@forEach
                        }
                        if ((it.background as String?).isNullOrBlank()) {
                            loginThirdTypeList.add(it)
                            return@forEach
                        }
                        loginTypeList.add(it)
                    }
                    setLoginRv(loginTypeList)
                    setLoginThirdRv(loginThirdTypeList)
                }
            }
        } ?: run {
            // A null config shows the built-in defaults.
            setLoginRv(loginTypeList)
            setLoginThirdRv(loginThirdTypeList)
        }
    }

    /**
     * The click opens the URL in the in-app HTML screen only if the activity has not been
     * destroyed.
     */
    override fun getPrivacyProtocolSuccess(url: String) {
        activity().findViewById<TouchDownTextView>(R.id.privacyPolicy)
            ?.setOnClickListener {
                if (!AppUtil.checkActivityDestroy(mContext)) {
                    Navigator.navToHtml(mContext, url, null)
                }
            }
    }

    /**
     * A null link does nothing. With isSubmitCheck true the page opens directly; otherwise it is
     * shown in LoginFeedbackDialog and the popup is tracked.
     */
    override fun getFeedbackSuccess(link: String?, isSubmitCheck: Boolean) {
        link?.let {
            if (isSubmitCheck) {
                Navigator.navToHtml(mContext, it, "")
            } else {
                LoginFeedbackDialog().apply {
                    arguments = Bundle().apply {
                        putString("url", it)
                    }
                }.show(supportFragmentManager, "login_feedback", activity())
                // 监控feedback弹窗
                val common = arrayOf(
                    "feedback弹窗", "", "",
                    BaseReqEntity.DeviceInfo().deviceId ?: ""
                )
                // The four common values are spread in as the remaining tracking arguments.
                behaviorNow("登录", false, *common)

            }
        }
    }

    override fun getUserAgreementSuccess(url: String) {
        activity().findViewById<TouchDownTextView>(R.id.termsOfService)?.setOnClickListener {
            if (!AppUtil.checkActivityDestroy(mContext)) {
                Navigator.navToHtml(mContext, url, null)
            }
        }
    }

    /**
     * Both confirm and cancel callbacks are null, so the dialog only informs the user.
     */
    override fun showDeviceNumLimitDialog(content: String) {
        val protectDialog = DialogProvider.showCommonDialog(
            getString(R.string.title_account_protection), content,
            getString(R.string.confirm),
            getString(R.string.cancel),
            null, null
        )
        protectDialog.show(supportFragmentManager, "DeviceNumLimitDialog", this)
    }

    /**
     * Confirming calls thirdLogin again for the same account and type with a third argument of
     * true. The dialog is skipped if the activity is already destroyed.
     */
    override fun showCancellationDialogThird(account: String, loginType: LoginType) {
        if (!AppUtil.checkActivityDestroy(this)) {
            val cancellationDialog = DialogProvider.showCommonDialog(
                getString(R.string.cancellation_title), getString(R.string.cancellation_content),
                getString(R.string.cancellation_yes),
                getString(R.string.cancellation_no),
                object : CommonDialog.ConfirmCallback {
                    override fun onConfirm() {
                        presenter?.thirdLogin(account, loginType, true)
                    }
                }, null
            )
            cancellationDialog.show(supportFragmentManager, "CancellationDialog", this)
        }
    }

    /**
     * 带背景图的登录方式
     */
    private fun setLoginRv(list: List<LoginTypeEntity>) {
        // Does nothing if the view is missing from the layout.
        activity().findViewById<RecyclerView>(R.id.loginRv)?.apply {
            visible(this)
            setLayoutManager(
                LinearLayoutManager(
                    this.context,
                    RecyclerView.VERTICAL,
                    false
                )
            )
            // A click hands the entry's loginTypeId to clickLoginType.
            adapter = LoginTypeAdapter(list) {
                clickLoginType(it)
            }
            // Every item except the last gets a 20 dp bottom gap. With two entries, only position
            // 0 gets it.
            addItemDecoration(object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(
                    outRect: Rect,
                    view: View,
                    parent: RecyclerView,
                    state: RecyclerView.State
                ) {
                    super.getItemOffsets(outRect, view, parent, state)
                    val position = parent.getChildLayoutPosition(view)
                    if (position != list.size - 1) {
                        //最后一项不设置下间距
                        outRect.set(0, 0, 0, getDpInt(20))
                    }
                }
            })
            ViewUtil.setNoFlash(this)
        }
    }

    /**
     * 登录方式带logo
     */
    private fun setLoginThirdRv(list: List<LoginTypeEntity>) {
        activity().findViewById<RecyclerView>(R.id.loginThirdRv)?.apply {
            visible(this)
            setLayoutManager(
                LinearLayoutManager(
                    this.context,
                    RecyclerView.HORIZONTAL,
                    false
                )
            )
            // Taps on icons go through the same clickLoginType dispatch as the main list.
            adapter = LoginThirdTypeAdapter(list) {
                clickLoginType(it)
            }
            addItemDecoration(object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(
                    outRect: Rect,
                    view: View,
                    parent: RecyclerView,
                    state: RecyclerView.State
                ) {
                    super.getItemOffsets(outRect, view, parent, state)
                    val position = parent.getChildLayoutPosition(view)
                    // When AppUtil.isAr() is true, every icon except the last gets a 25 dp left
                    // inset. Otherwise every icon except the first does; with four icons,
                    // positions 1 to 3 are inset.
                    if (AppUtil.isAr()){
                        // 阿拉伯左右对调
                        if (position != list.size - 1) {
                            //最后一项不设置左间距
                            outRect.set(getDpInt(25), 0, 0, 0)
                        }
                    } else {
                        if (position != 0) {
                            //第一项不设置左间距
                            outRect.set(getDpInt(25), 0, 0, 0)
                        }
                    }
                }
            })
            ViewUtil.setNoFlash(this)
        }
    }

    private fun showErrorDialog() {
        // A missing or blank "ErrorDialogText" extra shows no dialog.
        val errorDialogText = intent?.getStringExtra("ErrorDialogText") ?: ""
        if (errorDialogText.isNotBlank()) {
            CommonErrorDialog().apply {
                arguments = Bundle().apply {
                    putString("content", errorDialogText)
                }
            }.show(supportFragmentManager, "CommonErrorDialog", activity())
        }
    }

    /**
     * Presenter errors lead to an automatic feedback load with the false flag.
     */
    override fun onError() {
        presenter?.loadFeedback(false)
    }

    /**
     * Maps a loginTypeId to its flow and to a platform label for tracking. An unknown id starts
     * nothing but is still tracked with an empty label.
     */
    private fun clickLoginType(loginType: Int) {
        val clickPlatform = if (loginType == Constants.LoginType.Google.value) {
            //google
            loginHelper?.loginGoogle()
            "Google"
        } else if (loginType == Constants.LoginType.FaceBook.value) {
            //facebook
            loginHelper?.loginFacebook()
            "Facebook"
        } else if (loginType == Constants.LoginType.Phone.value) {
            //phone
            Navigator.navToPhoneLogin(this, Constants.EmailSMSType.Login.value)
            "Phone"
        } else if (loginType == Constants.LoginType.Email.value) {
            //email
            Navigator.navToEmailLogin(this, Constants.EmailSMSType.Login.value, "")
            "Email"
        } else if (loginType == Constants.LoginType.Line.value) {
            //line
            loginHelper?.loginLine()
            "Line"
        } else if (loginType == Constants.LoginType.Twitter.value) {
            //twitter
            loginHelper?.loginTwitter()
            "Twitter"
        } else if (loginType == Constants.LoginType.TikTok.value) {
            // Reachable only when the server config lists TikTok, because neither built-in list
            // contains it.
            checkTikTok()
            "TikTok"
        } else {
            ""
        }
        behavior(
            "登录", true,
            "登录页面", clickPlatform,
            "", deviceId
        )
    }

    /**
     * Passes every activity result to loginHelper after the base class has handled it.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        loginHelper?.onActivityResult(this, requestCode, resultCode, data)
    }


    override fun showLoading() {
        showLoadingDialog()
    }

    override fun hideLoading() {
        dismissLoadingDialog()
    }

    override fun lifecycle(): LifecycleOwner {
        return this
    }

    override fun activity(): Activity {
        return this
    }

    /**
     * Cleanup happens before super.onDestroy: unregister from EventBus, clear the root view,
     * release loginHelper and drop the presenter.
     */
    override fun onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        activity().findViewById<ConstraintLayout>(R.id.loginActivityRoot)?.apply {
            clear(this)
        }
        loginHelper?.onDestroy()
        presenter = null
        super.onDestroy()

    }

    override fun onBackPressedSupport() {
        super.onBackPressedSupport()
        // Back quits the app instead of returning to an earlier screen.
        ToolsForThisProject.quitApp("LoginActivity", this)
    }

    /**
     * authApi must exist before the intent is checked, because a TikTok redirect may start a fresh
     * instance of this activity.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        DebugLog.e("TikTok", "onCreate" + intent?.data)
        authApi = AuthApi(this)
        handleTikTokAuthResponse(intent)
    }

    private fun handleTikTokAuthResponse(intent: Intent) {
        DebugLog.e("TikTok", "handleTikTokAuthResponse")
        // Returns early if authApi has not yet been created.
        if (!::authApi.isInitialized) {
            return
        }
        // A null result means the intent is not a TikTok redirect. Otherwise the auth code and the
        // verifier saved by checkTikTok go to the presenter; the verifier is null if it is missing
        // or not a String.
        val response: AuthResponse? =
            authApi.getAuthResponseFromIntent(intent, Constants.TIKTOK_REDIRECT_URI)
        response?.let {
            val authCode = it.authCode
            presenter?.reqTikTokId(
                authCode, MMKVUtil.getInstance()
                    .decodePrimitive(Constants.TIKTOK_CODE_VERIFIER_KEY, String::class.java) as? String
            )
        }
    }

    /**
     * Handles a redirect delivered to the running instance; setIntent makes the activity's intent
     * property return the newest intent.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        DebugLog.e("TikTok", "onNewIntent" + intent?.data)
        if (intent != null) {
            setIntent(intent)
            handleTikTokAuthResponse(intent)
        }
    }

    /**
     * Another screen posting EventLoginSuccess closes this one.
     */
    @Subscribe
    fun onEvent(@Suppress("unused") event: EventLoginSuccess) {
        finishActivity()
    }

    @Subscribe
    fun onEvent(@Suppress("unused") event: EventLoadLoginFeedback) {
        presenter?.loadFeedback(false)
    }

    /**
     * Each return to this screen reloads the feedback link with the automatic flag.
     */
    override fun onRestart() {
        super.onRestart()
        presenter?.loadFeedback(false)
    }


    /**
     * Each attempt makes a new PKCE verifier and saves it before authorizing, so whichever
     * instance gets the redirect can read it. BaseApi.isTestEncrypt chooses the debug or release
     * client key, and the TikTok app is used when installed, otherwise a Chrome tab.
     */
    private fun checkTikTok() {
        authApi = AuthApi(this)
        val codeVerifier = PKCEUtils.generateCodeVerifier()
        MMKVUtil.getInstance().encodePrimitive(Constants.TIKTOK_CODE_VERIFIER_KEY, codeVerifier)
        val request = AuthRequest(
            if (BaseApi.isTestEncrypt()) Constants.TIKTOK_CLIENT_KEY_DEBUG else Constants.TIKTOK_CLIENT_KEY_RELEASE,
            Constants.TIKTOK_SCOPE,
            Constants.TIKTOK_REDIRECT_URI,
            codeVerifier
        )
        //判断是否安装 TikTok 应用程序
        val supportsTikTokApp = TikTokAppCheckUtil.isTikTokAppInstalled(this)
        //发起授权
        authApi.authorize(
            request,
            if (supportsTikTokApp) AuthApi.AuthMethod.TikTokApp else AuthApi.AuthMethod.ChromeTab
        )
    }
}
