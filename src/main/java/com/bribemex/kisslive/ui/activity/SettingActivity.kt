/*
 * Drives the settings screen: it wires each row's click and switch listeners in initView and
 * delegates network and storage work to the injected PresenterSetting, which answers through the
 * ViewSetting callbacks below (bindSetting, showCache, logoutSuccess and the switch callbacks).
 * Switch states come from UserAccountProvider and the server settings response, and each is
 * rebound by detaching its listener, setting isChecked, then re-attaching, so restoring state
 * never counts as a user toggle. Clearing chat history goes straight to whichever IM SDK IMManager
 * reports as active. The activity is registered with EventBus between initData and onDestroy so a
 * language change can close it.
 */
package com.bribemex.kisslive.ui.activity

import android.content.Context
import android.content.Intent
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.LifecycleOwner
import com.bribemex.kisslive.R
import com.bribemex.kisslive.app.CommonInfoProvider
import com.bribemex.kisslive.engine.provider.UserAccountProvider
import com.bribemex.kisslive.eventbus.EventClearChatRecord
import com.bribemex.kisslive.eventbus.EventLanguageChange
import com.bribemex.kisslive.eventbus.EventMainExit
import com.bribemex.kisslive.eventbus.EventMsgNum
import com.bribemex.kisslive.im.manager.IMManager
import com.bribemex.kisslive.im.manager.RecentManager
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.net.apis.AppApi
import com.bribemex.kisslive.net.bean.resp.RespSetting
import com.bribemex.kisslive.net.bean.resp.RespSettingAbout
import com.bribemex.kisslive.net.okhttp.def.DefaultSubscriber
import com.bribemex.kisslive.navigate.Navigator
import com.bribemex.kisslive.presenter.PresenterSetting
import com.bribemex.kisslive.presenter.view.ViewSetting
import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.ui.activity.base.DaggerBaseActivity
import com.bribemex.kisslive.ui.view.SystemBarPlaceHolder
import com.bribemex.kisslive.ui.widget.TouchDownImageView
import com.bribemex.kisslive.ui.widget.TouchDownTextView
import com.bribemex.kisslive.ui.widget.dialog.CommonDialog
import com.bribemex.kisslive.ui.widget.dialog.DialogProvider
import com.bribemex.kisslive.ui.widget.dialog.UploadFileDialog
import com.bribemex.kisslive.util.AppUtil
import cn.dranovel.other.android_device_unique_identifier.SimpleUniqueIdentifierSingleton
import com.bribemex.kisslive.util.behavior
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.toast
import com.bribemex.kisslive.util.toastNow
import com.bribemex.kisslive.util.visible
import com.bribemex.kisslive.util.mmkv.MMKVUtil
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.RequestCallbackWrapper
import com.netease.nimlib.sdk.msg.MsgService
import com.netease.nimlib.sdk.msg.model.RecentContact
import com.tencent.imsdk.v2.V2TIMConversationResult
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMValueCallback
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import java.util.Locale
import javax.inject.Inject

@Layout(R.layout.activity_setting)
class SettingActivity : DaggerBaseActivity(), ViewSetting {

    /**
     * Filled by Dagger field injection; it stays nullable, so every call goes through ?. and
     * silently does nothing if injection has not happened.
     */
    @Inject
    @JvmField
    var presenter: PresenterSetting? = null

    override fun bindData(value: Any) {
    }

    /**
     * Shows the stored fast-mode flag and reports every user toggle as setSpecialSwitch(1),
     * whatever the new checked state; the stored flag itself is flipped later in
     * bindFastModeSwitch.
     */
    fun setFastModeSwitch() {
        findViewById<AppCompatCheckBox>(R.id.fastModeSwitch)?.isChecked =
            UserAccountProvider.instance().isFastMode()
        // The listener is attached after isChecked is set, so the initial state does not trigger a
        // presenter call.
        findViewById<AppCompatCheckBox>(R.id.fastModeSwitch)?.setOnCheckedChangeListener { _, _ ->
            presenter?.setSpecialSwitch(1)
        }
    }

    /**
     * Same pattern as the fast-mode switch, reporting toggles as setSpecialSwitch(2); it is called
     * only from bindSetting when the server shows the invisibility row.
     */
    fun setInvisibilityJoinSwitch() {
        findViewById<AppCompatCheckBox>(R.id.invisibilityJoinSwitch)?.isChecked =
                UserAccountProvider.instance().isInvisibilityJoin()
        findViewById<AppCompatCheckBox>(R.id.invisibilityJoinSwitch)?.setOnCheckedChangeListener { _, _ ->
            presenter?.setSpecialSwitch(2)
        }
    }

    override fun openInvisibilityJoinSwitchError(message: String, code: Int) {
        // Detaching first keeps the forced uncheck on the next line from firing
        // setSpecialSwitch(2) again; the listener is restored right after.
        findViewById<AppCompatCheckBox>(R.id.invisibilityJoinSwitch)?.setOnCheckedChangeListener(null)
        findViewById<AppCompatCheckBox>(R.id.invisibilityJoinSwitch)?.isChecked = false
        findViewById<AppCompatCheckBox>(R.id.invisibilityJoinSwitch)?.setOnCheckedChangeListener { _, _ ->
            presenter?.setSpecialSwitch(2)
        }
        hideLoading()
        // this error code sends the user to the nobility page
        if (code == 25991) {
            if (AppUtil.checkActivityDestroy(this)) {
                return
            }
            // Without nobility data there is no URL to open, so the error is dropped with no
            // toast.
            if (CommonInfoProvider.nobilitySkip == null) {
                return
            }
            val intent = Intent(this, HtmlWebViewX5Activity::class.java)
            intent.putExtra("HTML_URL", CommonInfoProvider.nobilitySkip?.bannerUrl ?: "")
            intent.putExtra("HTML_NOBILITY", "5")
            startActivity(intent)
        } else {
            // A blank message shows nothing; any other error code is only toasted.
            if (message.isBlank()) {
                return
            }
            toastNow(message)
        }
    }

    /**
     * Flips the stored flag: a fast-mode user gets "" and anyone else gets "1", so calling it
     * twice returns to the starting state.
     */
    override fun bindFastModeSwitch() {
        if (UserAccountProvider.instance().isFastMode()) {
            UserAccountProvider.instance().setFastMode("")
        } else {
            UserAccountProvider.instance().setFastMode("1")
        }
    }

    override fun bindInvisibilityJoinSwitch() {
        if (UserAccountProvider.instance().isInvisibilityJoin()) {
            UserAccountProvider.instance().setInvisibilityJoin("")
        } else {
            UserAccountProvider.instance().setInvisibilityJoin("1")
        }
    }

    override fun context(): Context {
        return this
    }

    override fun lifeCycle(): LifecycleOwner {
        return this
    }

    /**
     * A null URL becomes "", so navigation is still attempted.
     */
    override fun goToWeb(url: String?) {
        Navigator.navToHtml(context(), url ?: "", "About")
    }

    @Subscribe
    fun onEvent(event: EventLanguageChange) {
        finish()
    }

    override fun logoutSuccess() {
        // The activity is finished before EventMainExit is posted, so subscribers of that event
        // handle the rest of the exit.
        finishActivity()
        EventBus.getDefault().post(EventMainExit())
    }

    override fun bindSetting(respSetting: RespSetting) {
        // Each network-detection threshold is stored under its own MMKV key; a missing
        // networkDetectionInfo or field stores "".
        MMKVUtil.getInstance().encodePrimitive("NetDetectionIntervalUme", respSetting.networkDetectionInfo?.umeServerThreshold?: "")
        MMKVUtil.getInstance().encodePrimitive("NetDetectionIntervalNim", respSetting.networkDetectionInfo?.nimServerThreshold?: "")
        MMKVUtil.getInstance().encodePrimitive("NetDetectionIntervalAgora", respSetting.networkDetectionInfo?.swServerThreshold?: "")
        // "-1" hides the stranger-message row; "1" checks the switch and any other value leaves it
        // unchecked, e.g. "0" shows the row with the switch off.
        if (respSetting.receiveStrangerMsg == "-1") {
            findViewById<RelativeLayout>(R.id.settingStrangerMessageLay)?.run {
                gone(this)
            }
        } else {
            findViewById<RelativeLayout>(R.id.settingStrangerMessageLay)?.run {
                visible(this)
            }
            // Detaching before setting isChecked keeps this server-driven update from opening the
            // confirm dialog or calling setStrangerMsg; setCheckedListener puts the listener back.
            findViewById<AppCompatCheckBox>(R.id.strangeMessageSwitch)?.setOnCheckedChangeListener(
                null
            )
            findViewById<AppCompatCheckBox>(R.id.strangeMessageSwitch)?.isChecked =
                (respSetting.receiveStrangerMsg == "1")
            setCheckedListener()
        }
        // Only the value 1 shows the invisibility row and binds its switch; any other value hides
        // it and leaves the switch without a listener.
        if (respSetting.incognitoButtonShow == 1) {
            findViewById<RelativeLayout>(R.id.settingInvisibilityJoin)?.run {
                visible(this)
            }
            setInvisibilityJoinSwitch()
        } else {
            findViewById<RelativeLayout>(R.id.settingInvisibilityJoin)?.run {
                gone(this)
            }
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        // The isRegistered guard avoids unregistering when initData never registered this
        // instance.
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this)
    }

    override fun showLoading() {
        showLoadingDialog()
    }

    override fun hideLoading() {
        dismissLoadingDialog()
    }

    override fun initData() {
        if (EventBus.getDefault().isRegistered(this).not()) {
            EventBus.getDefault().register(this)
        }
    }

    override fun initView() {
        setupSystemBar()
        findViewById<SystemBarPlaceHolder>(R.id.systemHolder)?.initHeight()
        // Logs a page-view behavior event each time the view is built.
        AppApi.uploadBehavior("设置页面", null, "浏览")
        configItemStatus()
        presenter?.getCacheSize()
        findViewById<TouchDownTextView>(R.id.backIv)?.setOnClickListener {
            finish()
        }
        findViewById<ConstraintLayout>(R.id.settingPhoneLay)?.setOnClickListener {
            behavior("设置页面", true, "账户安全")
            Navigator.navToAccountSecurity(context())
        }
        findViewById<ConstraintLayout>(R.id.settingLanguageLay)?.setOnClickListener {
            AppApi.uploadBehavior("设置页面", null, "点击", "language语言")
            Navigator.navToAppLanguage(context())
        }
        findViewById<ConstraintLayout>(R.id.clearChattingLay)?.setOnClickListener {
            AppApi.uploadBehavior("设置页面", null, "点击", "清空聊天记录")
            clearChatting()
        }
        findViewById<ConstraintLayout>(R.id.clearCacheLay)?.setOnClickListener {
            AppApi.uploadBehavior("设置页面", null, "点击", "清除缓存")
            clearCache()
        }
        // a long press on "About" opens the file upload dialog
        findViewById<ConstraintLayout>(R.id.aboutLay)?.setOnLongClickListener {
            UploadFileDialog().show(
                supportFragmentManager,
                "UploadFileDialog",
                this@SettingActivity
            )
            true
        }
        findViewById<ConstraintLayout>(R.id.netDetectionLay)?.setOnClickListener {
            Navigator.nav2NetDetection(this)
        }
        findViewById<ConstraintLayout>(R.id.aboutLay)?.setOnClickListener {
            AppApi.uploadBehavior("设置页面", null, "点击", "关于我们")
            presenter?.getAboutUrl()
        }
        findViewById<TouchDownTextView>(R.id.logOutLay)?.setOnClickListener {
            AppApi.uploadBehavior("设置页面", null, "点击", "退出登陆")
            logout()
        }
        findViewById<TouchDownTextView>(R.id.jumpAccountSwitch)?.setOnClickListener {
            behavior("设置页面", true, "账号切换")
            Navigator.navToAccountSwitch(this)
        }
        // The delete-account URL is read from MMKV; a missing or blank value hides the row, so it
        // appears only when a URL was stored.
        findViewById<ConstraintLayout>(R.id.privacy_delete_account)?.let {
            val url =
                MMKVUtil.getInstance().decodePrimitive("DELETE_ACCOUNT", String::class.java) as? String ?: ""
            if (url.isBlank()) {
                gone(it)
            } else {
                visible(it)
                it.setOnClickListener {
                    Navigator.navToHtml(this, url, "")
                }
            }
        }
        // The privacy-policy string may contain <u> tags; they are stripped so the label shows as
        // plain text.
        findViewById<TextView>(R.id.privacy_policy_tv)?.text = context().resources?.getString(R.string.privacy_policy)?.replace("<u>", "")?.replace("</u>", "")?.trim()
        // Attached here so the stranger switch reacts even before the settings response arrives;
        // bindSetting later resets its state and attaches it again.
        setCheckedListener()
        findViewById<TouchDownImageView>(R.id.strangerIv)?.setOnClickListener {
            toastNow(context().resources.getString(R.string.stranger_tip_first) + " " + context().resources.getString(R.string.stranger_tip_second))
            behavior("设置页面", true, "接收非好友私信开关", "功能介绍")
        }
        findViewById<TouchDownImageView>(R.id.fastModeQuestion)?.setOnClickListener {
            toast(context().resources?.getString(R.string.title_fast_mode1))
        }
        findViewById<ConstraintLayout>(R.id.settingBlackLay)?.setOnClickListener {
            Navigator.nav2BlackList(context())
            behavior("设置页面", true, "黑名单")
        }
        setFastModeSwitch()
        loadPrivacyProtocol()
        // Loaded last, after every listener is in place; the answer arrives in bindSetting.
        presenter?.loadSetting()
    }

    private fun setCheckedListener() {
        // Checking the switch does not enable anything at once: it opens a confirm dialog, and
        // only confirming calls setStrangerMsg(true). Unchecking calls setStrangerMsg(false)
        // directly.
        findViewById<AppCompatCheckBox>(R.id.strangeMessageSwitch)?.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                val dialog = DialogProvider.showCommonDialog(
                    context().resources.getString(R.string.stranger_tip_content),
                    context().resources.getString(R.string.open),
                    context().resources.getString(R.string.cancel),
                    object : CommonDialog.ConfirmCallback {
                        override fun onConfirm() {
                            presenter?.setStrangerMsg(true)
                        }
                    },
                    object : CommonDialog.CancelCallback {
                        override fun onCancel() {
                            // The listener is still attached here, so this uncheck re-enters it
                            // with isChecked false, which calls setStrangerMsg(false) and logs a
                            // close event.
                            findViewById<AppCompatCheckBox>(R.id.strangeMessageSwitch)?.isChecked =
                                false
                        }
                    }
                )
                // The dialog cannot be dismissed with back or an outside tap, so the user must
                // pick confirm or cancel.
                dialog.mCancelable = false
                dialog.mCanceledOnTouchOutside = false
                dialog.show(supportFragmentManager, "stranger", this)
            } else {
                presenter?.setStrangerMsg(false)
            }
            // The event is logged on every toggle, including a check the user later cancels.
            behavior("设置页面", true, "接收非好友私信开关", if (isChecked) "开启" else "关闭")
        }
    }

    /**
     * Only the language part is compared, so the countries given to the Locale constructors have
     * no effect; for example, any zh locale matches TRADITIONAL_CHINESE, and an unlisted language
     * falls back to the English label.
     */
    private fun configItemStatus() {
        val locale = AppUtil.getAppLanguage()
        if (locale.language == Locale.ENGLISH.language) {
            findViewById<TextView>(R.id.languageStatusTv)?.text = getString(R.string.language_en)
        } else if (locale.language == Locale.TRADITIONAL_CHINESE.language) {
            findViewById<TextView>(R.id.languageStatusTv)?.text = getString(R.string.language_zh_TW)
        } else if (locale.language == Locale("vi", "VN").language) {
            findViewById<TextView>(R.id.languageStatusTv)?.text = getString(R.string.language_vi)
        } else if (locale.language == Locale("th", "TH").language) {
            findViewById<TextView>(R.id.languageStatusTv)?.text = getString(R.string.language_th)
        } else if (locale.language == Locale("ar", "").language) {
            findViewById<TextView>(R.id.languageStatusTv)?.text = getString(R.string.language_ar)
        } else if (locale.language == Locale("in", "").language) {
            findViewById<TextView>(R.id.languageStatusTv)?.text = getString(R.string.language_in)
        } else if (locale.language == Locale("tr", "TR").language) {
            findViewById<TextView>(R.id.languageStatusTv)?.text = getString(R.string.language_tr)
        } else if (locale.language == Locale("pt", "PT").language) {
            findViewById<TextView>(R.id.languageStatusTv)?.text = getString(R.string.language_pt)
        } else if (locale.language == Locale("bn", "BD").language) {
            findViewById<TextView>(R.id.languageStatusTv)?.text = getString(R.string.language_bn)
        } else if (locale.language == Locale("hi", "IN").language) {
            findViewById<TextView>(R.id.languageStatusTv)?.text = getString(R.string.language_hi)
        } else if (locale.language == Locale("ru", "RU").language) {
            findViewById<TextView>(R.id.languageStatusTv)?.text = getString(R.string.language_ru)
        } else if (locale.language == Locale("es", "ES").language) {
            findViewById<TextView>(R.id.languageStatusTv)?.text = getString(R.string.language_es)
        } else {
            findViewById<TextView>(R.id.languageStatusTv)?.text =
                getString(R.string.language_en)
        }
    }

    override fun showCache(str: String) {
        // The size label is made visible only once the presenter reports a value.
        findViewById<TextView>(R.id.cacheSizeTv)?.run {
            visible(this)
        }
        findViewById<TextView>(R.id.cacheSizeTv)?.text = str
    }

    override fun clearCacheComplete() {
        // Querying the size again after clearing refreshes the label through showCache.
        presenter?.getCacheSize()
    }

    private fun clearCache() {
        DialogProvider.showCommonDialog(
            getString(R.string.setting_clear_cache),
            getString(R.string.confirm), getString(R.string.cancel),
            object : CommonDialog.ConfirmCallback {
                override fun onConfirm() {
                    presenter?.deleteAppCache()
                }
            }, null).show(supportFragmentManager, "clearCacheDialog", this)
    }

    private fun clearChatting() {
        DialogProvider.showCommonDialog(
            getString(R.string.setting_clear_chatting_records),
            getString(R.string.confirm), getString(R.string.cancel),
            object : CommonDialog.ConfirmCallback {
                override fun onConfirm() {
                    // The NIM and TIM checks are separate ifs, so if both report true, both clear
                    // paths run.
                    if (IMManager.isNIM()) {
                        // The contact query is asynchronous; its per-contact history clearing runs
                        // in the callback, while the database clear, events, unread reset and
                        // toast below run right away without waiting for it.
                        NIMClient.getService(MsgService::class.java).queryRecentContacts()
                            .setCallback(object :
                                RequestCallbackWrapper<MutableList<RecentContact>>() {
                                override fun onResult(
                                    code: Int,
                                    contacts: MutableList<RecentContact>?,
                                    exception: Throwable?
                                ) {
                                    // History is cleared only when the query returns code 200 with
                                    // a non-null list; any other result is ignored.
                                    if (code == 200) {
                                        if (contacts != null) {
                                            for (contact in contacts) {
                                                val user = contact.contactId
                                                IMManager.clearC2CHistoryMessage(user)
                                            }
                                        }
                                    }
                                }
                            })
                        NIMClient.getService(MsgService::class.java).clearMsgDatabase(true)
                        EventBus.getDefault().post(EventClearChatRecord())
                        EventBus.getDefault()
                            .post(EventMsgNum("SettingActivity :【清理聊天記錄】", 0))
                        // The private unread count is reset to 0 together with the EventMsgNum
                        // broadcast of 0, so badges listening to either show nothing.
                        CommonInfoProvider.setUnreadP2PCount(0)
                        toast(R.string.successfully)
                    }
                    if (IMManager.isTIM()) {
                        // Requests from offset 0 with Int.MAX_VALUE as the count, so every
                        // conversation comes back in one page; errors are ignored.
                        V2TIMManager.getConversationManager().getConversationList(0, Int.MAX_VALUE, object : V2TIMValueCallback<V2TIMConversationResult> {
                            override fun onError(code: Int, desc: String) {

                            }

                            override fun onSuccess(result: V2TIMConversationResult) {
                                val conversationList = result.getConversationList()
                                // An empty or null list returns early, so no clear event, unread
                                // reset or success toast is produced.
                                if (conversationList.isNullOrEmpty()) {
                                    return
                                } else {
                                    conversationList?.forEach {
                                        RecentManager.deleteRecent(it.conversationID ?: "")
                                    }
                                    EventBus.getDefault().post(EventClearChatRecord())
                                    EventBus.getDefault().post(EventMsgNum("SettingActivity :请求【腾讯】getConversationList --> onSuccess", 0)
                                    )
                                    CommonInfoProvider.setUnreadP2PCount(0)
                                    toast(R.string.successfully)
                                }
                            }

                        })
                    }
                }
            }, null).show(supportFragmentManager, "clearChattingDialog", this)
    }

    private fun logout() {
        DialogProvider.showCommonDialog(
            getString(R.string.setting_logout),
            getString(R.string.confirm), getString(R.string.cancel),
            object : CommonDialog.ConfirmCallback {
                override fun onConfirm() {
                    // Logout is blocked while the room's game-wheel queue is active: status 1 with
                    // a non-empty user list, or status 2, shows an info dialog and returns. Any
                    // other state, or no queue data, continues to presenter logout.
                    val data = RoomDataCenter.getInstance().gameWheelQueueEntity
                    if (data != null ) {
                        if (data.wheelStatus == 1 && !data.userList.isNullOrEmpty()) {
                            DialogProvider.showCommonDialogEverywhere(
                                resources?.getString(R.string.room_wheel_close_room_tip ),
                                resources?.getString(R.string.confirm),
                                null,
                                null,
                                null,
                                null,
                                false)
                            return
                        }
                        if (data.wheelStatus == 2) {
                            DialogProvider.showCommonDialogEverywhere(
                                resources?.getString(R.string.room_wheel_close_room_tip_2),
                                resources?.getString(R.string.confirm),
                                null,
                                null,
                                null,
                                null,
                                false)
                            return
                        }
                    }
                    presenter?.logout()
                }
            }, null).show(supportFragmentManager, "AddAccountDialog", this)
    }

    private fun loadPrivacyProtocol() {
        AppApi.getSystemAgreement("privacyProtocol")
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
            .subscribe(object : DefaultSubscriber<RespSettingAbout>() {
                override fun onSuccess(respSettingAbout: RespSettingAbout?) {
                    // The privacy row gets its click listener only after the agreement loads; if
                    // the request fails, both error callbacks are empty and the row stays inert.
                    findViewById<ConstraintLayout>(R.id.privacy_policy)?.setOnClickListener {
                        Navigator.navToHtml(mContext, respSettingAbout?.url ?: "", null)
                        // The click also reports a behavior event that carries the device's unique
                        // identifier string.
                        AppApi.uploadBehavior("我的页面", null, "点击", "隐私协议", SimpleUniqueIdentifierSingleton.getDeviceUniqueIdentifierString(mContext))
                    }
                }

                override fun onApiError(code: Int, message: String?, any: Any?) {
                }

                override fun onNetError(errorMsg: String?) {
                }
            })
    }

}
