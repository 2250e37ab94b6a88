/*
 * Hosts the app's bottom tab bar and its tab fragments, and listens on the default EventBus for
 * app-wide events such as logout, re-login, deep links, notification clicks, unread badges and
 * game banners. initData reads the tab list from CommonInfoProvider, gives each entry a TabView,
 * shows those views through a CommonNavigator on the MagicIndicator, and then builds one fragment
 * per tab. A tab click goes through onTabClick and getTabIndex to resetFragment, which swaps the
 * visible fragment and moves the indicator. The tabs share the mutable state tabList, mCurTabIndex
 * and mCurFragment, and the NativeDataHolder key "mainDefaultIndex" carries the type of the tab to
 * open into initTabFragments and onNewIntent. EventReLogin either replays a cached login file into
 * reLoginSuccess or asks the presenter to log in again, and the presenter reports back through
 * reLoginSuccess or reLoginFailed.
 */
package com.bribemex.kisslive.ui.activity

import android.Manifest
import android.annotation.SuppressLint
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Parcel
import android.service.notification.StatusBarNotification
import android.view.KeyEvent
import android.widget.ImageView
import android.widget.Toast
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import cn.dranovel.other.utils.OtherTools
import cn.dranovel.simple_network_engine.other.DebugLog
import com.bribemex.kisslive.R
import com.bribemex.kisslive.ToolsForThisProject
import com.bribemex.kisslive.app.AppApplication
import com.bribemex.kisslive.app.CommonInfoProvider
import com.bribemex.kisslive.engine.RoomAgoraController
import com.bribemex.kisslive.engine.provider.UserAccountProvider
import com.bribemex.kisslive.eventbus.EventADClick
import com.bribemex.kisslive.eventbus.EventAnimationDownloadAdd
import com.bribemex.kisslive.eventbus.EventAppForeground
import com.bribemex.kisslive.eventbus.EventDeleteAccount
import com.bribemex.kisslive.eventbus.EventGlobalEmergencyPopUpWindow
import com.bribemex.kisslive.eventbus.EventHomeGame
import com.bribemex.kisslive.eventbus.EventInviteRoomOnlineCircleMembersGoHome
import com.bribemex.kisslive.eventbus.EventJoinRoom
import com.bribemex.kisslive.eventbus.EventLanguageChange
import com.bribemex.kisslive.eventbus.EventMainExit
import com.bribemex.kisslive.eventbus.EventMainTabClickAgain
import com.bribemex.kisslive.eventbus.EventMsgNum
import com.bribemex.kisslive.eventbus.EventNIMUpdate
import com.bribemex.kisslive.eventbus.EventNotification
import com.bribemex.kisslive.eventbus.EventNotificationClick
import com.bribemex.kisslive.eventbus.EventOnSeatTask
import com.bribemex.kisslive.eventbus.EventReLogin
import com.bribemex.kisslive.eventbus.EventReferrer
import com.bribemex.kisslive.eventbus.EventScheme
import com.bribemex.kisslive.eventbus.EventTabMeUnread
import com.bribemex.kisslive.game.yomi.YomiWebDialog
import com.bribemex.kisslive.helper.SZLMHelper
import com.bribemex.kisslive.im.manager.IMManager
import com.bribemex.kisslive.im.manager.ImUserInfoManager
import com.bribemex.kisslive.im.manager.RecentManager
import com.bribemex.kisslive.im.nim_historical_msg_migration.NIMHistoricalMsgMigrationManage
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.model.BannerEntity
import com.bribemex.kisslive.model.Horn
import com.bribemex.kisslive.model.LoginEntity
import com.bribemex.kisslive.model.TabEntity
import com.bribemex.kisslive.navigate.NativeDataHolder
import com.bribemex.kisslive.navigate.NavUtil
import com.bribemex.kisslive.navigate.Navigator
import com.bribemex.kisslive.net.HttpUrlProvider
import com.bribemex.kisslive.net.NetInfoProvider
import com.bribemex.kisslive.net.apis.AppApi
import com.bribemex.kisslive.net.apis.BaseApi
import com.bribemex.kisslive.net.bean.resp.RespLogin
import com.bribemex.kisslive.net.bean.resp.TaskRewardFullEntity
import com.bribemex.kisslive.net.download.AnimationDownloader
import com.bribemex.kisslive.net.okhttp.GsonManager
import com.bribemex.kisslive.net.okhttp.RxSchedulersHelper
import com.bribemex.kisslive.nim.cache.IMCache
import com.bribemex.kisslive.nim.cache.IMLoginInfo
import com.bribemex.kisslive.nim.common.util.sys.TimeUtil
import com.bribemex.kisslive.presenter.PresenterMain
import com.bribemex.kisslive.presenter.view.ViewMain
import com.bribemex.kisslive.room.control.RoomAudienceController
import com.bribemex.kisslive.room.control.RoomCreatorController
import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.service.EmptyForegroundService
import com.bribemex.kisslive.service.HeartbeatService
import com.bribemex.kisslive.ui.activity.base.DaggerBaseActivity
import com.bribemex.kisslive.ui.fragment.TabDynamicFragment
import com.bribemex.kisslive.ui.fragment.TabFriendFragment
import com.bribemex.kisslive.ui.fragment.TabHomeFragment
import com.bribemex.kisslive.ui.fragment.TabMeFragment
import com.bribemex.kisslive.ui.fragment.TabMessageFragment
import com.bribemex.kisslive.ui.fragment.base.BaseFragment
import com.bribemex.kisslive.ui.home.game.TabGameFragment
import com.bribemex.kisslive.ui.view.BaseHorn
import com.bribemex.kisslive.ui.view.HornView
import com.bribemex.kisslive.ui.view.SystemBarPlaceHolder
import com.bribemex.kisslive.ui.view.TabView
import com.bribemex.kisslive.ui.view.floatingview.FloatingView
import com.bribemex.kisslive.ui.widget.dialog.CommonDialog
import com.bribemex.kisslive.ui.widget.dialog.DialogProvider
import com.bribemex.kisslive.ui.widget.dialog.WebDialog
import com.bribemex.kisslive.util.ActivityCollector
import com.bribemex.kisslive.util.AppUtil
import com.bribemex.kisslive.util.Constants
import com.bribemex.kisslive.util.HornHelper
import com.bribemex.kisslive.util.LoginHelper
import com.bribemex.kisslive.util.StackPerformer
import com.bribemex.kisslive.util.ViewUtil
import com.bribemex.kisslive.util.behavior
import com.bribemex.kisslive.util.log
import com.bribemex.kisslive.util.readUserDataFromFile
import com.bribemex.kisslive.util.setOpenBackGroundNotificationSwitchCache
import com.bribemex.kisslive.util.getOpenBackGroundNotificationSwitchCache
import com.bribemex.kisslive.util.showError
import com.bribemex.kisslive.util.toast
import com.bribemex.kisslive.util.with
import com.bribemex.kisslive.util.coroutines.CoroutinesUtil
import com.bribemex.kisslive.util.mmkv.InfoCacheUtil
import com.bribemex.kisslive.util.mmkv.MMKVUtil
import com.bribemex.kisslive.util.mmkv.SerializedCacheKeyEnum
import com.google.gson.reflect.TypeToken
import com.netease.htprotect.HTProtect
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.auth.AuthService
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import com.bribemex.kisslive.util.CrashTrigger
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import javax.inject.Inject
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.CommonPagerTitleView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Acts as the ViewMain that PresenterMain calls back into (context, lifecycle, loading state,
 * re-login results) and as a BaseHorn whose horn messages are drawn in the layout's hornView.
 */
@Layout(R.layout.activity_main)
class MainActivity : DaggerBaseActivity(), ViewMain, BaseHorn {

    /**
     * Injected by Dagger; every use goes through ?., so a call made while it is still null is
     * silently skipped.
     */
    @Inject
    @JvmField
    var mPresenter: PresenterMain? = null

    /**
     * The order of this list defines every tab index used in this class; each TabEntity is also
     * mutated to hold its TabView and its fragment.
     */
    private var tabList: List<TabEntity>? = null

    /**
     * Position in tabList of the selected tab; onTabClick compares against it to tell a re-tap
     * from a switch.
     */
    private var mCurTabIndex = 0
    /**
     * The fragment now shown; resetFragment passes it as the fragment to hide when another tab is
     * chosen.
     */
    private var mCurFragment: BaseFragment? = null

    /**
     * These three hand the presenter this activity as its view, context and lifecycle owner;
     * context() returns mContext from the base activity.
     */
    override fun activity(): MainActivity {
        return this
    }

    override fun context(): Context {
        return mContext
    }

    override fun lifecycle(): LifecycleOwner {
        return this
    }

    /**
     * Loading state requested by the presenter maps onto the base activity's loading dialog.
     */
    override fun showLoading() {
        showLoadingDialog()
    }

    override fun hideLoading() {
        dismissLoadingDialog()
    }

    override fun showRetry() {
    }

    override fun hideRetry() {
    }

    /**
     * Time in milliseconds of the last back press that showed the exit toast; starting at 0 makes
     * the first press always show the toast.
     */
    private var exitTime: Long = 0

    /**
     * Records a behavior event chosen by the tab type, then either re-announces the current tab or
     * switches to another one. A null or unknown type falls into the else branch, which logs the
     * raw name, and getTabIndex then maps it to index 0.
     */
    private fun onTabClick(tabName: String?) {
        when (tabName) {
            "friend" -> {
                AppApi.uploadBehavior("", null, "", "")
            }
            "im" -> {
                // Spread below as varargs; the second element is overwritten only while the "im"
                // tab's TabView reports isShowingTip.
                val typeIds = arrayOf("", "")
                // Looks up the TabView of the tab whose type is "im", with -1 as the fallback
                // index from getTabIndex.
                val tabView =
                    tabList?.get(getTabIndex("im", -1))?.tabView
                if (tabView?.isShowingTip == true) {
                    typeIds[1] = ""
                }
                AppApi.uploadBehavior("", null, "", *typeIds)
            }
            "find" -> {
                AppApi.uploadBehavior("", null, "", "")
            }
            "mine" -> {
                AppApi.uploadBehavior("", null, "", "")
            }
            "room" -> {
                AppApi.uploadBehavior("", null, "", "")
            }
            else -> {
                // Unknown types are recorded with the literal text "tabName = " followed by the
                // value, so the event still identifies what was tapped.
                AppApi.uploadBehavior("", null, "", "tabName = $tabName")
            }
        }

        // A null or unmatched type falls back to index 0, the first tab.
        val i = getTabIndex(tabName, 0)
        // Tapping the tab that is already selected does not reload it; subscribers get
        // EventMainTabClickAgain with the index and type instead.
        if (mCurTabIndex == i) {
            EventBus.getDefault().post(EventMainTabClickAgain(i, tabName))
        } else {
            // mCurTabIndex is updated before resetFragment so that any code running during the
            // switch sees the new index.
            mCurTabIndex = i
            resetFragment(mCurTabIndex)
        }
    }

    /**
     * Double back press to quit: a press more than 2000 ms after the last toast shows the toast
     * again, and a press within 2000 ms quits. Example: a press at t=10000 shows the toast and
     * sets exitTime; one at 11500 (gap 1500) quits; one at 13000 instead (gap 3000) only toasts
     * again. It returns true for every key code and action.
     */
    fun onKey(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_DOWN) {
            // The time is measured from the last press that showed the toast, not from the last
            // press of any kind.
            if (System.currentTimeMillis() - exitTime > 2 * 1000) {
                toast(R.string.press_again_to_exit_the_program)
                exitTime = System.currentTimeMillis()
            } else {
                ToolsForThisProject.quitApp("MainActivity", this)
            }
        }
        return true
    }

    /**
     * The references below let a new game dialog find and replace the previous one; each dialog's
     * dismiss listener sets its field back to null.
     */
    private var baiShunWebDialog: BaiShunWebDialog? = null
    private var yomiWebDialog: YomiWebDialog? = null
    private var webDialog: WebDialog? = null

    /**
     * Registers for EventBus events; the isRegistered check matters because EventBus throws when
     * the same subscriber is registered twice.
     */
    override fun initView() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }

        // Makes the system bar transparent, then has the SystemBarPlaceHolder size itself through
        // initHeight; the ?. covers a layout without that view.
        setupSystemBar(R.color.transparent)
        findViewById<SystemBarPlaceHolder>(R.id.systemBar)?.initHeight()
        // Prints the encryption flags and server addresses of the three API environments, only
        // while DebugLog output is switched on.
        if (DebugLog.logIsOpen) {
            DebugLog.e(
                "",
                "isTestEncrypt = " + BaseApi.isTestEncrypt() + ", getApiServerTestEncrypt = " + HttpUrlProvider.getApiServerTestEncrypt()
            )
            DebugLog.e(
                "",
                "isPreviewEncrypt = " + BaseApi.isPreviewEncrypt() + ", getApiServerPreviewEncrypt = " + HttpUrlProvider.getApiServerPreviewEncrypt()
            )
            DebugLog.e(
                "",
                "isOnlineEncrypt = " + BaseApi.isOnlineEncrypt() + ", getApiServerOnlineEncrypt = " + HttpUrlProvider.getApiServerOnlineEncrypt()
            )
        }
    }

    /**
     * Starts the heartbeat, checks notification permission, then builds the footer, the tab views,
     * the navigator and the fragments, in that order.
     */
    override fun initData() {
        HeartbeatService.INSTANCE.startHeartbeat()
        getNotification()
        // Each footer image is loaded only when the tab config gives a non-blank URL; otherwise
        // the ImageView keeps whatever the layout sets.
        if (!CommonInfoProvider.getTabConfig()?.bottomBackgroundImg.isNullOrBlank()) {
            findViewById<ImageView>(R.id.footerBgIv).with(CommonInfoProvider.getTabConfig()?.bottomBackgroundImg)
        }
        if (!CommonInfoProvider.getTabConfig()?.tMask.isNullOrBlank()) {
            findViewById<ImageView>(R.id.footerBgMaskIv).with(CommonInfoProvider.getTabConfig()?.tMask)
        }

        // For every tab, both images are handed to the presenter to preload and a TabView is
        // created with them; the TabView is stored on the entity because the navigator adapter,
        // the unread badges and resetFragment all read it from there.
        tabList = CommonInfoProvider.getTabConfig()?.tabList
        tabList?.forEach { entity ->
            mPresenter?.preloadResource(entity.img)
            mPresenter?.preloadResource(entity.selectImg)
            val tabView = TabView(context())
            tabView.setImage(entity.img, entity.selectImg)
            entity.tabView = tabView
        }

        // isAdjustMode lets the titles share the bar's width equally instead of scrolling.
        val navigator = CommonNavigator(this).apply {
            isAdjustMode = true
            adapter = object : net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter() {
                // The count follows tabList and is 0 when the config has no tab list, which leaves
                // the bar empty.
                override fun getCount(): Int {
                    return tabList?.size ?: 0
                }

                // Each title wraps the TabView built for the same index; a click passes that
                // entry's type to onTabClick, and selection callbacks drive the TabView through
                // PagerTitleChangeListener.
                override fun getTitleView(context: Context?, index: Int): net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView {
                    val commonPagerTitleView = CommonPagerTitleView(context)
                    val titleView = tabList?.get(index)?.tabView
                    commonPagerTitleView.apply {
                        setOnClickListener {
                            onTabClick(tabList?.get(index)?.type)
                        }
                        setOnPagerTitleChangeListener(PagerTitleChangeListener(titleView))
                        setContentView(titleView)
                    }
                    return commonPagerTitleView
                }

                override fun getIndicator(context: Context?): app.indicator.util.DataPageChangeListener? {
                    return null
                }
            }
        }

        // No pager is bound here, so the indicator learns of a selection only through the explicit
        // onPageSelected calls in initTabFragments and resetFragment.
        findViewById<MagicIndicator>(R.id.indicator)
            .apply {
                setNavigator(navigator)
            }

        // Must run after tabList and the navigator are set up, since it reads the tab types and
        // selects a page on the indicator.
        initTabFragments()
        initSystemConfig()

        CrashTrigger.getInstance.setUserId()

        SZLMHelper.getNetCode()
        // Shows a long toast so that a pre-release build can be told apart from a production one.
        if (BaseApi.isPreviewEncrypt()) {
            android.widget.Toast.makeText(this, "Current environment is pre-release", Toast.LENGTH_LONG)
                .show()
        }
    }

    /**
     * Passes two startup requests to the presenter: loading the system config and reporting the
     * device.
     */
    private fun initSystemConfig() {
        mPresenter?.getSystemConfig()
        mPresenter?.uploadDeviceActive()
    }

    /**
     * Creates one fragment per tab and loads them all into layout_container, showing the one at
     * mCurTabIndex. The start tab's type comes from NativeDataHolder's "mainDefaultIndex" via
     * removeData. Example: tabs [room, im, mine] with a stored "mine" give index 2, so
     * TabMeFragment becomes mCurFragment and the indicator selects 2. Nothing happens when tabList
     * is null.
     */
    private fun initTabFragments() {
        tabList?.let { tabs ->
            val typeStr = NativeDataHolder.removeData("mainDefaultIndex")?.toString()
            mCurTabIndex = getTabIndex(typeStr, 0)
            // Types that getFragment does not know leave a null slot at that index in this array.
            val arrays = arrayOfNulls<BaseFragment>(tabs.size)
            for (index in arrays.indices) {
                val tabEntity = tabs[index]
                val fragment = getFragment(tabEntity.type)
                tabEntity.fragment = fragment
                arrays[index] = fragment
                if (mCurTabIndex == index) {
                    mCurFragment = fragment
                    findViewById<MagicIndicator>(R.id.indicator)?.onPageSelected(index)
                }
            }

            // An exception while loading is only logged, so the activity can continue with no
            // fragments attached.
            try {
                supportDelegate.loadMultipleRootFragment(R.id.layout_container, mCurTabIndex, *arrays)
            } catch (e: Exception) {
                e.message.log()
            }
        }
    }

    /**
     * Linear scan for the first entry whose type equals the argument, returning its indexOf
     * position. A null type, a null list or no match returns the caller's default; for example
     * "im" in [room, im] gives 1, while "game" there gives the default.
     */
    private fun getTabIndex(type: String?, default: Int): Int {
        type?.let {
            tabList?.let {
                tabList?.forEach {
                    if (it.type == type) {
                        return tabList?.indexOf(it) ?: 0
                    }
                }
            }
        }
        return default
    }

    /**
     * Each call builds a new fragment instance for the type; an unknown type returns null.
     */
    private fun getFragment(name: String): BaseFragment? {
        DebugLog.e("PAARDUCKPBEX", "_")
        DebugLog.e("PAARDUCKPBEX", "MainActivity : getFragment --> name = $name")
        return when (name) {
            "friend" -> TabFriendFragment()
            "im" -> TabMessageFragment()
            "find" -> TabDynamicFragment()
            "game" -> TabGameFragment()
            "mine" -> TabMeFragment()
            "room" -> TabHomeFragment()
            else -> null
        }
    }

    private fun isNotificationActive(context: Context, id: Int): Boolean {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false
        }

        val mNotificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager ?: return false

        val notifications: Array<StatusBarNotification> = mNotificationManager.activeNotifications ?: return false

        for (notification in notifications) {
            if (notification.id == id) {
                return true
            }
        }
        return false
    }

    /**
     * Lets the presenter clean up and unregisters from EventBus after the base activity's
     * teardown, so no event handler runs on this instance afterwards.
     */
    override fun onDestroy() {
        DebugLog.e("", "_")
        DebugLog.e("", "MainActivity onDestroy --> ")
        super.onDestroy()

        mPresenter?.onDestroy()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    /**
     * Reads the same "mainDefaultIndex" key as initTabFragments. When the key is absent, the null
     * type is logged under the else branch and the first tab is selected, unless it is already
     * current, in which case EventMainTabClickAgain is posted.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        onTabClick(NativeDataHolder.removeData("mainDefaultIndex")?.toString())
    }

    /**
     * Refreshes NIM user info only when NIM is the active IM backend, then asks the presenter to
     * start its heartbeat.
     */
    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        if (IMManager.isNIM()) {
            mPresenter?.updateNIMInfo()
        }
        mPresenter?.startHeart()
    }

    /**
     * Picks a re-login request from the stored login entity, in this order: a non-blank userId
     * leads to a third-party login, then a phone account whose type is Phone, then an email
     * account whose type is Email. If none of these matches, no request is made. It is
     * synchronized on the activity instance.
     */
    @Synchronized
    private fun getFromServer(loginEntity: LoginEntity, reLoginTask: Constants.ReLoginTask?) {
        if (loginEntity.userId.isNotBlank()) {
            // An explicit thirdLoginType is used as is; otherwise the name is derived from
            // accountLoginType below.
            if (loginEntity.thirdLoginType.isNotBlank()) {
                mPresenter?.reThirdLogin(loginEntity.userId, loginEntity.thirdLoginType, reLoginTask)
            } else {
                // Maps accountLoginType to a provider name by comparing it with each enum value
                // turned into a string; for example, the Google value's string gives "google". A
                // value matching none of the four gives a blank name, and no request is sent.
                val thirdLoginName = if (loginEntity.accountLoginType == Constants.LoginType.Google.value.toString()) {
                    "google"
                } else if (loginEntity.accountLoginType == Constants.LoginType.FaceBook.value.toString()) {
                    "facebook"
                } else if (loginEntity.accountLoginType == Constants.LoginType.Line.value.toString()) {
                    "line"
                } else if (loginEntity.accountLoginType == Constants.LoginType.Twitter.value.toString()) {
                    "twitter"
                } else {
                    ""
                }
                if (thirdLoginName.isNotBlank()) {
                    mPresenter?.reThirdLogin(
                        loginEntity.userId,
                        thirdLoginName,
                        reLoginTask
                    )
                }
            }
        } else if (loginEntity.phone.isNotBlank() &&
            Constants.LoginType.Phone.value.toString() == loginEntity.accountLoginType
        ) {
            // Phone re-login sends the area code, the number and the stored password.
            mPresenter?.rePhoneLogin(loginEntity.areaCode, loginEntity.phone, loginEntity.pwd, reLoginTask)
        } else if (loginEntity.email.isNotBlank() &&
            Constants.LoginType.Email.value.toString() == loginEntity.accountLoginType
        ) {
            // Email re-login uses the password mode taken from Constants.EmailLoginType.Pwd.
            mPresenter?.reEmailLogin(
                "",
                loginEntity.email,
                loginEntity.pwd,
                Constants.EmailLoginType.Pwd.value,
                reLoginTask
            )
        }
    }

    /**
     * After a successful re-login, only the enterAgora task does anything, and only while the user
     * is in a chat room: the audio room is re-entered through whichever controller type the room
     * has. Any other controller type shows the room timeout error. Other tasks, or a null task, do
     * nothing.
     */
    private fun operateTaskSuccess(reLoginTask: Constants.ReLoginTask?) {
        when (reLoginTask) {
            Constants.ReLoginTask.enterAgora -> {
                if (CommonInfoProvider.isInChatRoom) {
                    if (RoomDataCenter.getInstance().controller is RoomCreatorController) {
                        (RoomDataCenter.getInstance().controller as RoomCreatorController).enterAgoraAudioRoom()
                    } else if (RoomDataCenter.getInstance().controller is RoomAudienceController) {
                        (RoomDataCenter.getInstance().controller as RoomAudienceController).enterAgoraAudioRoom()
                    } else {
                        showError(R.string.title_room_queue_time_out)
                    }
                }
            }
            else -> {
            }
        }
    }

    /**
     * For a failed enterAgora re-login while in a chat room, shows the same timeout error; all
     * other tasks are ignored.
     */
    private fun operateTaskFailed(reLoginTask: Constants.ReLoginTask?) {
        when (reLoginTask) {
            Constants.ReLoginTask.enterAgora -> {
                if (CommonInfoProvider.isInChatRoom) {
                    showError(R.string.title_room_queue_time_out)
                }
            }
            else -> {
            }
        }
    }

    /**
     * Applies a login response to the app's global state. It is called by the presenter after a
     * network re-login and by onEvent(EventReLogin) when a cached login file already holds a user.
     * It updates the protection SDK role, the network identity, the account flags, the reward and
     * lottery flags in NativeDataHolder, and the per-user MMKV entries, then clears the re-login
     * flag and runs the pending task.
     */
    override fun reLoginSuccess(
        loginInfo: RespLogin?,
        backupsUser: Boolean,
        reLoginTask: Constants.ReLoginTask?
    ) {
        val account = loginInfo?.user?.userId ?: ""
        val roleId = loginInfo?.user?.userId ?: ""
        val roleLevel = loginInfo?.user?.nickName ?: ""
        HTProtect.setRoleInfo("", account, roleLevel, roleId, null, 0, null)

        CoroutinesUtil.launchIO(lifecycleScope) {
        }
        // The user id and token go to NetInfoProvider before the other steps, and a missing
        // response stores empty strings.
        NetInfoProvider.setUserId(loginInfo?.user?.userId ?: "")

        NetInfoProvider.setHttpToken(loginInfo?.tk ?: "")
        UserAccountProvider.instance().setGm(loginInfo?.isGm ?: "")
        //初始化抽奖引导入口数据
        NativeDataHolder.saveData(
            "hideLotteryGuideEntrance",
            "1" == (loginInfo?.hideLotteryGuideEntrance ?: "")
        )
        //注册奖励显示数据
        if (loginInfo?.registerTaskSwitch == true) {
            // When registerTaskSwitch is true, loginInfo is known to be non-null inside the
            // branch; the switch is stored as "1" with a reward entity whose title is blank.
            // Otherwise the switch is overwritten with an empty value.
            NativeDataHolder.saveData("taskRewardShowSwitchTag", "1")
            NativeDataHolder.saveData(
                "taskRewardDataTag",
                TaskRewardFullEntity(
                    "",
                    loginInfo.registerRewardDesc ?: "",
                    loginInfo.registerRewardList ?: emptyList()
                )
            )
        } else {
            NativeDataHolder.saveData("taskRewardShowSwitchTag", "")
        }
        //每日登录奖励 显示数据
        if (loginInfo?.dailyLoginTaskSwitch == true) {
            // Same pattern for the daily-login reward, except that this entity also carries a
            // title.
            NativeDataHolder.saveData("taskRewardShowSwitchTag1", "1")
            NativeDataHolder.saveData(
                "taskRewardDataTag1",
                TaskRewardFullEntity(
                    loginInfo.dailyLoginRewardTitle ?: "",
                    loginInfo.dailyLoginRewardDesc ?: "",
                    loginInfo.dailyLoginRewardList ?: emptyList()
                )
            )
        } else {
            NativeDataHolder.saveData("taskRewardShowSwitchTag1", "")
        }
        //每日登录奖励抽奖
        val mmkvUtil = MMKVUtil.getInstance()
        // Holds the epoch-millisecond time when autoShowLotteryDialog was last written, so the
        // flag is refreshed at most once per calendar day. Example: a value stored yesterday at
        // 23:00 and a re-login today at 08:00 are on different days, so the flag is set from
        // loginNextDay == "1" and the time is updated. A second re-login later today leaves both
        // unchanged.
        val autoShowLotteryDialogDayLimit =
            mmkvUtil.decodePrimitive("autoShowLotteryDialogDayLimit", String::class.java)
                ?: ""
        if (autoShowLotteryDialogDayLimit.isNotBlank()) {
            if (!TimeUtil.isSameDay(autoShowLotteryDialogDayLimit.toLong(), System.currentTimeMillis())) {
                NativeDataHolder.saveData("autoShowLotteryDialog", "1" == (loginInfo?.loginNextDay ?: ""))
                mmkvUtil.encodePrimitive(
                    "autoShowLotteryDialogDayLimit",
                    System.currentTimeMillis().toString()
                )
            }
        } else {
            // With no stored time (first run), the flag is always written and the current time
            // stored.
            NativeDataHolder.saveData("autoShowLotteryDialog", "1" == (loginInfo?.loginNextDay ?: ""))
            mmkvUtil.encodePrimitive(
                "autoShowLotteryDialogDayLimit",
                System.currentTimeMillis().toString()
            )
        }

        // A missing simpleMode or incognitoMode defaults to 2 and is stored as the string "2".
        UserAccountProvider.instance().setFastMode((loginInfo?.simpleMode ?: 2).toString())
        UserAccountProvider.instance().setInvisibilityJoin((loginInfo?.incognitoMode ?: 2).toString())

        // Writes the account provider's current user to the info cache when one exists.
        UserAccountProvider.instance().user?.let {
            InfoCacheUtil.infoCacheWrite(it)
        }

        loginInfo?.relationInfo?.let { relationInfo ->
            CommonInfoProvider.saveRelationInfo(relationInfo)
        }
        loginInfo?.mountParam?.let {
            CommonInfoProvider.saveMountParam(it)
        }
        // These two keys are built from UserAccountProvider's userId as it stands before the save
        // further down.
        loginInfo?.cpActivityTop?.let {
            mmkvUtil.encodePrimitive("cpActivityTop_userId" + UserAccountProvider.instance().userId, it.userId)
            mmkvUtil.encodePrimitive("cpActivityTopId_headImg" + UserAccountProvider.instance().userId, it.headImg)
        }

        //家族徽章
        mmkvUtil.encodePrimitive("familyName" + (loginInfo?.user?.userId ?: ""), loginInfo?.bhAchName ?: "")
        // Family badge fields are stored under keys built from the response's user id, for example
        // "familyLevel" followed by that id; missing values are stored as empty strings.
        mmkvUtil.encodePrimitive("familyLevel" + (loginInfo?.user?.userId ?: ""), loginInfo?.bhLevel ?: "")
        mmkvUtil.encodePrimitive("familyImgUrl" + (loginInfo?.user?.userId ?: ""), loginInfo?.bhAchUrl ?: "")
        mmkvUtil.encodePrimitive(
            "cpActivityTopId_url" + UserAccountProvider.instance().userId,
            loginInfo?.cpActivityTopUrl ?: ""
        )
        mmkvUtil.encodePrimitive(
            "cpActivityTopId_img" + UserAccountProvider.instance().userId,
            loginInfo?.cpActivityIconUrl ?: ""
        )

        // The user and the full login info are saved only when the response contains a user
        // object.
        loginInfo?.let {
            loginInfo.user?.let {
                UserAccountProvider.instance().save("reLoginSuccess", it, false)
                CommonInfoProvider.saveLoginInfo(loginInfo)
            }
        }
        behavior("", false, "")
        // The re-login flag is cleared before the task runs, so a new EventReLogin posted during
        // the task is not blocked.
        UserAccountProvider.instance().setInReLogin(false)
        operateTaskSuccess(reLoginTask)
    }

    /**
     * Records the failure code and message, clears the re-login flag and runs the failure handling
     * for the pending task.
     */
    override fun reLoginFailed(
        type: String,
        code: Int,
        message: String?,
        reLoginTask: Constants.ReLoginTask?
    ) {
        behavior("", false, "$code,message=$message")
        UserAccountProvider.instance().setInReLogin(false)
        operateTaskFailed(reLoginTask)
    }

    /**
     * Runs on ActivityCollector's current activity, which need not be this one, and does nothing
     * when that activity is destroyed. Its loading dialog is closed on the first result or on an
     * error, and the subscription is disposed with that activity's lifecycle.
     */
    private fun getGameUrl(
        identity: String,
        type: String,
        ratio: String,
        fullScreen: Boolean
    ) {
        ActivityCollector.getCurrentActivity()?.takeIf {
            !AppUtil.checkActivityDestroy(it)
        }?.let { activity ->
            activity.showLoadingDialog()
            AppApi.getHkysGameUrl(identity, type, "", fullScreen)
                .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(activity)))
                .subscribe(object : Observer<Any> {
                    override fun onSubscribe(d: Disposable) {
                    }

                    override fun onNext(t: Any) {
                        activity.dismissLoadingDialog()
                    }

                    override fun onError(e: Throwable) {
                        activity.dismissLoadingDialog()
                    }

                    override fun onComplete() {
                    }
                })
        }
    }

    private fun showWebDialog(intentUrl: String?, type: String?, fullScreenStatus: Boolean) {
        ActivityCollector.getCurrentActivity()?.takeIf {
            !AppUtil.checkActivityDestroy(it)
        }?.let { activity ->
            if (!intentUrl.isNullOrBlank()) {
                webDialog?.dismiss()
                webDialog = WebDialog().apply {
                    arguments = Bundle().apply {
                        putString("DIALOG_FULL_SCREEN", (if (fullScreenStatus) "1" else ""))
                        putString("HTML_URL", intentUrl)
                    }
                }
                webDialog?.show(activity.supportFragmentManager, "WebDialog", activity)
                // 设置dismiss listener
                webDialog?.setOnDismissListener { webDialog = null }
            }
        }
    }

    /**
     * Builds a new BaiShunWebDialog without dismissing any earlier one; the game id goes in as a
     * long and full screen as "1". The dismiss listener sets the field back to null.
     */
    private fun showBaiShunWebDialog(identity: Long, ratio: String, fullScreenStatus: Boolean) {
        ActivityCollector.getCurrentActivity()?.takeIf {
            !AppUtil.checkActivityDestroy(it)
        }?.let { activity ->
            baiShunWebDialog = BaiShunWebDialog().apply {
                arguments = Bundle().apply {
                    putString("DIALOG_FULL_SCREEN", (if (fullScreenStatus) "1" else ""))
                    putLong(BaiShunWebDialog.gameIdTag, identity)
                }
            }
            baiShunWebDialog?.setOnDismissListener { baiShunWebDialog = null }
            baiShunWebDialog?.show(activity.supportFragmentManager, "BaiShunWebDialog", activity)
        }
    }

    /**
     * Dismisses any YomiWebDialog still added, using dismissAllowingStateLoss so that this works
     * even after state has been saved, then shows a new one. The local val shadows the field, so
     * the field is reached through this. Exceptions are swallowed.
     */
    private fun showYomiGameDialog(identity: String?, fullScreenStatus: Boolean, ratio: String?) {
        try {
            ActivityCollector.getCurrentActivity()?.takeIf {
                !AppUtil.checkActivityDestroy(it)
            }?.let { activity ->
                if (yomiWebDialog?.isAdded == true) {
                    yomiWebDialog?.dismissAllowingStateLoss()
                }
                val yomiWebDialog = YomiWebDialog()
                yomiWebDialog.gameId = identity ?: ""
                yomiWebDialog.isFullScreen = fullScreenStatus
                yomiWebDialog.ratio = ratio ?: ""
                yomiWebDialog.setOnDismissListener {
                    this.yomiWebDialog = null
                }
                yomiWebDialog.show(activity.supportFragmentManager, "YomiWebDialog", activity)
                // The field is set only after show, and it is cleared again by the dismiss
                // listener.
                this.yomiWebDialog = yomiWebDialog
            }
        } catch (e: Exception) {

        }
    }

    /**
     * Forwards the navigator's select and deselect callbacks to the tab's TabView; the swipe
     * callbacks onEnter and onLeave do nothing.
     */
    class PagerTitleChangeListener(private val titleView: TabView?) : CommonPagerTitleView.OnPagerTitleChangeListener {

        override fun onSelected(index: Int, totalCount: Int) {
            titleView?.setSelectState(true)
            titleView?.onSelected()
        }

        override fun onDeselected(index: Int, totalCount: Int) {
            titleView?.setSelectState(false)
            titleView?.onDeselected()
        }

        override fun onEnter(index: Int, totalCount: Int, enterPercent: Float, leftToRight: Boolean) {
        }

        override fun onLeave(index: Int, totalCount: Int, leavePercent: Float, leftToRight: Boolean) {
        }
    }

    /**
     * Delivered on the posting thread. Refreshes the current user's info in whichever IM backend
     * is active; both checks are independent.
     */
    @Subscribe
    fun onEvent(eventNIMUpdate: EventNIMUpdate) {
        if (IMManager.isTIM()) {
            ImUserInfoManager.setUserInfo()
        }
        if (IMManager.isNIM()) {
            mPresenter?.updateNIMInfo()
        }
    }

    /**
     * Rebuilds the whole screen for the new language: "mine" is stored first so that the
     * relaunched activity's initTabFragments opens the tab whose type is "mine".
     */
    @Subscribe
    fun onEvent(language: EventLanguageChange) {
        NativeDataHolder.saveData("mainDefaultIndex", "mine")
        finish()
        Navigator.navToMain(mContext)
    }

    /**
     * Shows the count as the "im" tab's unread badge; removing the sticky copy keeps a subscriber
     * registered later from receiving a stale count.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(eventMsgNum: EventMsgNum) {
        DebugLog.e("", "MainActivity 收到事件 EventMsgNum : from = ${eventMsgNum.from} , num = ${eventMsgNum.num}")
        tabList?.get(getTabIndex("im", -1))?.tabView?.showUnread(eventMsgNum.num)
        EventBus.getDefault().removeStickyEvent(eventMsgNum)
    }

    /**
     * When unread is true the badge shows at least 1; for example number 0 shows 1 and number 5
     * shows 5. When unread is false it gets 0.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(eventTabMeUnread: EventTabMeUnread) {
        tabList?.get(getTabIndex("mine", -1))?.tabView?.showUnread(
            if (eventTabMeUnread.unread) {
                eventTabMeUnread.number.coerceAtLeast(
                    1
                )
            } else {
                0
            }
        )
    }

    /**
     * Full logout. The destroyed check is repeated inside the posted runnable because the activity
     * can be destroyed between posting and running. The runnable clears IM login data, leaves any
     * room, logs out of NIM and the voice channel, clears the account and cached data, finishes
     * activities and opens LoginActivity, or SplashActivity when switching accounts. Any exception
     * stops the remaining steps and is only logged.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventMainExit) {
        DebugLog.e("", "_")
        DebugLog.e("", "MainActivity 收到事件 EventMainExit --> ")
        DebugLog.e(
            "",
            "tag = ${event.tag} , exitReason = ${event.exitReason} , showDialog = ${event.showDialog} , switchLoginUserId = ${event.switchLoginUserId}"
        )
        if (isDestroyed || mContext == null) {
            DebugLog.e("", "MainActivity 已经销毁, 直接返回, 将不做任何清理工作 !!!")
            return
        }
        ViewUtil.getMainHandler().post {
            DebugLog.e("", "_")
            DebugLog.e("", "MainActivity : EventMainExit : post (执行了一个异步操作) --> ")
            if (isDestroyed || mContext == null) {
                DebugLog.e("", "MainActivity 已经销毁, 直接返回, 将不做任何清理工作 !!!")
                return@post
            }
            DebugLog.e("", "开始进行退出登录的清理工作 -->")
            DebugLog.e("", "CommonInfoProvider.isInChatRoom = ${CommonInfoProvider.isInChatRoom}")
            try {
                // With showDialog true, the reason is not toasted but passed to the next screen as
                // the "ErrorDialogText" extra.
                if (event.showDialog != true) {
                    toast(event.exitReason)
                }
                IMCache.setAccount("")
                IMLoginInfo.clear()
                MMKVUtil.getInstance().getMMKV().remove("LAST_LOGIN_USE_IM_TYPE")
                HTProtect.logOut()
                if (CommonInfoProvider.isInChatRoom) {
                    // tag 1 forces the room exit; any other tag uses the normal exit.
                    if (event.tag == 1) {
                        //清除会话,退房间
                        RoomDataCenter.getInstance().controller.exitRoomForce()
                    } else {
                        //清除会话
                        RoomDataCenter.getInstance().controller.exitRoom()
                    }
                }
                FloatingView.getInstance().remove()
                CommonInfoProvider.hasRoomInBackTask = false
                if (IMManager.isNIM()) {
                    NIMClient.getService(AuthService::class.java).logout()
                }
                NIMHistoricalMsgMigrationManage.onUserLogout()
                RoomAgoraController.getInstance().leaveChannel()
                UserAccountProvider.instance().logout()
                NativeDataHolder.clearData()
                StackPerformer.clear()
                finishActivity()
                var intent = Intent(mContext, LoginActivity::class.java)
                if (!event.switchLoginUserId.isNullOrBlank()) {
                    // A non-blank switchLoginUserId routes to SplashActivity with that id, in
                    // place of the login screen.
                    intent = Intent(mContext, SplashActivity::class.java)
                    intent.putExtra(SplashActivity.switchAccountTag, event.switchLoginUserId)
                    behavior(
                        "",
                        true,
                        "账号切换页面",
                        "",
                        event.switchLoginUserId
                    )
                }
                // NEW_TASK is needed because the activity is started from the application context,
                // which is not an activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                if (event.showDialog == true) {
                    intent.putExtra("ErrorDialogText", event.exitReason)
                }
                AppApplication.mContext.startActivity(intent)
            } catch (e: Exception) {
                DebugLog.e("", "catch_Exception : " + e.message)
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventOnSeatTask) {
        // The job starts only when start is true and minute is positive; start true with minute 0,
        // or a null start, finishes the job.
        if (event.start == true && event.minute > 0) {
            mPresenter?.startOnSeatTaskJob(event.minute)
        } else {
            mPresenter?.finishOnSeatTaskJob()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventGlobalEmergencyPopUpWindow) {
        GlobalEmergencyPopUpWindowActivity.startActivity(this, event.data)
    }

    /**
     * Skipped when the stored time of the last rejection is today; a key that was never written
     * reads as 0L.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventInviteRoomOnlineCircleMembersGoHome) {
        if (OtherTools.isToday(
                MMKVUtil.getInstance().getMMKV().decodeLong(
                    SerializedCacheKeyEnum.LastRejectShownInviteRoomCircleMembersDialogT.name,
                    0L
                )
            )
        ) {
            return
        }
        InviteRoomOnlineCircleMembersGoHomeActivity.startActivity(this, event)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventNotification) {
    }

    /**
     * Asks the user through a confirm dialog to enable notifications. Confirm resets the cached
     * background-notification switch and then opens the system notification settings, through
     * requestNotification13 on Android 13 and above or with version-specific extras below that.
     * Cancel does nothing.
     */
    private fun requestNotification() {
        // 去设置开启通知权限
        val content = resources?.getString(R.string.notification_content)
        val confirm = resources?.getString(R.string.notification_confirm)
        val cancel = resources?.getString(R.string.notification_cancel)
        DialogProvider.showCommonDialog(
            content, confirm, cancel,
            (object : CommonDialog.ConfirmCallback {
                override fun onConfirm() {
                    setOpenBackGroundNotificationSwitchCache("")
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        requestNotification13()
                    } else {
                        val intent = Intent()
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            // From Android 8.0 the settings screen reads the package from the
                            // android.provider.extra.APP_PACKAGE extra; older versions use
                            // app_package and app_uid.
                            intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
                            intent.putExtra("android.provider.extra.APP_PACKAGE", packageName)
                        } else {
                            intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
                            intent.putExtra("app_package", packageName)
                            intent.putExtra("app_uid", applicationInfo.uid)
                        }
                        startActivity(intent)
                    }
                }
            }), (object : CommonDialog.CancelCallback {
                override fun onCancel() {
                }
            })
        ).show(supportFragmentManager, "NotificationDialog", this)
    }

    /**
     * Puts the package in both extra styles on one intent; if starting it throws, it falls back to
     * the app details settings page opened with a package: URI.
     */
    private fun requestNotification13() {
        try {
            val intent = Intent()
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
            intent.putExtra("app_package", applicationInfo.packageName)
            intent.putExtra("android.provider.extra.APP_PACKAGE", applicationInfo.packageName)
            intent.putExtra("app_uid", applicationInfo.uid)
            startActivity(intent)
        } catch (e: Throwable) {
            e.printStackTrace()
            val intent = Intent()
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
            intent.data = Uri.fromParts("package", applicationInfo.packageName, null)
            startActivity(intent)
        }
    }

    /**
     * Only on Android 13 and above, and only while POST_NOTIFICATIONS is not granted, requests it
     * at runtime; a denial leads to the explanation dialog in requestNotification. Below Android
     * 13 it does nothing.
     */
    @SuppressLint("AutoDispose")
    private fun getNotification() { // 检测通知权限跳到系统设置页面
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(
                    this,
                    Manifest.permission.POST_NOTIFICATIONS
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                getPermissions().request(
                    Manifest.permission.POST_NOTIFICATIONS
                ).compose(RxSchedulersHelper.threadOnIOMain())
                    .`as`(
                        AutoDispose.autoDisposable(
                            AndroidLifecycleScopeProvider.from(
                                this
                            )
                        )
                    )
                    .subscribe {
                        if (!it) {
                            requestNotification()
                        }
                    }
            }
        }
    }

    private fun startNotification(openBackGroundNotificationSwitch: Boolean) {
        if (openBackGroundNotificationSwitch) {
            try {
                if (!isNotificationActive(this, 10801)) {
                    if (EmptyForegroundService.isServiceRunning(this)) {
                        EmptyForegroundService.stopForegroundService(this)
                    }
                }
                if (!EmptyForegroundService.isServiceRunning(this)) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        if (ContextCompat.checkSelfPermission(
                                this,
                                Manifest.permission.POST_NOTIFICATIONS
                            ) != PackageManager.PERMISSION_GRANTED
                        ) {
                            getPermissions().request(
                                Manifest.permission.POST_NOTIFICATIONS
                            ).compose(RxSchedulersHelper.threadOnIOMain())
                                .`as`(
                                    AutoDispose.autoDisposable(
                                        AndroidLifecycleScopeProvider.from(
                                            this
                                        )
                                    )
                                )
                                .subscribe {
                                    if (it) {
                                        ContextCompat.startForegroundService(
                                            this,
                                            Intent(this, EmptyForegroundService::class.java)
                                        )
                                    } else {
                                        if (getOpenBackGroundNotificationSwitchCache()) {
                                            requestNotification()
                                        }
                                    }
                                }
                        } else {
                            ContextCompat.startForegroundService(
                                this,
                                Intent(this, EmptyForegroundService::class.java)
                            )
                        }
                    } else {
                        val from = NotificationManagerCompat.from(this)
                        if (!from.areNotificationsEnabled()) {
                            if (getOpenBackGroundNotificationSwitchCache()) {
                                requestNotification()
                            }
                        } else {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                ContextCompat.startForegroundService(
                                    this,
                                    Intent(this, EmptyForegroundService::class.java)
                                )
                            } else {
                                startService(Intent(this, EmptyForegroundService::class.java))
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * The sticky copy is removed first so the referrer is reported once; a null referrer is
     * ignored.
     */
    @Subscribe(sticky = true)
    fun onEvent(eventReferrer: EventReferrer) {
        EventBus.getDefault().removeStickyEvent(eventReferrer)
        eventReferrer.referrer?.let {
            mPresenter?.reportReferrer(it)
        }
    }

    /**
     * This sticky event is not removed, so the latest foreground state is delivered again on
     * registration; appInBackground is set to its inverse, and the push state is reported to
     * match.
     */
    @Subscribe(sticky = true)
    fun onEvent(eventAppForeground: EventAppForeground) {
        CommonInfoProvider.appInBackground = !eventAppForeground.foreground
        if (eventAppForeground.foreground) {
            mPresenter?.uploadTimPushStateForeground()
        } else {
            mPresenter?.uploadTimPushStateBackground()
        }
    }

    /**
     * Routes a tapped notification by the message's sessionId: 10009901 and 10009902 open the
     * system notice screen, 10009905 and 10009906 clear their unread counts and open their own
     * screens, and any other id opens a one-to-one chat. A null message only removes the sticky
     * event.
     */
    @Subscribe(sticky = true)
    fun onEvent(notificationClick: EventNotificationClick) {
        EventBus.getDefault().removeStickyEvent(notificationClick)
        val message = notificationClick.message ?: return
        val sessionId = message.sessionId
        if ("10009901" != sessionId && "10009902" != sessionId) {
            if ("10009905" == sessionId) {
                //验证消息
                RecentManager.cleanRecentUnRead("10009905")
                Navigator.navToFriendsRequestsActivity(context())
            } else if ("10009906" == sessionId) {
                RecentManager.cleanRecentUnRead("10009906")
                Navigator.navToDynamicMessageActivity(context())
            } else {
                Navigator.navToP2PMessage(this, sessionId)
            }
        } else {
            Navigator.navToSystemNotice(this, sessionId)
        }
    }

    /**
     * Removes the sticky event, then lets NavUtil open whatever the ad entity points to.
     */
    @Subscribe(sticky = true)
    fun onEvent(event: EventADClick) {
        EventBus.getDefault().removeStickyEvent(event)
        val context: Context = context()
        val ad = event.ad
        NavUtil.nav(context, ad)
    }

    /**
     * Measures a bundle by writing it into a fresh Parcel and reading dataSize; if anything
     * throws, it returns -2025 instead of a size.
     */
    fun getBundleSizeInBytes(bundle: Bundle): Int {
        return try {
            val parcel = Parcel.obtain()
            parcel.writeBundle(bundle)
            val size = parcel.dataSize()
            parcel.recycle()

            size
        }catch (e:Exception){
            -2025
        }

    }

    /**
     * The size is measured before super adds the activity's own state, so both log lines show the
     * incoming bundle's size; exceptions thrown by super are swallowed.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        val totalSize:Int = getBundleSizeInBytes(outState)
        Constants.tooLargeExceptionLog("MainActivity : onSaveInstanceState --> outState = $totalSize --> begin")
        try {
            super.onSaveInstanceState(outState)
        }catch (e:Exception){

        }
        Constants.tooLargeExceptionLog("MainActivity : onSaveInstanceState --> outState = $totalSize --> end")
    }

    /**
     * Logs the size of the restored bundle around super; exceptions thrown by super are swallowed.
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        val totalSize:Int = getBundleSizeInBytes(savedInstanceState)
        Constants.tooLargeExceptionLog("MainActivity : onRestoreInstanceState --> savedInstanceState = $totalSize --> begin")
        try {
            super.onRestoreInstanceState(savedInstanceState)
        }catch (e:Exception){

        }
        Constants.tooLargeExceptionLog("MainActivity : onRestoreInstanceState --> savedInstanceState = $totalSize --> end")
    }

    /**
     * Handles a deep link once by removing it first. "room" re-posts the id as a sticky
     * EventJoinRoom so that a later subscriber still gets it; types other than the four listed are
     * ignored.
     */
    @Subscribe(sticky = true)
    fun onEvent(event: EventScheme) {
        EventBus.getDefault().removeStickyEvent(event)
        when (event.type) {
            "banner" -> mPresenter?.getJumpData(event.shareType, event.id)
            "room" -> EventBus.getDefault()
                .postSticky(EventJoinRoom(event.id, ""))
            "user" -> {
                Navigator.navToProfile(context(), event.id)
                DebugLog.e("", "scheme_jump_profile")
            }
            "dynamic" -> {
                Navigator.nav2DynamicDetail(context(), event.id, false)
                DebugLog.e("", "scheme_jump_dynamicDetail")
            }
        }
    }

    @Subscribe(sticky = true)
    fun onEvent(event: EventDeleteAccount) {
        // This sticky event is not removed after the presenter is asked to log out.
        mPresenter?.logout()
    }

    @Subscribe
    fun onEvent(event: EventAnimationDownloadAdd) {
        // Each event gets its own downloader for its list.
        AnimationDownloader().download(event.downloadList)
    }

    /**
     * Runs only when LoginHelper finds a stored login entity, and only if no re-login is already
     * in progress. The flag is set before the file read. A cached login file whose user is present
     * is replayed through reLoginSuccess with no network request; a file without a user, or a
     * blank one, falls back to getFromServer on the main thread.
     */
    @Subscribe
    @Synchronized
    fun onEvent(event: EventReLogin) {
        val loginEntity = LoginHelper(null)
            .checkLogin()
        loginEntity?.let {
            if (UserAccountProvider.instance().inReLogin) {
                return
            }
            behavior("", false)
            UserAccountProvider.instance().setInReLogin(true)
            try {
                CoroutinesUtil.launchIO(lifecycleScope) {
                    val loginJson = readUserDataFromFile()
                    if (loginJson.isNotBlank()) {
                        GsonManager.getDefaultGson().fromJson(loginJson, RespLogin::class.java)
                            ?.let { loginInfo ->
                                CoroutinesUtil.launchMain(lifecycleScope) {
                                    if (loginInfo.user != null) {
                                        reLoginSuccess(loginInfo, false, event.task)
                                    } else {
                                        getFromServer(loginEntity, event.task)
                                    }
                                }
                            }
                    } else {
                        CoroutinesUtil.launchMain(lifecycleScope) {
                            getFromServer(
                                loginEntity,
                                event.task
                            )
                        }
                    }
                }
            } catch (e: Exception) {
                Throwable("readUserFile:" + e.message)
                getFromServer(
                    loginEntity,
                    event.task
                )
            }
        }
    }

    /**
     * Opens a game from a banner JSON string; blank JSON is ignored, and parse or dispatch errors
     * are only printed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(eventHomeGame: EventHomeGame) {
        DebugLog.e("", "_")
        DebugLog.e("", "MainActivity : 收到 EventHomeGame 事件(点击Banner,跳转类型是 42 ) --> 房间外打开游戏 -->")
        if (eventHomeGame.json.isBlank()) {
            return
        }
        try {
            val bannerEntity = GsonManager.getDefaultGson()
                .fromJson<BannerEntity>(eventHomeGame.json, object : TypeToken<BannerEntity>() {

                }.type)
            DebugLog.e(
                "",
                "${bannerEntity?.type}" +
                        "${bannerEntity?.identity}" +
                        "${bannerEntity?.ratio}" +
                        " , 是否全屏展示 = ${bannerEntity?.fullScreenStatus}"
            )
            when (bannerEntity.type) {
                "" -> {
                    // toLongOrNull turns a missing or non-numeric identity into 0L; a
                    // fullScreenStatus of 1 is the only value that means full screen.
                    showBaiShunWebDialog(
                        bannerEntity.identity?.let { gameId ->
                            gameId.toLongOrNull() ?: 0L
                        } ?: 0L,
                        bannerEntity.ratio ?: "",
                        bannerEntity.fullScreenStatus == 1
                    )
                }
                "hkys", "hotGame" -> {
                    // Both "hkys" and "hotGame" banners go through the game-URL request.
                    getGameUrl(
                        bannerEntity.identity ?: "",
                        bannerEntity.type ?: "",
                        bannerEntity.ratio ?: "",
                        bannerEntity.fullScreenStatus == 1
                    )
                }
                "" -> {
                    showYomiGameDialog(
                        bannerEntity.identity,
                        bannerEntity.fullScreenStatus == 1,
                        bannerEntity.ratio
                    )
                }
                else -> {}
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Uses BaseHorn's own implementation explicitly.
     */
    override fun show(horn: Horn, callBack: () -> Unit) {
        super<BaseHorn>.show(horn, callBack)
    }

    /**
     * The HornView in this layout is where horn messages are shown.
     */
    override fun getView(): HornHelper.IHorn? {
        return findViewById<HornView>(R.id.hornView)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }


    /**
     * Switches the visible fragment to tab curIndex. tabList is reloaded from config when empty;
     * if the entry's fragment is already current, the method returns early. Otherwise the stored
     * fragment is shown while the current one is hidden, the indicator is moved, and 500 ms later
     * every other tab's TabView gets setSelectState(true) followed by onDeselected. The delayed
     * block runs in lifecycleScope and is cancelled if the activity is destroyed first.
     */
    private fun resetFragment(curIndex: Int) {
        if (tabList.isNullOrEmpty()) {
            tabList = CommonInfoProvider.getTabConfig()?.tabList
        }
        val baseFragment = tabList?.get(curIndex)?.fragment
        if (baseFragment == null) {
            tabList?.get(curIndex)?.fragment = getFragment(tabList?.get(curIndex)?.type ?: "")
        }
        if (mCurFragment == baseFragment) {
            return
        }

        supportDelegate.showHideFragment(baseFragment, mCurFragment)
        mCurFragment = baseFragment
        findViewById<MagicIndicator>(R.id.indicator)?.onPageSelected(curIndex)
        CoroutinesUtil.launchMainDelay(lifecycleScope, {
            // A null tabList passes this check, but forEachIndexed below then does nothing.
            if (tabList?.isEmpty() != true) {
                tabList?.forEachIndexed { i, entity ->
                    if (i != curIndex) {
                        entity.tabView?.setSelectState(true)
                        entity.tabView?.onDeselected()
                    }
                }
            }
        }, 500L)

    }
}
