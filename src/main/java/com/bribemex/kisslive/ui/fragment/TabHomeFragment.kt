/*
 * Runs the home tab: a three-page pager, header images from the operations config, an open-room
 * button, and a chain of popups driven by EventBus events and presenter callbacks. initData
 * registers for events, builds the "home" trigger chain and asks the presenter for the newest
 * version and the user's game-table state. Presenter results come back through the ViewTabHome
 * overrides. The lottery and guide features run only while AppUtil.isChuanYin() is true, and they
 * pass data between steps through NativeDataHolder keys and per-user MMKV flags. Event delivery
 * lasts from initData until onDetach unregisters.
 */
package com.bribemex.kisslive.ui.fragment

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import androidx.lifecycle.lifecycleScope
import androidx.viewpager.widget.ViewPager
import cn.dranovel.other.utils.SimpleFastDoubleClick
import cn.dranovel.simple_network_engine.other.DebugLog
import com.bribemex.kisslive.R
import com.bribemex.kisslive.app.CommonInfoProvider
import com.bribemex.kisslive.engine.provider.UserAccountProvider
import com.bribemex.kisslive.eventbus.EventGuidePopup
import com.bribemex.kisslive.eventbus.EventGuidePopupEntrance
import com.bribemex.kisslive.eventbus.EventJoinRoom
import com.bribemex.kisslive.eventbus.EventMyRoomRefresh
import com.bribemex.kisslive.eventbus.EventOpenRoomClick
import com.bribemex.kisslive.eventbus.EventReceiveDialog
import com.bribemex.kisslive.eventbus.EventReceivePhoneBill
import com.bribemex.kisslive.eventbus.EventShieldUserSuccrss
import com.bribemex.kisslive.eventbus.EventShowLotteryDialog
import com.bribemex.kisslive.eventbus.EventShowRaffleResult
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.model.EventCloseLotteryDialog
import com.bribemex.kisslive.model.EventRefreshLotteryDialog
import com.bribemex.kisslive.navigate.NativeDataHolder
import com.bribemex.kisslive.navigate.Navigator
import com.bribemex.kisslive.net.apis.AppApi
import com.bribemex.kisslive.net.apis.LotteryApi
import com.bribemex.kisslive.net.bean.resp.FirstEntity
import com.bribemex.kisslive.net.bean.resp.FirstRaffleRetObtainEntity
import com.bribemex.kisslive.net.bean.resp.RespAppUpdate
import com.bribemex.kisslive.net.bean.resp.RespChatRoom
import com.bribemex.kisslive.net.bean.resp.RespDominoJoinRoom
import com.bribemex.kisslive.net.bean.resp.RespFirstRechargeResult
import com.bribemex.kisslive.net.bean.resp.RespHomeAbout
import com.bribemex.kisslive.net.bean.resp.RespLotteryRaffle
import com.bribemex.kisslive.net.bean.resp.RespLotteryRaffleEntity
import com.bribemex.kisslive.net.bean.resp.RespTopUp
import com.bribemex.kisslive.net.bean.resp.SecondRaffleRetEntity
import com.bribemex.kisslive.net.bean.resp.ShieldEntity
import com.bribemex.kisslive.net.bean.resp.TaskRewardFullEntity
import com.bribemex.kisslive.net.okhttp.RxSchedulersHelper
import com.bribemex.kisslive.net.okhttp.def.DefaultSubscriber
import com.bribemex.kisslive.presenter.PresenterTabHome
import com.bribemex.kisslive.presenter.view.ViewTabHome
import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.room.observer.RoomDataObserver
import com.bribemex.kisslive.room.ui.activity.RoomActivity
import com.bribemex.kisslive.test.TestActivity
import com.bribemex.kisslive.ui.activity.base.BaseActivity
import com.bribemex.kisslive.ui.adapter.BaseFragmentPagerAdapter
import com.bribemex.kisslive.ui.fragment.base.DaggerBaseFragment
import com.bribemex.kisslive.ui.view.CountDownViewC
import com.bribemex.kisslive.ui.view.SystemBarPlaceHolder
import com.bribemex.kisslive.ui.view.floatingview.FloatingView
import com.bribemex.kisslive.ui.widget.TouchDownImageView
import com.bribemex.kisslive.ui.widget.dialog.AppUpdateDialog
import com.bribemex.kisslive.ui.widget.dialog.CommonDialog
import com.bribemex.kisslive.ui.widget.dialog.DialogProvider
import com.bribemex.kisslive.ui.widget.dialog.FirstRechargeGuideDialog
import com.bribemex.kisslive.ui.widget.dialog.GetTaskRewardDialog
import com.bribemex.kisslive.ui.widget.dialog.LotteryDialog
import com.bribemex.kisslive.ui.widget.dialog.ReceiveDialog
import com.bribemex.kisslive.ui.widget.dialog.SecondRechargeGuideDialog
import com.bribemex.kisslive.ui.widget.dialog.SecondRechargeSuccessDialog
import com.bribemex.kisslive.util.ActivityCollector
import com.bribemex.kisslive.util.AppUtil
import com.bribemex.kisslive.util.BluetoothUtils
import com.bribemex.kisslive.util.ColorUtils
import com.bribemex.kisslive.util.Constants
import com.bribemex.kisslive.util.Loader
import com.bribemex.kisslive.util.behavior
import com.bribemex.kisslive.util.getDpInt
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.isFreeMode
import com.bribemex.kisslive.util.toast
import com.bribemex.kisslive.util.track
import com.bribemex.kisslive.util.visible
import com.bribemex.kisslive.util.with
import com.bribemex.kisslive.util.coroutines.CoroutinesUtil
import com.bribemex.kisslive.util.mmkv.MMKVUtil
import com.iostyle.trigger.ContinuousTrigger
import com.iostyle.trigger.Trigger
import com.linkdev.rtlviewpager.views.RtlViewPager
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import io.reactivex.Observable
import javax.inject.Inject
import net.lucode.hackware.magicindicator.MagicIndicator
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@Layout(R.layout.fragment_tab_home)
class TabHomeFragment : DaggerBaseFragment(), ViewTabHome {

    /**
     * Built in initData and null before it. Because every use is a safe call, an update result
     * that arrives before initData is dropped.
     */
    private var continuousTrigger: ContinuousTrigger? = null

    /**
     * Injected by Dagger. Every call goes through ?., so a missing injection skips the request and
     * does not crash.
     */
    @Inject
    @JvmField
    var presenter: PresenterTabHome? = null

    /**
     * Set only by showLotteryDialog. It is cleared when that dialog dismisses or when
     * EventCloseLotteryDialog arrives, so the close event can reach the dialog that is currently
     * shown.
     */
    private var lotteryDialog: LotteryDialog? = null

    /**
     * Returns the fragment's own context, which is null while the fragment is detached.
     */
    override fun context(): Context? {
        return context
    }

    override fun initData() {
        // If the host activity is gone or the fragment is not added, nothing is registered and no
        // trigger chain is built.
        if (AppUtil.checkActivityDestroy(context) || !isAdded) return
        // EventBus throws when the same subscriber registers twice, so registration is checked
        // first. initData can therefore run again safely.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
        // Slots are added in this order, "appUpdate" first and then "signIn", and both use choke
        // mode. showNewestVersion attaches or cancels the "appUpdate" slot by its id, so the id
        // strings must match.
        val builder = ContinuousTrigger.Builder("home")
            .with(Trigger().apply {
                this.setId("appUpdate")
                this.setChokeMode(true)
            }).with(Trigger().apply {
                this.setId("signIn")
                this.setChokeMode(true)
            })
        continuousTrigger = builder.create()

        // The version check answers through showNewestVersion.
        presenter?.loadNewestVersion()
        presenter?.checkUserInOtherSudGameTable()
    }

    override fun initView(view: View?) {
        val systemBar = requireView().findViewById<SystemBarPlaceHolder>(R.id.systemBar)
        systemBar?.initHeight()

        //  加载运营配置图片s
        if (!CommonInfoProvider.getTabConfig()?.topSearchImg.isNullOrBlank()) {
            val searchImageView = requireView().findViewById<TouchDownImageView>(R.id.searchView)
            with(searchImageView, CommonInfoProvider.getTabConfig()?.topSearchImg)
        }

        //  加载运营配置图片s
        if (!CommonInfoProvider.getTabConfig()?.topBackgroundImg.isNullOrBlank()) {
            val bgImageView = requireView().findViewById<ImageView>(R.id.bgIv)
            with(bgImageView, CommonInfoProvider.getTabConfig()?.topBackgroundImg)
        }

        // The click handler for this button is installed later, in onEvent(EventMyRoomRefresh),
        // once it is known whether the user owns a room.
        Loader.load(R.mipmap.open_room, requireView().findViewById<TouchDownImageView>(R.id.openIv))
        requireView().findViewById<TouchDownImageView>(R.id.searchView)?.setOnClickListener {
            Navigator.navToSearch(context)
            AppApi.uploadBehavior("首页", null, "点击", "search")
        }

        // Index order must match the fragment list given to the adapter and the indices in
        // onPageSelected: 0 About, 1 Whole, 2 World.
        val TITLES = arrayOf(
            resources.getString(R.string.tab_home_about),
            resources.getString(R.string.tab_home_whole),
            resources.getString(R.string.tab_home_world)
        )

        val indicator = requireView().findViewById<MagicIndicator>(R.id.magicIndicator)
        // The selected colour comes from the config's topSelectColor and the normal colour from
        // topColor. The elvis falls back to #D77659 and #292929 when the config is absent or the
        // parse yields null.
        indicator?.setBadgeTitles(
            TITLES,
            CommonInfoProvider.getTabConfig()?.let {
                ColorUtils.parseColorHex(it.topSelectColor)
            } ?: Color.parseColor("#D77659"),
            CommonInfoProvider.getTabConfig()?.let {
                ColorUtils.parseColorHex(it.topColor)
            } ?: Color.parseColor("#292929"),
            16,
            14,
            true,
            R.mipmap.shape_home_indicator, getDpInt(7.5f), getDpInt(7), false, 10, null)

        // This is the same indicator view, bound here so tab taps and pager swipes stay in sync.
        val indicator1 = requireView().findViewById<MagicIndicator>(R.id.magicIndicator)
        indicator1?.bindViewPager(requireView().findViewById(R.id.viewPager))


        // A limit of 3 with only three pages keeps every page alive, so switching tabs never
        // recreates them.
        requireView().findViewById<RtlViewPager>(R.id.viewPager)?.offscreenPageLimit = 3
        requireView().findViewById<RtlViewPager>(R.id.viewPager)?.adapter = BaseFragmentPagerAdapter<DaggerBaseFragment>(
            childFragmentManager, listOf(
                HomeAboutFragment(),
                HomeWholeFragment(),
                HomeWorldFragment()
            )
        )

        // The listener only reports page selections for analytics and ignores scroll callbacks.
        requireView().findViewById<RtlViewPager>(R.id.viewPager)?.addOnPageChangeListener(object :
            ViewPager.OnPageChangeListener {
            override fun onPageScrolled(p0: Int, p1: Float, p2: Int) {
            }

            override fun onPageSelected(p0: Int) {
                when (p0) {
                    0 -> {
                        AppApi.uploadBehavior("首页", "", "点击", "关于")
                    }

                    1 -> {
                        AppApi.uploadBehavior("首页", "", "点击", "全部")
                    }

                    2 -> {
                        AppApi.uploadBehavior("首页", "", "点击", "世界")
                    }
                }
            }

            override fun onPageScrollStateChanged(p0: Int) {
            }
        })
        // The pager opens on the middle "Whole" page, index 1.
        requireView().findViewById<RtlViewPager>(R.id.viewPager)?.setCurrentItem(1)

        // setChuanYinData and the reward dialogs use requireView(), so they must run here, after
        // the view exists, and not in initData.
        presenter?.getShieldList()
        setChuanYinData()

        // Each call shows a one-shot reward dialog whose data was left in NativeDataHolder; the
        // data is removed as it is read.
        showTaskRewardDialog()
        showDayTaskRewardDialog()
        // Only in debug-log builds: tapping the logo opens the test screen, and rapid repeat taps
        // are ignored.
        if (DebugLog.logIsOpen) {
            val umeLogoView = requireView().findViewById<AppCompatImageView>(R.id.umeLogo)
            umeLogoView.setOnClickListener {
                if (SimpleFastDoubleClick.isFastDoubleClick()) {
                    return@setOnClickListener
                }
                startActivity(Intent(activity, TestActivity::class.java))
            }
        }
    }

    /**
     * Runs each time the tab becomes visible. A cached response that has a room is reused
     * directly; otherwise the presenter fetches again, which also happens every time the cache
     * exists but its myRoom is null.
     */
    override fun onSupportVisible() {
        super.onSupportVisible()
        val respHomeAbout = CommonInfoProvider.respHomeAbout
        if (respHomeAbout != null && respHomeAbout.myRoom != null) {
            loadCreateRoomBtn(respHomeAbout)
        } else {
            presenter?.loadCreateRoomBtn()
        }
    }

    override fun showNewestVersion(value: RespAppUpdate?) {
        // A non-null result attaches a strike to the "appUpdate" slot, and a null result cancels
        // that slot.
        if (value != null) {
            continuousTrigger?.attach(
                "appUpdate",
                object : Trigger.Strike {
                    override fun strike() {
                        // The strike can run later than attach, so the activity and isAdded are
                        // checked again before the dialog is shown.
                        if (AppUtil.checkActivityDestroy(activity) || !isAdded) return
                        val appUpdateDialog = AppUpdateDialog()
                        val bundle = Bundle()
                        // The whole response is passed to the dialog as a Serializable under the
                        // "data" key.
                        bundle.putSerializable("data", value)
                        appUpdateDialog.arguments = bundle
                        appUpdateDialog.show(
                            fragmentManager, "appUpdate", activity
                        )
                    }
                }
            )
        } else {
            continuousTrigger?.cancel("appUpdate")
        }
    }

    /**
     * The response is cached for later onSupportVisible calls. The handler is then called directly
     * rather than through the bus, so the button is wired the same way a posted refresh would wire
     * it.
     */
    override fun loadCreateRoomBtn(value: RespHomeAbout) {
        CommonInfoProvider.respHomeAbout = value
        onEvent(EventMyRoomRefresh(value.myRoom))
    }

    /**
     * Sticky and on the main thread: a join request posted as sticky before this fragment
     * registered is still delivered when it registers.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventJoinRoom) {
        DebugLog.e("HLRMRLVRJYHL", "_")
        DebugLog.e("HLRMRLVRJYHL", "_")
        DebugLog.e(
            "HLRMRLVRJYHL",
            "TabHomeFragment : onEvent : EventJoinRoom --> roomId = ${event.roomId}"
        )
        // Removing the sticky copy stops it from being delivered again to a later registration and
        // joining the room twice.
        EventBus.getDefault().removeStickyEvent(event)
        presenter?.inChatRoom(event)
        val properties = HashMap<String, String?>().apply {
            put("age", UserAccountProvider.instance().age.toString())
            put("sex", UserAccountProvider.instance().sexStr)
        }
        // Records a chat-room visit for analytics.
        track("Visit_ChatRoom")
    }

    override fun showLoading() {

    }

    override fun hideLoading() {

    }

    override fun onDetach() {
        super.onDetach()
        // Pairs with the registration in initData, so no events reach a detached fragment.
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this)
    }

    @Subscribe
    fun onEvent(event: EventCloseLotteryDialog) {
        // dismissAllowingStateLoss still works after the activity has saved its state. Clearing
        // the field also covers the case where no dismiss listener fires.
        lotteryDialog?.dismissAllowingStateLoss()
        lotteryDialog = null
    }

    override fun openRoomSuccess(value: RespChatRoom) {
        // The nickname is copied with "" for null; nothing happens if no red-envelope info is
        // cached.
        CommonInfoProvider.redEnvelopesInfo?.choiceLeiZhuNick = value.choiceLeiZhuNick ?: ""
    }

    @Subscribe
    fun onEvent(event: EventShieldUserSuccrss) {
        // Adding a shield reloads the whole list from the server. Removing one edits the cached
        // list locally without a request.
        if (event.isAdd) {
            presenter?.getShieldList()
        } else {
            if (!UserAccountProvider.instance().shieldList.isNullOrEmpty()) {
                // The cached list is cast and edited in place before being stored back.
                val shieldList = (UserAccountProvider.instance()
                    .shieldList as MutableList<ShieldEntity>)
                // Removal goes through the iterator, because removing from the list inside a
                // for-each loop would throw ConcurrentModificationException.
                val iterator = shieldList.iterator()
                while (iterator.hasNext()) {
                    val it = iterator.next()
                    // An entry matches when either its toUserId or its identityId equals the
                    // event's userId, with null treated as "". For example, userId "42" removes
                    // every entry carrying "42" in either field and drops the audio shield for
                    // that entry's identityId.
                    if (it.toUserId == (event.userId ?: "") || it.identityId == (event.userId
                            ?: "")
                    ) {
                        iterator.remove()
                        RoomDataCenter.instance.controller.removeAudioShield(it.identityId ?: "")
                    }
                }
                // The edited list is saved, then audio shields are applied again from it.
                UserAccountProvider.instance().updateShieldList(shieldList)
                RoomDataCenter.instance.controller.addAudioShield()
            }

        }
    }

    /**
     * Offers to return the user to a domino game. Confirming posts a normal EventJoinRoom, which
     * the sticky subscriber above also receives.
     */
    override fun backToDomino(value: RespDominoJoinRoom) {
        activity?.let {
            DialogProvider.showCommonDialog(
                it.getString(R.string.domino_back_game_title),
                it.getString(R.string.domino_back_game_content),
                it.getString(R.string.confirm),
                it.getString(R.string.cancel),
                object : CommonDialog.ConfirmCallback {
                    override fun onConfirm() {
                        EventBus.getDefault()
                            .post(
                                EventJoinRoom(
                                    value.roomId ?: "",
                                    ""
                                )
                            )
                    }
                },
                object : CommonDialog.CancelCallback {
                    //点击取消
                    override fun onCancel() {
                        // Cancelling leaves the table only while its status is "PREPARING"; for
                        // any other status, cancelling just closes the dialog.
                        if ("PREPARING" == value.tableStatus)
                            presenter?.quitDominoRoom(value)
                    }
                }).apply {
                // The dialog cannot be closed by Back or by an outside tap, so the user must pick
                // one of the two buttons.
                mCancelable = false
                mCanceledOnTouchOutside = false
            }.show(
                it.supportFragmentManager, "RoomOutBackToDominoGame", it
            )
        }
    }

    override fun showGoldIsBackDialog(value: RespDominoJoinRoom) {
        // Only when the current user is seated at a non-free table and has not chosen "no longer"
        if (!isFreeMode(value.gameTableConfig?.rewardGoldsJson) && value.seatDetailMap?.values?.any {
                it.userId == UserAccountProvider.instance().userId
            } == true && (MMKVUtil.instance.decodePrimitive("showGoldIsBackDialogTag", String::class.java)
                as? String).isNullOrBlank()) {
            DialogProvider.showCommonDialog(
                getString(R.string.domino_quit_dialog_title),
                getString(R.string.domino_quit_dialog_content),
                getString(R.string.confirm),
                getString(R.string.cancel), null, null, object : CommonDialog.NoLongerCallback {
                    override fun onNoLonger() {
                        // The flag key does not include the user id, so choosing "no longer" hides
                        // this dialog for every account on the device.
                        MMKVUtil.instance.encodePrimitive("showGoldIsBackDialogTag", "1")
                    }
                }, false).show(activity?.supportFragmentManager,
                "GoldIsBackDialog",
                activity)
        }
    }

    @Subscribe
    fun onEvent(event: EventGuidePopupEntrance) {
        // The entrance is shown only in the isChuanYin mode and while the holder flag
        // "hideLotteryGuideEntrance" is not true; in every other case it is hidden.
        if (AppUtil.isChuanYin() && NativeDataHolder.getData("hideLotteryGuideEntrance", false) as? Boolean != true) {
            // Results above 2 are ignored, so the stored flag and the view stay as they are.
            // requestGetFirstRechargeResult sends result = 2, which passes this check.
            if (event.result > 2) return
            // Stores the visibility per user id; setChuanYinData reads it back when the view is
            // built.
            MMKVUtil.instance.encodePrimitive(
                "guidePopupEntranceTag${UserAccountProvider.instance().userId}",
                event.show
            )
            if (event.show) {
                val behavior = event.behavior.value
                // The stored schedule defaults to the first step when nothing has been saved yet.
                var schedule = MMKVUtil.instance.decodePrimitive("guidePopupEntranceSchedule", String::class.java)
                    as? String ?: Constants.GuidePopupEntranceSchedule.one.value

                // Passes false here, while the click paths pass true.
                behavior(behavior, false, "首充礼包入口", schedule)
                requireView().findViewById<CountDownViewC>(R.id.guideEntrance)?.setCountDownTime()
                requireView().findViewById<CountDownViewC>(R.id.guideEntrance)?.visible()
                requireView().findViewById<CountDownViewC>(R.id.guideEntrance)
                    ?.setStyle(Constants.CountDownViewCStyle.guide)
                // Tapping the entrance calls the popup handler directly with the home behaviour
                // rather than posting an event.
                requireView().findViewById<CountDownViewC>(R.id.guideEntrance)?.setOnClickListener {
                    val eventGuidePopup = EventGuidePopup()
                    eventGuidePopup.behavior = Constants.LotteryDialogBehavior.home
                    onEvent(eventGuidePopup)
                }
            } else {
                requireView().findViewById<CountDownViewC>(R.id.guideEntrance)?.gone()
            }
            // The room screen, when it has a listener registered, mirrors the same visibility.
            RoomDataObserver.instance.roomActivityViewListener?.showGuideEntrance(event.show)
        } else {
            requireView().findViewById<CountDownViewC>(R.id.guideEntrance)?.gone()
        }
    }

    @Subscribe
    fun onEvent(event: EventGuidePopup) {
        if (AppUtil.isChuanYin()) {
            val behavior = event.behavior.value
            var schedule = MMKVUtil.instance.decodePrimitive("guidePopupEntranceSchedule", String::class.java)
                as? String ?: Constants.GuidePopupEntranceSchedule.one.value
            // Records the tap, then fetches the popup data; the result dialog is shown from
            // getGuidePopup's success callback.
            behavior(behavior, true, "首充礼包入口", schedule)
            getGuidePopup()
        }
    }

    @Subscribe
    fun onEvent(event: EventShowRaffleResult) {
        if (AppUtil.isChuanYin()) {
            showResultDialog()
        }
    }

    @Subscribe
    fun onEvent(event: EventShowLotteryDialog) {
        if (AppUtil.isChuanYin()) {
            // The auto-show path in setChuanYinData sets shouldBehavior to false, so only taps are
            // recorded.
            if (event.shouldBehavior) {
                behavior(event.behavior.value, true, "抽奖弹窗入口")
            }
            showLotteryDialog()
        }
    }

    /**
     * When the mode is off, the lottery entrance is hidden and nothing else is set up.
     */
    fun setChuanYinData() {
        if (!AppUtil.isChuanYin()) {
            requireView().findViewById<CountDownViewC>(R.id.lotteryEntrance)?.gone()
        } else {
            requireView().findViewById<CountDownViewC>(R.id.lotteryEntrance)?.visible()

            // removeData consumes the flag, so the automatic lottery dialog appears at most once
            // per stored flag.
            if (NativeDataHolder.removeData("autoShowLotteryDialog", false) == true) {
                // The 2000 ms delay runs on this fragment's lifecycleScope.
                CoroutinesUtil.launchMainDelay(lifecycleScope, {
                    val eventShowLotteryDialog = EventShowLotteryDialog().apply {
                        shouldBehavior = false
                    }
                    onEvent(eventShowLotteryDialog)
                }, 2000)
            }
            requireView().findViewById<CountDownViewC>(R.id.lotteryEntrance)?.setOnClickListener {
                val eventShowLotteryDialog = EventShowLotteryDialog().apply {
                    shouldBehavior = true
                    behavior = Constants.LotteryDialogBehavior.home
                }
                onEvent(eventShowLotteryDialog)
            }
            // Records that the entrance was shown, with false, as opposed to the true used for
            // taps.
            behavior("首页", false, "抽奖弹窗入口")

            // Restores the guide entrance from the per-user flags: it is shown only when the
            // entrance tag is true and the hide tag is false. For example, true and false shows
            // it, and true and true hides it.
            onEvent(EventGuidePopupEntrance().apply {
                show =
                    (MMKVUtil.instance
                        .decodePrimitive("guidePopupEntranceTag${UserAccountProvider.instance().userId}",
                            Boolean::class.java) as Boolean) &&
                            !(MMKVUtil.instance
                                .decodePrimitive("guidePopupEntranceHideTag${UserAccountProvider.instance().userId}",
                                    Boolean::class.java) as Boolean)
                behavior = Constants.LotteryDialogBehavior.home
            })
        }
    }

    private fun showLotteryDialog() {
        // The top activity is used rather than this fragment's host, so the dialog appears over
        // whatever screen is in front, such as a room.
        val currentActivity = ActivityCollector.getCurrentActivity()
        if (currentActivity == null || AppUtil.checkActivityDestroy(currentActivity)) return
        lotteryDialog = LotteryDialog()
        // The field is cleared on dismiss, so a later EventCloseLotteryDialog does not act on a
        // dialog that is already gone.
        lotteryDialog?.setOnDismissListener { lotteryDialog = null }
        lotteryDialog?.show(
            currentActivity.supportFragmentManager,
            "LotteryDialog", currentActivity
        )
    }

    private fun getGuidePopup() {
        if (!AppUtil.isChuanYin()) return
        showLoadingDialog()
        val currentActivity = ActivityCollector.getCurrentActivity()
        // A room id is sent only when the front activity is a live RoomActivity and a non-blank
        // room id is known; otherwise "" is sent.
        var roomId = ""
        if (!AppUtil.checkActivityDestroy(currentActivity) && currentActivity is RoomActivity &&
            !RoomDataCenter.instance.roomId.isNullOrBlank()
        ) {
            roomId = RoomDataCenter.instance.roomId ?: ""
        }
        LotteryApi.getGuidePopup(roomId)
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
            .subscribe(object : DefaultSubscriber<RespLotteryRaffle>() {
                override fun onSuccess(t: RespLotteryRaffle?) {
                    // The content is stored for showResultDialog, which reads it back under the
                    // same key. A response without content shows nothing.
                    t?.content?.let {
                        NativeDataHolder.saveData(
                            "FirstRechargeGuideDialogDataTag",
                            it
                        )
                        onEvent(EventShowRaffleResult())
                    }
                    // The loading dialog is dismissed on every path: success, API error and
                    // network error.
                    dismissLoadingDialog()
                }

                override fun onApiError(code: Int, msg: String?, raw: Any?) {
                    dismissLoadingDialog()
                    msg.toast()
                }

                override fun onNetError(e: String?) {
                    dismissLoadingDialog()
                    R.string.net_error.toast()
                }
            })
    }

    private fun showTaskRewardDialog() {
        // removeData consumes the switch. When the switch is blank, the reward data under
        // "taskRewardDataTag" is not removed.
        val switch = NativeDataHolder.removeData("taskRewardShowSwitchTag", "") as? String ?: ""
        if (switch.isNotBlank()) {
            val reward = NativeDataHolder.removeData("taskRewardDataTag") as? TaskRewardFullEntity
            // The dialog is shown only when both a non-blank switch and a reward entity are
            // present.
            if (reward != null) GetTaskRewardDialog(reward).show(
                activity?.supportFragmentManager,
                "NewUserTaskRewardDialog", activity
            )
        }
    }

    private fun showDayTaskRewardDialog() {
        // Uses the same logic as showTaskRewardDialog with the "1" keys, and shows under the same
        // dialog tag.
        val switch = NativeDataHolder.removeData("taskRewardShowSwitchTag1", "") as? String ?: ""
        if (switch.isNotBlank()) {
            val reward = NativeDataHolder.removeData("taskRewardDataTag1") as? TaskRewardFullEntity
            if (reward != null) GetTaskRewardDialog(reward).show(
                activity?.supportFragmentManager,
                "NewUserTaskRewardDialog", activity
            )
        }
    }

    private fun showResultDialog() {
        if (!AppUtil.isChuanYin()) return
        val currentActivity = ActivityCollector.getCurrentActivity()
        if (currentActivity == null || AppUtil.checkActivityDestroy(currentActivity)) return
        val entity = NativeDataHolder.getData(
            "FirstRechargeGuideDialogDataTag", currentActivity
        )
        // result 1 shows the first-recharge dialog. For result 2 with secondRaffleRet,
        // isFirstRaffle == 1 shows the success dialog and any other value shows the guide dialog;
        // without secondRaffleRet nothing is shown. Each shown dialog posts
        // EventRefreshLotteryDialog when dismissed.
        if (entity is RespLotteryRaffleEntity) {
            when (entity.result) {
                // 首充抽奖
                1 -> FirstRechargeGuideDialog().apply {
                    setOnDismissListener {
                        EventBus.getDefault().post(EventRefreshLotteryDialog())
                    }
                }.show(currentActivity.supportFragmentManager,
                    "FirstRechargeGuideDialog",
                    currentActivity)
                // 二充抽奖
                2 -> entity.secondRaffleRet?.let {
                    if (it.isFirstRaffle == 1) {
                        SecondRechargeSuccessDialog().apply {
                            setOnDismissListener {
                                EventBus.getDefault().post(EventRefreshLotteryDialog())
                            }
                        }.show(
                            currentActivity.supportFragmentManager,
                            "SecondRechargeSuccessDialog",
                            currentActivity
                        )
                    } else {
                        SecondRechargeGuideDialog().apply {
                            setOnDismissListener {
                                EventBus.getDefault().post(EventRefreshLotteryDialog())
                            }
                        }.show(
                            currentActivity.supportFragmentManager, "SecondRechargeGuideDialog",
                            currentActivity
                        )
                    }
                }
                else -> {
                    // Any other result is turned into a FirstEntity holding one list item. For
                    // example, a gold of "100" becomes a list with a single entry of gold "100",
                    // and null fields become "".
                    entity.otherRaffleRet?.let {
                        val firstEntity = FirstEntity().apply {
                            receive = it.receive ?: ""
                            firstDesc = it.firstDesc ?: ""
                            firstChargeList = ArrayList<FirstRaffleRetObtainEntity>().apply {
                                add(FirstRaffleRetObtainEntity().apply {
                                    imgurl = it.imgurl ?: ""
                                    gold = it.gold ?: ""
                                })
                            }
                        }
                        // ReceiveDialog reads its data from this key, so the data must be saved
                        // before show.
                        NativeDataHolder.saveData("RechargeReceiveDialogTag", firstEntity)
                        ReceiveDialog().apply {
                            setOnDismissListener {
                                EventBus.getDefault().post(EventRefreshLotteryDialog())
                            }
                        }.show(currentActivity.supportFragmentManager, "ReceiveDialog", currentActivity)
                    }
                }
            }

        } else {
            // When no valid entity is stored, the lottery dialog is still refreshed, after 1000 ms
            // on the front activity's lifecycleScope.
            CoroutinesUtil.launchMainDelay(currentActivity.lifecycleScope, {
                EventBus.getDefault().post(EventRefreshLotteryDialog())
            }, 1000)
        }
    }

    @Subscribe
    fun onEvent(event: EventReceiveDialog) {
        if (AppUtil.isChuanYin()) getReceiveDialogData()
    }

    private fun getReceiveDialogData() {
        if (!AppUtil.isChuanYin()) return
        val currentActivity = ActivityCollector.getCurrentActivity()
        if (currentActivity == null || AppUtil.checkActivityDestroy(currentActivity)) return
        // The request runs only while a live front activity exists to host its dialogs.
        requestGetFirstRechargeResult()
    }

    @Subscribe
    fun onEvent(event: EventReceivePhoneBill) {
        if (!AppUtil.isChuanYin()) return
        DialogProvider.showYellowCommonDialog(getString(R.string.title_receive_phone_bill),
            getString(R.string.content_receive_phone_bill)
                .replace("\${name}", event.phone),
            getString(R.string.confirm),
            getString(R.string.cancel),
            object : CommonDialog.ConfirmCallback {
                override fun onConfirm() {
                    // Only the confirm button tops up; requestTopUpPhoneBill later dismisses the
                    // dialog carried in the event.
                    requestTopUpPhoneBill(event)
                }
            },
            null
        )?.apply {
            // The dialog cannot be cancelled by Back or by an outside tap.
            mCancelable = false
            mCanceledOnTouchOutside = false
        }?.show(
            ActivityCollector.getCurrentActivity()?.supportFragmentManager,
            "ReceivePhoneBillDialog", ActivityCollector.getCurrentActivity()
        )
    }

    @Subscribe
    fun onEvent(event: EventOpenRoomClick) {
        // The click is posted to the button's queue. A room refresh that was posted earlier
        // therefore installs its listener before this click runs.
        requireView().findViewById<TouchDownImageView>(R.id.openIv)?.post {
            requireView().findViewById<TouchDownImageView>(R.id.openIv)?.performClick()
        }
    }

    @Subscribe
    fun onEvent(event: EventMyRoomRefresh) {
        // Posting to the view delays the rewiring until the view's message queue runs; calls made
        // in order are applied in order.
        requireView().findViewById<TouchDownImageView>(R.id.openIv)?.post {
            if (event.myRoomEntity != null) {
                requireView().findViewById<TouchDownImageView>(R.id.openIv)?.setOnClickListener {
                    // A room creator whose room is still running in the background is taken back
                    // to it, and the floating window is removed. Failures there are only printed.
                    if (CommonInfoProvider.hasRoomInBackTask && RoomDataCenter.instance.isRoomCreator()) {
                        try {
                            Navigator.nav2ReturnRoom(context)
                            FloatingView.getInstance().remove()
                        } catch (e: java.lang.Exception) {
                            e.printStackTrace()
                        }
                    } else openRoom()
                    AppApi.uploadBehavior("首页", "", "点击", "快捷开启房间")
                }
            } else {
                // Without a room of their own, the button leads the user to room creation instead.
                requireView().findViewById<TouchDownImageView>(R.id.openIv)?.setOnClickListener {
                    Navigator.nav2CreateRoom(context)
                    AppApi.uploadBehavior("首页", "", "点击", "快捷开启房间")
                }
            }
        }
    }

    @SuppressLint("AutoDispose")
    private fun openRoom() {
        // Any exception, including the BaseActivity cast failing, is swallowed, so the tap then
        // does nothing.
        try {
            context?.also {
                AppApi.uploadBehavior("首页", null, "点击", "new room")
                val hasPermissions: Boolean
                val requestPermissions: Observable<Boolean>
                // With a Bluetooth audio device, API 31 and above ask for the Bluetooth scan,
                // advertise and connect runtime permissions that Android 12 introduced; older
                // versions ask for location. Without such a device, only audio recording is
                // requested.
                if (BluetoothUtils.hasBluetoothAudioDevice(it)) {
                    if (Build.VERSION.SDK_INT >= 31) {
                        hasPermissions = (it as BaseActivity).checkPermissions(
                            Manifest.permission.RECORD_AUDIO,
                            Manifest.permission.BLUETOOTH_SCAN,
                            Manifest.permission.BLUETOOTH_ADVERTISE,
                            Manifest.permission.BLUETOOTH_CONNECT)
                        requestPermissions = it.permissions.request(
                            Manifest.permission.RECORD_AUDIO,
                            Manifest.permission.BLUETOOTH_SCAN,
                            Manifest.permission.BLUETOOTH_ADVERTISE,
                            Manifest.permission.BLUETOOTH_CONNECT)
                    } else {
                        hasPermissions = (it as BaseActivity).checkPermissions(
                            Manifest.permission.RECORD_AUDIO,
                            Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.ACCESS_FINE_LOCATION)
                        requestPermissions = it.permissions.request(
                            Manifest.permission.RECORD_AUDIO,
                            Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.ACCESS_FINE_LOCATION)
                    }
                } else {
                    hasPermissions = (it as BaseActivity).checkPermissions(
                        Manifest.permission.RECORD_AUDIO)
                    requestPermissions = it.permissions.request(
                        Manifest.permission.RECORD_AUDIO)
                }
                // The request runs only when something is missing. Navigation then needs the
                // request to emit true; anything else shows the recording-permission message.
                if (!hasPermissions) {
                    requestPermissions.compose<Boolean>(RxSchedulersHelper.threadOnIOMain())
                        .subscribe { aBoolean: Boolean? ->
                            if (aBoolean == true) {
                                // The action is set to "open" before navigating, so repeated taps
                                // do not open the room again while the value stays "open".
                                if (CommonInfoProvider.joinRoomAction != "open") {
                                    CommonInfoProvider.joinRoomAction = "open"
                                    Navigator.nav2OpenRoom(context)
                                }
                            } else {
                                (context?.resources?.getString(R.string.recording_permission)).toast()
                            }
                        }
                } else {
                    if (CommonInfoProvider.joinRoomAction != "open") {
                        CommonInfoProvider.joinRoomAction = "open"
                        Navigator.nav2OpenRoom(context);
                    }
                }

            }
        } catch (e: Exception) {
        }
    }

    override fun joinRoomError(errorCode: String, obj: Any?) {
        // "7001" shows the kick message and passes obj along only if it is a Long; "7002" shows
        // the ban message. Any other code shows nothing.
        if (errorCode == "7001") {
            DialogProvider.showCommonDialog(context?.getString(R.string.join_room_error_kick),
                context?.getString(R.string.confirm), null, obj as? Long, null)
                .show(childFragmentManager, "7001", activity)
        } else if (errorCode == "7002") {
            DialogProvider.showCommonDialog(context?.getString(R.string.join_room_error_ban),
                context?.getString(R.string.confirm), null, null)
                .show(childFragmentManager, "7002", activity)
        }
    }

    private fun requestGetFirstRechargeResult() {
        LotteryApi.getFirstRechargeResult()
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
            .subscribe(object : DefaultSubscriber<RespFirstRechargeResult>() {
                override fun onSuccess(t: RespFirstRechargeResult?) {
                    // A missing content field is routed to onNetError, which is empty, so nothing
                    // is shown. The return exits onSuccess because let is inline.
                    val content = t?.content ?: let {
                        onNetError("data exception")
                        return
                    }
                    activity?.let { activity ->
                        if (content.flag == 1) {
                            NativeDataHolder.saveData("RechargeReceiveDialogTag", content.first)
                            ReceiveDialog().show(
                                activity.supportFragmentManager,
                                "ReceiveDialog",
                                activity
                            )
                        } else if (content.flag == 2) {
                            val entity = RespLotteryRaffleEntity().apply {
                                secondRaffleRet = SecondRaffleRetEntity().apply {
                                    isFirstRaffle = 1
                                    phoneBill = content.second?.phoneBill
                                    phoneDesc = content.second?.phoneDesc
                                    countdown = content.second?.countdown
                                    operatorList = content.second?.operatorList
                                    imgurls = content.second?.imgurl
                                    title = content.second?.title
                                    receive = content.second?.receive
                                    firstChargeList = content.second?.firstChargeList
                                }
                            }
                            // Clears the per-user hide tag, so setChuanYinData's restore can show
                            // the entrance again.
                            MMKVUtil.instance
                                .encodePrimitive(
                                    "guidePopupEntranceHideTag${UserAccountProvider.instance().userId}",
                                    false
                                )
                            // Stores the current time in milliseconds plus 30 × 60 × 1000, which
                            // is 1,800,000 ms ahead.
                            MMKVUtil.instance
                                .encodePrimitive(
                                    "thirdPopupEntranceCountTimestampSecond${UserAccountProvider.instance().userId ?: ""}",
                                    System.currentTimeMillis() + 30 * 60 * 1000
                                )
                            // Removing this holder flag is needed so the entrance handler's
                            // visibility check passes on the next line.
                            NativeDataHolder.removeData("hideLotteryGuideEntrance")
                            onEvent(
                                EventGuidePopupEntrance().apply {
                                show = true
                                result = 2
                                behavior = Constants.LotteryDialogBehavior.home
                            })
                            // The entity is saved under the key that showResultDialog reads, so a
                            // later result event shows the second-recharge dialogs.
                            NativeDataHolder.saveData("FirstRechargeGuideDialogDataTag", entity)
                            SecondRechargeSuccessDialog().show(
                                activity.supportFragmentManager,
                                "SecondRechargeSuccessDialog",
                                activity
                            )
                        }
                    }
                }

                // Errors are ignored without a message.
                override fun onApiError(code: Int, msg: String?, raw: Any?) {
                }

                override fun onNetError(e: String?) {
                }
            })
    }

    private fun requestTopUpPhoneBill(value: EventReceivePhoneBill) {
        LotteryApi.topUpPhoneBill(value.phone, value.operatorCode)
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
            .subscribe(object : DefaultSubscriber<RespTopUp>() {
                override fun onSuccess(t: RespTopUp?) {
                    // The server's success text is shown only when it is non-blank, but the
                    // event's dialog is dismissed on any successful response.
                    if (!t?.content?.success.isNullOrBlank()) {
                        t?.content?.success.toast()
                    }
                    value.dialog?.dismissAllowingStateLoss()
                }

                // On an error the message is shown and the phone-bill dialog stays open for
                // another try.
                override fun onApiError(code: Int, msg: String?, raw: Any?) {
                    msg.toast()
                }

                override fun onNetError(e: String?) {
                    R.string.net_error.toast()
                }
            })
    }
}
