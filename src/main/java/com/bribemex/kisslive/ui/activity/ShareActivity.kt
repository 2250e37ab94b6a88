/*
 * Hosts a share sheet in an activity with an empty layout and a transparent system bar. initData
 * reads intent extras to choose one target: web-supplied share data, a room, a user, a dynamic
 * post, a game result, or a warm-up activity. It then fetches a RespAppShare for that target, and
 * bindData shows AppShareDialog, whose callback sends each channel to a helper that builds an
 * intent or calls an API. Channels that succeed call shareSuccess, which posts
 * EventWebShareResult(1) and EventShareSuccess and reports the share to the server; failures post
 * EventWebShareResult(2). The mode flags set in initData are read by every helper, and the
 * Facebook path relies on initView having created callbackManager and shareDialog.
 */
package com.bribemex.kisslive.ui.activity

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import androidx.core.content.FileProvider
import androidx.core.net.toUri
import cn.dranovel.other.utils.ApplicationSingleton
import cn.dranovel.simple_network_engine.other.DebugLog
import com.bribemex.kisslive.R
import com.bribemex.kisslive.eventbus.EventShareDominoInStation
import com.bribemex.kisslive.eventbus.EventShareFriendsSuccess
import com.bribemex.kisslive.eventbus.EventShareSuccess
import com.bribemex.kisslive.eventbus.EventShareSuccessForDynamic
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.model.EventWebShareResult
import com.bribemex.kisslive.navigate.NativeDataHolder
import com.bribemex.kisslive.navigate.Navigator
import com.bribemex.kisslive.net.apis.AppApi
import com.bribemex.kisslive.net.apis.DynamicApi
import com.bribemex.kisslive.net.bean.resp.RespAppShare
import com.bribemex.kisslive.net.bean.resp.RespShare
import com.bribemex.kisslive.net.bean.resp.WarmUpEntity
import com.bribemex.kisslive.net.okhttp.GsonManager
import com.bribemex.kisslive.net.okhttp.def.DefaultSubscriber
import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.svga.SVGADownloader
import com.bribemex.kisslive.ui.activity.base.BaseActivity
import com.bribemex.kisslive.ui.widget.dialog.AppShareDialog
import com.bribemex.kisslive.ui.widget.dialog.WarmUpSaveImageDialog
import com.bribemex.kisslive.util.AppUtil
import com.bribemex.kisslive.util.Constants
import com.bribemex.kisslive.util.StringUtil
import com.bribemex.kisslive.util.behavior
import com.bribemex.kisslive.util.sudGameType
import com.bribemex.kisslive.util.isFreeMode
import com.bribemex.kisslive.util.log
import com.bribemex.kisslive.util.toJson
import com.bribemex.kisslive.util.toast
import com.bribemex.kisslive.util.toastNow
import com.bribemex.kisslive.util.track
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.facebook.share.Sharer
import com.facebook.share.model.ShareLinkContent
import com.facebook.share.widget.ShareDialog
import com.google.gson.reflect.TypeToken
import com.hjq.language.MultiLanguages
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import java.io.File
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

@Layout(R.layout.activity_empty)
class ShareActivity : BaseActivity() {

    /**
     * Created in initFaceBook and shared by the share dialog and the login callback. It only
     * receives results because onActivityResult forwards them.
     */
    private var callbackManager: CallbackManager? = null
    private var shareDialog: ShareDialog? = null

    /**
     * What this holds depends on the mode: a room id, user id, dynamic id, sudGameType, warm-up
     * id, or, for web shares, the share URL. It is sent with reportShare and the behavior uploads,
     * and initData finishes the activity when it stays blank.
     */
    private var id: String? = null
    private var isWeb = false

    //直播间活动礼物红包
    private var isRedEnvelopes = false

    //true:房间 false:个人 null：其他
    private var isRoom: Boolean? = null
    /**
     * Parsed from the warmUpInfo JSON extra. It is later serialized again for
     * WarmUpSaveImageDialog and read by shareToDynamic.
     */
    private var warmUpInfo: WarmUpEntity? = null
    /**
     * Set when the isSudInStation extra is non-blank. bindData then adds the in-station marker to
     * the channel list.
     */
    private var isSudInStation = false
    private var isSud = false
    private var isDynamic = false
    private var isWarmUp = false
    /**
     * Shows the channel dialog for an already fetched RespAppShare and wires every channel to this
     * activity. The loading dialog opened in initData is dismissed only after the share dialog is
     * shown.
     */
    private fun bindData(value: RespAppShare, isSudInStation: Boolean) {
        val dialog = AppShareDialog()
        if (isSudInStation) {
            // Mutates the response itself. The marker string is appended to an existing non-empty
            // list; a null or empty list is replaced by a new list holding only the marker.
            if (!value.canShareThirdParty.isNullOrEmpty()) value.canShareThirdParty.add("isSudInStation") else value.canShareThirdParty = ArrayList<String>().apply {
                add("isSudInStation")
            }
        }
        // The response, and in warm-up mode the id, are handed over through NativeDataHolder keys
        // before the dialog is shown, not passed as arguments.
        NativeDataHolder.saveData("AppShareDialogData", value)
        if (isWarmUp) NativeDataHolder.saveData("WarmUpId", id)
        // The activity has no UI of its own, so closing the dialog in any way closes the activity
        // too.
        dialog.setOnDismissListener {
            finishActivity()
        }
        dialog.setCallback(object : AppShareDialog.ShareCallback {
            override fun shareActive() {
                // Posts value.param to DynamicApi. Only success finishes the activity; API and
                // network errors just show a toast and leave the dialog usable.
                DynamicApi.shareEventToDynamic(value.param).subscribe(object : DefaultSubscriber<Any?>() {
                    override fun onSuccess(data: Any?) {
                        toastNow(R.string.share_success)
                        finish()
                    }

                    override fun onApiError(code: Int, msg: String?, data: Any?) {
                        toastNow(msg)
                    }

                    override fun onNetError(msg: String?) {
                        toastNow(R.string.net_error)
                    }
                })


            }

            override fun shareFacebook(url: String, title: String) {
                // May first run a Facebook login, so the share can start only after the login
                // callback fires.
                checkFbLoginState(url, title)
                // Game-mode analytics: the second label is picked by isFreeMode on the current
                // game's reward config, and the last label names the channel. The same pattern
                // repeats in the handlers below.
                if (isSud) behavior(
                    "聊天室页面", true, *arrayOf(
                        sudGameType,
                        if (isFreeMode(RoomDataCenter.instance.sudGameData?.gameTableConfig?.rewardGoldsJson)) "免费场游戏结果页" else "付费场游戏结果页",
                        "分享",
                        "FaceBook"
                    )
                )
                track("shareroom")
            }

            override fun shareWhatsApp(url: String) {
                this@ShareActivity.shareWhatsApp(url)
                if (isSud) behavior(
                    "聊天室页面", true, *arrayOf(
                        sudGameType,
                        if (isFreeMode(RoomDataCenter.instance.sudGameData?.gameTableConfig?.rewardGoldsJson)) "免费场游戏结果页" else "付费场游戏结果页",
                        "分享",
                        "WhatsApp"
                    )
                )
                track("shareroom")
            }

            override fun shareLine(url: String) {
                this@ShareActivity.shareLine(url)
                if (isSud) behavior(
                    "聊天室页面", true, *arrayOf(
                        sudGameType,
                        if (isFreeMode(RoomDataCenter.instance.sudGameData?.gameTableConfig?.rewardGoldsJson)) "免费场游戏结果页" else "付费场游戏结果页",
                        "分享",
                        "Line"
                    )
                )
                track("shareroom")
            }

            override fun shareIns(url: String, imageUrl: String, title: String) {
                this@ShareActivity.shareIns(url, imageUrl, title)
                if (isSud) behavior(
                    "聊天室页面", true, *arrayOf(
                        sudGameType,
                        if (isFreeMode(RoomDataCenter.instance.sudGameData?.gameTableConfig?.rewardGoldsJson)) "免费场游戏结果页" else "付费场游戏结果页",
                        "分享",
                        "Ins"
                    )
                )
                track("shareroom")
            }

            override fun shareSMS(content: String?) {
                this@ShareActivity.shareSMS(content)
                if (isSud) behavior(
                    "聊天室页面", true, *arrayOf(
                        sudGameType,
                        if (isFreeMode(RoomDataCenter.instance.sudGameData?.gameTableConfig?.rewardGoldsJson)) "免费场游戏结果页" else "付费场游戏结果页",
                        "分享",
                        "SMS"
                    )
                )
                track("shareroom")
            }

            override fun shareCopySuccess() {
                // Copying counts as a success at once, and unlike the intent-based channels it
                // does not finish the activity.
                shareSuccess("copy")
                if (isSud) behavior(
                    "聊天室页面", true, *arrayOf(
                        sudGameType,
                        if (isFreeMode(RoomDataCenter.instance.sudGameData?.gameTableConfig?.rewardGoldsJson)) "免费场游戏结果页" else "付费场游戏结果页",
                        "分享",
                        "Copy"
                    )
                )
            }

            override fun shareFriends(appShare: RespAppShare) {
                // Success for this channel does not come back here. It arrives later as
                // EventShareFriendsSuccess, handled by onEvent.
                Navigator.navToShareFriendsList(mContext, appShare)
                if (isDynamic) AppApi.uploadBehavior("动态", null, "点击", "分享", "好友")
                if (isSud) behavior(
                    "聊天室页面", true, *arrayOf(
                        sudGameType,
                        if (isFreeMode(RoomDataCenter.instance.sudGameData?.gameTableConfig?.rewardGoldsJson)) "免费场游戏结果页" else "付费场游戏结果页",
                        "分享",
                        "好友"
                    )
                )
            }

            override fun shareDominoInStation() {
                if (isSud)
                    behavior(
                        "聊天室页面", true, *arrayOf(
                            sudGameType,
                            if (isFreeMode(RoomDataCenter.instance.sudGameData?.gameTableConfig?.rewardGoldsJson)) "免费场游戏结果页" else "付费场游戏结果页",
                            "分享",
                            "站内"
                        )
                    )
                // Only posts an event; this channel calls neither shareSuccess nor finish.
                this@ShareActivity.shareDominoInStation()
            }

            override fun saveWarmUpImage() {
                val shareUrl = value.shareUrl
                // Adds the activity id as a query parameter, so a share URL ending in "?a=1" with
                // id 42 becomes "...?a=1&activityId=42". A null or blank URL is passed as an empty
                // string instead.
                saveWarmUpImageToLocal(if (!shareUrl.isNullOrBlank()) value.shareUrl + "&activityId=" + id else "")
            }

            override fun shareWarmUp() {
                shareToDynamic()
            }

            override fun shareToX(url: String, title: String) {
                this@ShareActivity.shareToX(url, title)
            }
        })
        // The third argument passes this activity to the dialog's show method.
        dialog.show(supportFragmentManager, "share", this)
        dismissLoadingDialog()
    }

    /**
     * Created on the first Instagram share and reused after that.
     */
    private var downloader: SVGADownloader? = null
    private fun shareIns(url: String, imageUrl: String, text: String) {
        showLoadingDialog()
        if (downloader == null) downloader = SVGADownloader()
        // Downloads the image to a local file first, because Instagram is sent a file stream, not
        // a URL. Both callbacks check isFinishing and isDestroyed because the download can finish
        // after the activity has closed.
        downloader?.download(StringUtil.getImageUrl(imageUrl, ""), object : SVGADownloader.DownloadCompletion {
            override fun onError(e: Throwable?) {
                if (!isFinishing && !isDestroyed) {
                    shareFailure()
                    toast(R.string.share_error)
                    dismissLoadingDialog()
                }
            }

            override fun onComplete(path: String) {
                if (!isFinishing && !isDestroyed) {
                    createInstagramIntent("image/*", path, url, text)
                    dismissLoadingDialog()
                }
            }
        })
    }

    private fun createInstagramIntent(type: String, mediaPath: String, url: String, title: String) {
        val share = Intent(Intent.ACTION_SEND)
        share.type = type
        share.putExtra(Intent.EXTRA_MIME_TYPES, arrayOf("image/jpeg", "image/png"))
        // The authority must match a FileProvider declared as "<package>.provider". A content URI
        // is needed to hand a private file to another app.
        val uri = FileProvider.getUriForFile(this, "$packageName.provider", File(mediaPath))
        share.putExtra(Intent.EXTRA_STREAM, uri)
        // 设置分享内容
        share.putExtra(Intent.EXTRA_TITLE, title)
        // Restricting the intent to Instagram makes startActivity throw when the app is absent,
        // and the catch below reports that as a failure.
        share.setPackage("com.instagram.android")
        try {
            startActivity(share)
            // Only room and user modes upload this event; isRoom picks both the page label and the
            // success label.
            if (isRoom != null) AppApi.uploadBehavior(
                if (isRoom == true) "聊天室页面" else "个人页面",
                "",
                "浏览",
                if (isRoom == true) "房间分享成功" else "个人资料分享成功",
                "ins",
                id
            )
            if (isDynamic) AppApi.uploadBehavior("动态", null, "点击", "分享", "ins")
            // Success is recorded as soon as Instagram opens, not when the post is actually
            // published.
            shareSuccess("ins")
            finish()
        } catch (e: Exception) {
            shareFailure()
            toast(R.string.share_error)
        }
    }

    /**
     * Must run before any Facebook share, since shareFacebook and the login flow both use the
     * objects created here.
     */
    private fun initFaceBook() {
        callbackManager = CallbackManager.Factory.create()
        shareDialog = ShareDialog(this)
        shareDialog?.registerCallback(this.callbackManager!!, object : FacebookCallback<Sharer.Result> {
            override fun onSuccess(result: Sharer.Result) {
                log("onSuccess")
                toast(R.string.share_success)
                // Unlike the intent-based channels, Facebook reports success only after the SDK
                // confirms the post.
                if (isRoom != null) AppApi.uploadBehavior(
                    if (isRoom == true) "聊天室页面" else "个人页面",
                    "",
                    "浏览",
                    if (isRoom == true) "房间分享成功" else "个人资料分享成功",
                    "facebook",
                    id
                )
                if (isDynamic) AppApi.uploadBehavior("动态", null, "点击", "分享", "facebook")
                shareSuccess("fb")
                finish()
            }

            // A cancel only shows a toast: no failure event is posted and the activity stays open.
            override fun onCancel() {
                log("onCancel")
                toast(R.string.share_cancel)
            }

            override fun onError(error: FacebookException) {
                log("onError " + error.message)
                shareFailure()
                toast(R.string.share_error)
            }
        })
    }

    private fun saveWarmUpImageToLocal(shareUrl: String?) {
        // The dialog's data is passed through NativeDataHolder under keys defined on
        // WarmUpSaveImageDialog, with warmUpInfo stored as JSON.
        NativeDataHolder.saveData(WarmUpSaveImageDialog.warmUpDialogData, toJson(warmUpInfo))
        NativeDataHolder.saveData(WarmUpSaveImageDialog.shareUrl, shareUrl)
        WarmUpSaveImageDialog().show(supportFragmentManager, "WarmUpSaveImageDialog", this)
    }

    /**
     * Web mode uses the share data already in the intent and makes no request; every other mode
     * resolves an id and then fetches the share data.
     */
    override fun initData() {
        isWeb = intent.getBooleanExtra("webShare", false)
        if (isWeb) {
            // A missing or null payload ends the activity at once.
            val share = intent.getSerializableExtra("webShareData") as RespAppShare?
            if (share == null) {
                finish()
                return
            }
            id = share.shareUrl
            bindData(share, false)
        } else {
            showLoadingDialog()
            // The checks run in a fixed order, roomId, userId, dynamicId, sudShareGameType, then
            // warmUpInfo, and the first non-blank extra wins. In game mode the id comes from
            // sudGameType, not from the extra's value.
            if (!intent.getStringExtra("roomId").isNullOrBlank()) {
                id = intent.getStringExtra("roomId")
                isRoom = true
                isRedEnvelopes = intent.getBooleanExtra("redEnvelopes", false)
            } else if (!intent.getStringExtra("userId").isNullOrBlank()) {
                id = intent.getStringExtra("userId")
                isRoom = false
            } else if (!intent.getStringExtra("dynamicId").isNullOrBlank()) {
                id = intent.getStringExtra("dynamicId")
                isDynamic = true
            } else if (!intent.getStringExtra("sudShareGameType").isNullOrBlank()) {
                isSud = true
                id = sudGameType
            } else if (!intent.getStringExtra("warmUpInfo").isNullOrBlank()) {
                isWarmUp = true
                // If parsing fails, the exception is swallowed and id stays null, so the blank
                // check below finishes the activity.
                try {
                    warmUpInfo =
                        GsonManager.getDefaultGson().fromJson(intent.getStringExtra("warmUpInfo"), object : TypeToken<WarmUpEntity>() {}.type)
                    id = warmUpInfo?.id
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            isSudInStation = !intent.getStringExtra("isSudInStation").isNullOrBlank()

            // Without an id there is nothing to fetch. Otherwise the endpoint is chosen in this
            // order: room (the red-envelope variant when flagged), dynamic, game by sudGameType,
            // warm-up with no id, and user for anything else, bound to the lifecycle through
            // AutoDispose.
            if (id.isNullOrBlank()) {
                finish()
                return
            }
            (if (isRoom == true) (if (isRedEnvelopes) AppApi.getRoomRedEnvelopesShare(id) else AppApi.getRoomShare(id)) else if (isDynamic) AppApi.getDynamicShare(
                id
            ) else if (isSud) AppApi.getDominoShare(sudGameType) else if (isWarmUp) AppApi.getWarmUpShare() else AppApi.getUserShare(id)).`as`(
                AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(lifecycle))
            )
                .subscribe(object : DefaultSubscriber<RespAppShare?>() {
                    override fun onSuccess(share: RespAppShare?) {
                        // A successful response with a null body is handled like a network error,
                        // so the activity closes.
                        if (share != null) bindData(share, isSudInStation) else onNetError(null)
                    }

                    override fun onApiError(code: Int, msg: String?, data: Any?) {
                        toast(msg)
                        dismissLoadingDialog()
                        finish()
                    }

                    override fun onNetError(msg: String?) {
                        toast(R.string.net_error)
                        dismissLoadingDialog()
                        finish()
                    }
                })
        }
    }

    override fun initView() {
        setupSystemBar(R.color.transparent)
        // The isRegistered check keeps a repeated initView from registering twice; registration
        // lets onEvent receive friend-share results.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
        initFaceBook()
    }

    /**
     * Called when the friends-list flow reports a completed share; this records the friends
     * channel as a success and closes.
     */
    @Subscribe
    fun onEvent(event: EventShareFriendsSuccess) {
        shareSuccess("friends")
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters to match initView, then reapplies the app language stored by MultiLanguages.
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this)
        AppUtil.setAppLanguage(this, MultiLanguages.getAppLanguage(ApplicationSingleton.getInstance.getApplication<android.app.Application>()))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Needed so the Facebook SDK delivers share and login results to the callbacks registered
        // on callbackManager.
        callbackManager?.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Sticky, so a subscriber that registers later still receives the failure code 2.
     */
    private fun shareFailure() {
        EventBus.getDefault().postSticky(EventWebShareResult(2))
    }

    @SuppressLint("AutoDispose")
    private fun shareSuccess(channel: String) {
        EventBus.getDefault().postSticky(EventWebShareResult(1))
        // Maps the mode to a report type: web is 3, room 1, user 2, dynamic 4, game 3, and
        // anything else, such as warm-up, is -1. For example, a user share has isRoom false and
        // reports 2.
        val shareType = if (!isWeb) if (isRoom != null) (if (isRoom == true) 1 else 2) else if (isDynamic) 4 else if (isSud) 3 else -1 else 3
        EventBus.getDefault().post(EventShareSuccess(shareType, id, channel))
        // Not bound to the lifecycle, so the report continues after the activity finishes. Errors
        // are ignored, and only a response with shareResult true posts EventShareSuccessForDynamic
        // with the current id.
        AppApi.reportShare(shareType, id, channel).subscribe(object : DefaultSubscriber<RespShare?>() {
            override fun onSuccess(share: RespShare?) {
                if (share?.shareResult == true) {
                    EventBus.getDefault().post(EventShareSuccessForDynamic().apply { dynamicId = this@ShareActivity.id })
                }
            }

            override fun onApiError(code: Int, msg: String?, data: Any?) {}
            override fun onNetError(msg: String?) {}
        })
        // Uploaded for every dynamic-mode success, whatever the channel.
        if (isDynamic) AppApi.uploadBehavior("动态", "", "点击", "分享复制链接")
        if (isRoom == true) track("share_success_view")
    }

    /**
     * Returns silently when warmUpInfo is null, its name or image is blank, or id is blank; no
     * loading dialog is shown in that case.
     */
    private fun shareToDynamic() {
        if (warmUpInfo == null || warmUpInfo?.activityName?.isBlank() == true || warmUpInfo?.activityImg?.isBlank() == true || id.isNullOrBlank()) return
        showLoadingDialog()
        // The image is sent as a JSON array holding a single URL, and the type is the WARM_UP
        // dynamic type's value as a string.
        DynamicApi.shareWarmUp(
            Constants.DynamicType.WARM_UP.value.toString(),
            warmUpInfo?.activityName ?: "",
            warmUpInfo?.activityDesc ?: "",
            toJson(listOf(warmUpInfo?.activityImg ?: "")),
            id ?: ""
        ).`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this))).subscribe(object : DefaultSubscriber<Any?>() {
            override fun onSuccess(data: Any?) {
                toastNow(R.string.successfully)
                dismissLoadingDialog()
                finishActivity()
            }

            override fun onApiError(code: Int, msg: String?, data: Any?) {
                toastNow(msg)
                dismissLoadingDialog()
            }

            override fun onNetError(msg: String?) {
                toastNow(R.string.net_error)
                dismissLoadingDialog()
            }
        })
    }

    /**
     * Tries the Twitter app first. If that has no handler, it opens the web tweet intent with the
     * text URL-encoded. No success or failure event is posted for this channel.
     */
    private fun shareToX(url: String, text: String) {
        val shareText = text + url
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "text/plain"
        intent.putExtra(Intent.EXTRA_TEXT, shareText)
        intent.setPackage("com.twitter.android")

        try {
            startActivity(intent)
        } catch (ex: ActivityNotFoundException) {
            val twitterUrl = "https://twitter.com/intent/tweet?text=" + Uri.encode(shareText)
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(twitterUrl)))
        }
    }

    private fun shareDominoInStation() {
        EventBus.getDefault().post(EventShareDominoInStation())
    }

    private fun shareWhatsApp(url: String) {
        try {
            // Uses the WhatsApp app when it is installed and otherwise opens a wa.me link with the
            // URL encoded as text. Either way, success is recorded as soon as startActivity
            // returns.
            if (isAppInstalled("com.whatsapp")) {
                val intent = Intent(Intent.ACTION_SEND)
                intent.type = "text/plain"
                intent.setPackage("com.whatsapp") // 确保只分享给 WhatsApp
                intent.putExtra(Intent.EXTRA_TEXT, url)
                startActivity(intent)
            } else {
                val whatsappUrl = "https://wa.me/?text=" + Uri.encode(url)
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(whatsappUrl)))
            }
            if (isRoom != null) AppApi.uploadBehavior(
                if (isRoom == true) "聊天室页面" else "个人页面",
                "",
                "浏览",
                if (isRoom == true) "房间分享成功" else "个人资料分享成功",
                "whats",
                id
            )
            if (isDynamic) AppApi.uploadBehavior("动态", null, "点击", "分享", "whats")
            shareSuccess("whats")
            finish()
        } catch (e: Exception) {
            log("whats share " + e.message)
            shareFailure()
            toast(R.string.share_error)
        }
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package it cannot see, which is mapped to
     * false.
     */
    fun isAppInstalled(packageName: String): Boolean {
        return try {
            packageManager.getPackageInfo(packageName, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    /**
     * Shares at once when a current token exists and is not expired. Otherwise it starts a login
     * with public_profile and shares only from the login success callback.
     */
    fun checkFbLoginState(url: String, quote: String) {
        val accessToken = AccessToken.getCurrentAccessToken()
        val isLoggedIn = accessToken != null && !accessToken.isExpired
        if (isLoggedIn) {
            // 用户已登录 → 执行分享
            shareFacebook(url, quote)
        } else {
            // 用户未登录 → 触发 Facebook 登录
            LoginManager.getInstance().logInWithReadPermissions(this, listOf("public_profile"))
            // The login result reaches this callback through the same callbackManager, fed by
            // onActivityResult.
            LoginManager.getInstance().registerCallback(callbackManager, object : FacebookCallback<LoginResult> {
                override fun onSuccess(result: LoginResult) {
                    DebugLog.e("FBLogin", "登录成功：" + result.accessToken)
                    // 登录成功 → 继续执行分享
                    shareFacebook(url, quote)
                }

                override fun onCancel() {
                    DebugLog.e("FBLogin", "取消登录")
                    toast("Facebook 登录已取消")
                }

                override fun onError(error: FacebookException) {
                    DebugLog.e("FBLogin", "登录失败", error)
                    toast("Facebook 登录失败")
                }
            })
        }
    }

    /**
     * When the SDK says link content cannot be shown, nothing happens: no toast, and the activity
     * stays open. Results come back through the callback set up in initFaceBook.
     */
    fun shareFacebook(url: String, quote: String) {
        if (ShareDialog.canShow(ShareLinkContent::class.java)) {
            val content = ShareLinkContent.Builder()
                .setContentUrl(url.toUri())
                .setQuote(quote) //分享文案
                .build()
            shareDialog?.show(content)
        }
    }

    fun shareLine(url: String) {
        try {
            val uri = ("line://msg/text/$url").toUri()
            val intent = Intent(Intent.ACTION_VIEW, uri)
            startActivity(intent)
            if (isRoom != null) AppApi.uploadBehavior(
                if (isRoom == true) "聊天室页面" else "个人页面",
                "",
                "浏览",
                if (isRoom == true) "房间分享成功" else "个人资料分享成功",
                "line",
                id
            )
            if (isDynamic) AppApi.uploadBehavior("动态", null, "点击", "分享", "Line")
            shareSuccess("line")
            finish()
        } catch (e: Exception) {
            log("Line share " + e.message)
            shareFailure()
            toast(R.string.share_error)
        }
    }

    fun shareSMS(content: String?) {
        try {
            // A click event is uploaded before the SMS app is launched. It uses the room id from
            // RoomDataCenter, not this activity's id.
            if (isRoom != null) AppApi.uploadBehavior(if (isRoom == true) "聊天室页面" else "个人页面", "", "点击", "房间分享至", "短信分享", RoomDataCenter.instance.roomId)
            val smsIntent = Intent(Intent.ACTION_SENDTO, "smsto:".toUri())
            // The sms_body extra pre-fills the message, with null content sent as an empty string.
            smsIntent.putExtra("sms_body", content ?: "")
            startActivity(smsIntent)
            // Unlike the other channels, the activity does not finish here. A failure is logged
            // and reported with a failure event.
            if (isRoom != null) AppApi.uploadBehavior(
                if (isRoom == true) "聊天室页面" else "个人页面",
                "",
                "浏览",
                "房间分享成功",
                "短信分享"
            )
            if (isDynamic) AppApi.uploadBehavior("动态", null, "点击", "分享", "SMS")
            shareSuccess("SMS")
        } catch (e: Exception) {
            log(e.message)
            shareFailure()
            toast(R.string.share_error)
        }

    }
}
