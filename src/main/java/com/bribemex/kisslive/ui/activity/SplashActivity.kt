/*
 * Runs the app's launch screen and decides, before any layout is set, whether the activity should
 * close at once: on a foreground-service click, on a notification tap while the main screen
 * exists, or when brought to front over an existing main screen. Otherwise onCreate lays out the
 * splash and forwards any notification payload, and initData either replays a saved login for the
 * account named in the launch intent or calls presenter init. The outcome arrives through the
 * ViewSplash overrides: ad display, the skip button, dialogs and navigation. hasLogin, set by
 * showSkip, decides whether an ad tap navigates onward.
 */
package com.bribemex.kisslive.ui.activity

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.Intent.FLAG_ACTIVITY_NEW_TASK
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.Window
import androidx.appcompat.widget.AppCompatImageView
import androidx.lifecycle.LifecycleOwner
import cn.dranovel.other.utils.OtherTools
import cn.dranovel.other.utils.SimpleDensityTools
import cn.dranovel.simple_network_engine.other.DebugLog
import com.bribemex.kisslive.R
import com.bribemex.kisslive.eventbus.EventADClick
import com.bribemex.kisslive.eventbus.EventNotificationClick
import com.bribemex.kisslive.model.BannerEntity
import com.bribemex.kisslive.model.LoginEntity
import com.bribemex.kisslive.model.LoginType
import com.bribemex.kisslive.navigate.Navigator
import com.bribemex.kisslive.net.apis.AppApi
import com.bribemex.kisslive.net.apis.BaseApi
import com.bribemex.kisslive.net.okhttp.GsonManager
import com.bribemex.kisslive.net.okhttp.RxSchedulersHelper
import com.bribemex.kisslive.net.util.TouchUtil
import com.bribemex.kisslive.presenter.PresenterSplash
import com.bribemex.kisslive.presenter.view.ViewSplash
import com.bribemex.kisslive.ui.activity.base.DaggerBaseActivity
import com.bribemex.kisslive.ui.view.SystemBarPlaceHolder
import com.bribemex.kisslive.ui.widget.TouchDownTextView
import com.bribemex.kisslive.ui.widget.dialog.CommonDialog
import com.bribemex.kisslive.ui.widget.dialog.DialogProvider
import com.bribemex.kisslive.util.ActivityCollector
import com.bribemex.kisslive.util.AppUtil
import com.bribemex.kisslive.util.Constants
import com.bribemex.kisslive.util.Loader
import com.bribemex.kisslive.util.RestartUtils
import com.bribemex.kisslive.util.StringUtil
import com.bribemex.kisslive.util.clear
import com.bribemex.kisslive.util.log
import com.bribemex.kisslive.util.mmkv.MMKVUtil
import com.google.gson.reflect.TypeToken
import com.netease.nimlib.sdk.msg.model.IMMessage
import com.opensource.mysvgaex.SimpleSVGAManage
import com.opensource.svgaplayer.SVGADrawable
import com.opensource.svgaplayer.SVGADynamicEntity
import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity
import org.greenrobot.eventbus.EventBus
import javax.inject.Inject

/**
 * Implements ViewSplash, so the injected PresenterSplash drives it through the override methods
 * below. Each nav method destroys the presenter, starts the next screen and finishes this one.
 */
class SplashActivity : DaggerBaseActivity(), ViewSplash {

    /**
     * switchAccountTag is the intent extra key read in initData. A non-blank value makes startup
     * log in as that saved account instead of calling next().
     */
    companion object{
        @JvmStatic
        val switchAccountTag = "switchAccountTag"
    }

    /**
     * 是否已走完登录流程（显示跳过按钮时置为 true），为 true 时点击广告才跳转
     */
    var hasLogin = false

    /**
     * Filled by Dagger field injection. Every use is a safe call, so if injection has not happened
     * the login and init requests are skipped without error.
     */
    @JvmField
    @Inject
    var presenter: PresenterSplash? = null

    /**
     * Becomes true only after the storage permission is denied. While false,
     * showPermissionDialog() requests the permission again instead of showing the settings dialog.
     */
    private var showPermissionDialog = false

    /**
     * Holds the launch extra, or an empty string when it is absent. It is matched against each
     * saved account's accountUserId.
     */
    private var switchAccount = ""

    /**
     * Returns true only when the intent carries the NIM notification extra. The caller in onCreate
     * uses that result to close the splash when the main screen already exists.
     */
    private fun onParseIntent(intent: Intent?): Boolean {
        if (intent != null) {
            if (intent.hasExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT")) {
                val messages = intent.getSerializableExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT") as ArrayList<IMMessage>
                // Only the first message of the delivered list is used for the event and the
                // statistics upload.
                val msg = messages[0]
                // A sticky post keeps the event stored on the bus, so a subscriber that registers
                // later, such as a screen started after the splash, still receives it.
                EventBus.getDefault().postSticky(EventNotificationClick(msg))
                try {
                    if (msg.remoteExtension != null) {
                        // The statisticsData value from the message's remote extension is sent as
                        // the last argument of uploadBehavior, converted with toString().
                        if (msg.remoteExtension.containsKey("statisticsData")) {
                            //上传后台
                            AppApi.uploadBehavior(
                                "",
                                "",
                                "",
                                "",
                                if (RestartUtils.getInstance().appStatus != -1
                                    && ActivityCollector.isActivityExist(MainActivity::class.java)
                                ) "" else "",
                                msg.remoteExtension["statisticsData"].toString()
                            )
                        }
                    }
                } catch (e: Exception) {
                    // A failure while reading the extension or uploading is only logged. The
                    // notification event has already been posted and the method still returns
                    // true.
                    log(e.message)
                }
                return true
            }
        }
        return false
    }

    @SuppressLint("AutoDispose", "CheckResult")
    private fun requestPhonePermission() {
        // Asks for WRITE_EXTERNAL_STORAGE through the rx permission wrapper, with the result
        // delivered on the main thread by threadOnIOMain. A grant continues startup via next(); a
        // denial sets the flag and shows the settings dialog.
        mPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            .compose(RxSchedulersHelper.threadOnIOMain())
            .subscribe({ aBoolean ->
                if (aBoolean) {
                    next()
                } else {
                    showPermissionDialog = true
                    showPermissionDialog()
                }
            }) {

            }
    }

    /**
     * When the denial flag is set, this shows a dialog whose button opens the system settings page
     * for this app. Otherwise it falls back to requesting the permission again.
     */
    private fun showPermissionDialog() {
        val appName = AppUtil.getAppName(mContext)
        if (showPermissionDialog) {
            var content: String = resources.getString(R.string.splash_permission)
            content = content.replace("", appName)
            val open = resources.getString(R.string.click_to_open)
            DialogProvider.showSimpleDialog(
                mContext,
                appName,
                content, open,
                Gravity.START
            ) { v ->
                val intent = Intent()
                intent.addFlags(FLAG_ACTIVITY_NEW_TASK)
                intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                // A "package" URI built from this app's package name makes
                // ACTION_APPLICATION_DETAILS_SETTINGS open the details page of this app.
                intent.data = Uri.fromParts("package", packageName, null)
                startActivity(intent)
            }.show()
        } else {
            requestPhonePermission()
        }
    }

    /**
     * 切换账号登录
     */
    private fun switchAccountLogin() {
        // Reads the saved account list JSON from MMKV under "loginAccountList". If the value is
        // null or blank, no login is issued and the splash stays where it is.
        val cacheAccountJson: String? = MMKVUtil.getInstance().decodePrimitive(
            "loginAccountList",
            String::class.java
        )
        if (cacheAccountJson != null && cacheAccountJson.isNotBlank()) {
            val accountList = GsonManager.parseJson2List(
                cacheAccountJson, object :
                    TypeToken<ArrayList<LoginEntity>>() {}.type
            ) as ArrayList<LoginEntity>?
            if (accountList != null) {
                // The loop does not stop at the first match, so if several saved accounts share
                // the same accountUserId, each of them issues its own login call.
                for (account in accountList) {
                    if (account.accountUserId == switchAccount) {
                        //有这个账号，则需要判断当前账号属于那种登录方式
                        val loginType = account.accountLoginType
                        if (loginType == Constants.LoginType.Phone.value.toString()) {//手机登录
                            presenter?.phoneLogin(
                                account.areaCode,
                                account.phone,
                                account.pwd
                            )
                        } else if (loginType == Constants.LoginType.Email.value.toString()) {//邮箱登录
                            // Email accounts log in through the password path, with the saved
                            // email and pwd and an empty first argument.
                            presenter?.emailLogin(
                                "",
                                account.email,
                                account.pwd,
                                Constants.EmailLoginType.Pwd.value
                            )
                        } else if (loginType == Constants.LoginType.Google.value.toString()) {//google登录
                            // Third-party accounts log in with account.userId, not the
                            // accountUserId used for matching, plus a fixed provider name.
                            presenter?.thirdLogin(
                                account.userId,
                                "google"
                            )
                        } else if (loginType == Constants.LoginType.FaceBook.value.toString()) {//facebook
                            presenter?.thirdLogin(
                                account.userId,
                                "facebook"
                            )
                        } else if (loginType == Constants.LoginType.Line.value.toString()) {//line
                            presenter?.thirdLogin(
                                account.userId,
                                "line"
                            )
                        } else if (loginType == Constants.LoginType.Twitter.value.toString()) {//twitter
                            presenter?.thirdLogin(
                                account.userId,
                                "twitter"
                            )
                        }
                    }
                }
            }
        }
    }


    /**
     * 密度等级
     *  DisplayMetrics.DENSITY_LOW        120dpi  ldpi
     *  DisplayMetrics.DENSITY_MEDIUM     160dpi  mdpi
     *  DisplayMetrics.DENSITY_TV         213dpi  null
     *  DisplayMetrics.DENSITY_HIGH       240dpi  hdpi
     *  DisplayMetrics.DENSITY_XHIGH      320dpi  xhdpi
     *  DisplayMetrics.DENSITY_400        400dpi  null
     *  DisplayMetrics.DENSITY_DEFAULT    160dpi  null
     *  DisplayMetrics.DENSITY_XXHIGH     480dpi  xxhdpi
     *  DisplayMetrics.DENSITY_560        560dpi  null
     *  DisplayMetrics.DENSITY_XXXHIGH    640dpi  xxxhdpi
     */
    fun getScreenDensity(context : Context) : String {
        // densityDpi is compared with the six named buckets by exact value. Any value between
        // buckets, such as 420 or DENSITY_TV's 213, returns "other". Its only caller is the debug
        // logging in onCreate.
        val dm = context.resources.displayMetrics
        val density = dm.densityDpi
        return when (density) {
            DisplayMetrics.DENSITY_LOW -> ""
            DisplayMetrics.DENSITY_MEDIUM -> ""
            DisplayMetrics.DENSITY_HIGH -> ""
            DisplayMetrics.DENSITY_XHIGH -> ""
            DisplayMetrics.DENSITY_XXHIGH -> ""
            DisplayMetrics.DENSITY_XXXHIGH -> ""
            else -> {
                "other"
            }
        }
    }

    /**
     * -     Configuration.SCREENLAYOUT_SIZE_SMALL       320 x 426   2:3     小尺寸屏幕；
     * -     Configuration.SCREENLAYOUT_SIZE_NORMAL      320 x 470   17:24   普通尺寸屏幕；
     * -     Configuration.SCREENLAYOUT_SIZE_LARGE       480 x 640   3:4     大尺寸屏幕；
     * -     Configuration.SCREENLAYOUT_SIZE_XLARGE      720 x 960   3:4     超大尺寸屏幕；
     * -     Configuration.SCREENLAYOUT_SIZE_UNDEFINED   -           -       未知的；
     */
    fun getScreenSize(context: Context): String {
        // Masking screenLayout with SCREENLAYOUT_SIZE_MASK keeps only the size bits and drops
        // flags such as long-screen or layout direction. For example, size bits equal to
        // SCREENLAYOUT_SIZE_NORMAL (2) give "normal", and an unknown value falls through to
        // "undefined".
        when (context.resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK) {
            Configuration.SCREENLAYOUT_SIZE_SMALL -> return "small"
            Configuration.SCREENLAYOUT_SIZE_NORMAL -> return "normal"
            Configuration.SCREENLAYOUT_SIZE_LARGE -> return "large"
            Configuration.SCREENLAYOUT_SIZE_XLARGE -> return "xlarge"
            Configuration.SCREENLAYOUT_SIZE_UNDEFINED -> return "undefined"
        }
        return "undefined"
    }


    /**
     * A missing extra becomes an empty string and takes the next() path. In the switch-account
     * path, next() and so presenter init are not called here; progress then depends on the login
     * result.
     */
    override fun initData() {
        switchAccount = intent?.getStringExtra(switchAccountTag) ?: ""
        DebugLog.e("", "_")
        DebugLog.e("", "SplashActivity --> initData : switchAccount = $switchAccount")
        if (switchAccount.isNotBlank()) {
            switchAccountLogin()
        } else {
            next()
        }
    }

    override fun initView() {
        setupSystemBar(R.color.transparent)
        // findViewById returns a platform type, so the safe call tolerates a layout without the
        // placeholder view.
        findViewById<SystemBarPlaceHolder>(R.id.v_system_holder)?.initHeight()
    }

    /**
     * Left empty so that a back press on the splash does nothing, and the user cannot leave before
     * navigation decides the next screen.
     */
    override fun onBackPressedSupport() {

    }

    override fun nav2Login() {
        presenter?.destory()
        Navigator.navToLogin(mContext)
        finishActivity()
    }

    override fun nav2Main() {
        presenter?.destory()
        Navigator.navToMain(mContext)
        finishActivity()
    }

    /**
     * needProfile picks the profile screen and passes forceUpdate along. Otherwise the main screen
     * opens and forceUpdate is not used.
     */
    override fun nav2Next(forceUpdate: Boolean, needProfile: Boolean) {
        if (needProfile) {
            nav2Profile(forceUpdate)
        } else {
            nav2Main()
        }
    }

    override fun nav2Profile(forceUpdate: Boolean) {
        presenter?.destory()
        Navigator.navToProfileUpData(
            mContext,
            forceUpdate,
            "",
            "",
            ""
        )
        finishActivity()
    }

    /**
     * Shows one of the two splash views and hides the other, depending on the ad's imageUrl. In
     * the animation path, each userList entry puts the image built from imgName into the animation
     * slot named by keyName. onError is empty, so a failed decode leaves the animation view
     * visible with nothing drawn.
     */
    override fun onADResult(
        ad: BannerEntity,
        forceUpdate: Boolean,
        needProfile: Boolean
    ) {
        if (ad.imageUrl.contains("")) {
            findViewById<SVGAImageView>(R.id.svga_splash).visibility = VISIBLE
            findViewById<AppCompatImageView>(R.id.iv_splash).visibility = GONE
            //加载动画
            SimpleSVGAManage.decodeFromURL(ad.imageUrl, object : SVGAParser.ParseCompletion {
                override fun onComplete(videoItem: SVGAVideoEntity) {
                    val dynamicEntity = SVGADynamicEntity()
                    if (!ad.userList.isNullOrEmpty()) {
                        for (item in ad.userList) {
                            val imageUrl = StringUtil.getImageUrl(item.imgName, "")
                            dynamicEntity.setDynamicImage(imageUrl, item.keyName)
                        }
                    }
                    val drawable = SVGADrawable(videoItem, dynamicEntity)
                    findViewById<SVGAImageView>(R.id.svga_splash).setImageDrawable(drawable)
                    findViewById<SVGAImageView>(R.id.svga_splash).startAnimation()
                }

                override fun onError() {
                }
            })
        } else {
            findViewById<SVGAImageView>(R.id.svga_splash).visibility = GONE
            findViewById<AppCompatImageView>(R.id.iv_splash).visibility = VISIBLE
            //加载静态图
            Loader.load(
                StringUtil.getImageUrl(
                    ad.imageUrl,
                    ""
                ), findViewById<AppCompatImageView>(
                    R.id.iv_splash
                )
            )
        }
        findViewById<AppCompatImageView>(R.id.iv_splash)
            ?.setOnClickListener {
                // The listener removes itself before the fast-click check, so the ad accepts at
                // most one tap. A tap rejected by isFastClick has still removed the listener.
                findViewById<AppCompatImageView>(R.id.iv_splash)?.setOnClickListener(null)
                if (!TouchUtil.isFastClick()) {
                    // The sticky EventADClick is posted before any navigation so the next screen
                    // can pick it up. If hasLogin is still false, the tap only posts the event and
                    // navigation waits for the skip button.
                    EventBus.getDefault().postSticky(EventADClick(ad))
                    if (hasLogin) {
                        nav2Next(forceUpdate, needProfile)
                    }
                }
            }
    }

    /**
     * BaseApi.initHttpEngine runs before any early exit or network request. Each early exit calls
     * super.onCreate before finishing, because Android requires that call in every onCreate.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        DebugLog.e("", "_")
        DebugLog.e("", "_")
        DebugLog.e("", "SplashActivity --> onCreate --> intent.action = ${intent?.action}")
        BaseApi.initHttpEngine()
        if (DebugLog.logIsOpen) {
            DebugLog.e("", "_")
            DebugLog.e("", "_")
            DebugLog.e("", "densityDpi = ${getScreenDensity(this)}")
            DebugLog.e("", "${SimpleDensityTools.pxToDp(OtherTools.getScreenWidthPixels().toFloat())}")
            DebugLog.e("", "${SimpleDensityTools.pxToDp(OtherTools.getScreenHeightPixels().toFloat())}")
            DebugLog.e("", "ScreenSize = ${getScreenSize(this)}")
        }

        // An activity started with this action closes immediately and does nothing else.
        if ("UME_CLICK_FOREGROUND_SERVICE" == intent?.action) {
            super.onCreate(savedInstanceState)
            finishActivity()
            return
        }
        // 应用已在运行且由通知点击进入时，处理通知后直接关闭
        if (RestartUtils.getInstance().appStatus != -1
            && ActivityCollector.isActivityExist(MainActivity::class.java)
            && onParseIntent(intent)
        ) {
            // This is the notification shortcut. onParseIntent has already posted the event for
            // the running main screen, so the splash only needs to finish.
            super.onCreate(savedInstanceState)
            finishActivity()
            return
        }
        // appStatus is set to 2 only on the full startup path. The notification shortcut above and
        // in onParseIntent depends on appStatus not being -1.
        RestartUtils.getInstance().appStatus = 2
        super.onCreate(savedInstanceState)

        // FLAG_ACTIVITY_BROUGHT_TO_FRONT is tested as a bit. Any intent whose flags include that
        // bit closes the splash, provided MainActivity already exists.
        if ((intent.flags and Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            // 如果当前Activity不是从桌面Launcher启动则判断并关闭
            if (ActivityCollector.isActivityExist(MainActivity::class.java)) {
                finishActivity()
                return
            }
        }

        // The layout is set only after all early exits, so those paths finish without ever
        // inflating the splash views.
        setContentView(R.layout.activity_splash)

        //消费系统窗口 insets
        val window: Window? = window
        val decorView: View? = window?.decorView
        // Returning the consumed insets stops them from being dispatched to child views. The
        // system bar space is left to the placeholder view sized in initView.
        decorView?.setOnApplyWindowInsetsListener { view, windowInset ->
            windowInset.consumeSystemWindowInsets()
        }
        // The return value is ignored here. A notification payload is posted as an event while
        // startup continues normally.
        onParseIntent(intent)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The safe call covers early-exit paths where setContentView never ran and the image view
        // does not exist.
        findViewById<AppCompatImageView>(R.id.iv_splash)?.clear()
    }


    /**
     * Confirming repeats the login with a trailing true flag. Any type other than
     * ForgetPwdType.Phone goes to email login, with the phone parameter used as the email address.
     * No cancel callback is given.
     */
    override fun showCancellationDialogPhone(
        areaCode: String,
        phone: String,
        pwd: String,
        type: Int
    ) {
        DialogProvider.showCommonDialog(
            getString(R.string.cancellation_title),
            getString(R.string.cancellation_content),
            getString(R.string.cancellation_yes),
            getString(R.string.cancellation_no),
            object : CommonDialog.ConfirmCallback {
                override fun onConfirm() {
                    if (Constants.ForgetPwdType.Phone.value == type) {
                        presenter?.phoneLogin(
                            areaCode,
                            phone,
                            pwd,
                            true
                        )
                    } else {
                        presenter?.emailLogin(
                            "",
                            phone,
                            pwd,
                            Constants.EmailLoginType.Pwd.value,
                            true
                        )
                    }
                }
            },
            null
        ).show(
            supportFragmentManager,
            "CancellationDialog",
            this
        )
    }

    /**
     * The dialog is skipped when the activity is already destroyed, so a late login result cannot
     * show it on a dead screen.
     */
    override fun showCancellationDialogThird(account: String, loginType: LoginType) {
        if (!AppUtil.checkActivityDestroy(this)) {
            DialogProvider.showCommonDialog(
                getString(R.string.cancellation_title),
                getString(R.string.cancellation_content),
                getString(R.string.cancellation_yes),
                getString(R.string.cancellation_no),
                object : CommonDialog.ConfirmCallback {
                    override fun onConfirm() {
                        presenter?.thirdLogin(
                            account,
                            loginType,
                            true
                        )
                    }
                },
                null
            ).show(
                supportFragmentManager,
                "CancellationDialog",
                this
            )
        }
    }

    /**
     * Both callbacks are null, so neither button starts a login or navigation from this dialog.
     */
    override fun showDeviceNumLimitDialog(content: String) {
        DialogProvider.showCommonDialog(
            getString(R.string.title_account_protection),
            content,
            getString(R.string.confirm),
            getString(R.string.cancel),
            null,
            null
        ).show(
            supportFragmentManager,
            "DeviceNumLimitDialog",
            this
        )
    }

    /**
     * Marks login as finished so that a later ad tap navigates. The skip button reuses the same
     * forceUpdate and needProfile values for nav2Next.
     */
    override fun showSkip(forceUpdate: Boolean, needProfile: Boolean) {
        hasLogin = true
        findViewById<TouchDownTextView>(R.id.tv_skip)?.visibility = VISIBLE
        findViewById<TouchDownTextView>(R.id.tv_skip)?.setOnClickListener {
            nav2Next(forceUpdate, needProfile)
        }
    }

    /**
     * The single entry into the presenter's normal startup. It is called from initData and after
     * the storage permission is granted.
     */
    private fun next() {
        presenter?.init()
    }

    /**
     * Hands the presenter this activity's context and lifecycle owner.
     */
    override fun context(): Context {
        return mContext
    }

    override fun lifeCycle(): LifecycleOwner {
        return this
    }

}
