/*
 * Drives the "me" tab screen. It binds the signed-in user's data from UserAccountProvider into the
 * layout, sends every menu tap through a single onClick that uploads a behavior event and
 * navigates, and fills the friend counts, config rows and nobility card from the app-init request.
 * Each time the tab becomes visible, onSupportVisible re-reads local state and then calls
 * getAppInit. On success, that call writes shared values into CommonInfoProvider and
 * UserAccountProvider before it rebinds the config list and the nobility card. The EventBus
 * subscription starts in initView and ends in onDetach; each subscribed event re-runs only the
 * matching part of the refresh. The tab's red dot is worked out in updateHomeMeRed from user
 * flags, a stored per-day timestamp and an MMKV flag that bindItemsConfig writes, and the result
 * is posted as EventTabMeUnread.
 */
package com.bribemex.kisslive.ui.fragment

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import cn.dranovel.simple_network_engine.other.DebugLog
import com.bribemex.kisslive.R
import com.bribemex.kisslive.app.CommonInfoProvider
import com.bribemex.kisslive.engine.provider.UserAccountProvider
import com.bribemex.kisslive.eventbus.EventMedalGet
import com.bribemex.kisslive.eventbus.EventNIMUpdate
import com.bribemex.kisslive.eventbus.EventNobilityUpdate
import com.bribemex.kisslive.eventbus.EventRefreshIdentityId
import com.bribemex.kisslive.eventbus.EventRefreshMeFamilyImage
import com.bribemex.kisslive.eventbus.EventSVipLevelChanged
import com.bribemex.kisslive.eventbus.EventTabMeUnread
import com.bribemex.kisslive.eventbus.EventTabMeViewStateRefresh
import com.bribemex.kisslive.eventbus.EventVipLevelUpdate
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.model.TabMeItemConfig
import com.bribemex.kisslive.navigate.NativeDataHolder
import com.bribemex.kisslive.navigate.NavUtil
import com.bribemex.kisslive.navigate.Navigator
import com.bribemex.kisslive.net.apis.AppApi
import com.bribemex.kisslive.net.apis.UserApi
import com.bribemex.kisslive.net.bean.resp.RespAppInit
import com.bribemex.kisslive.net.okhttp.def.DefaultSubscriber
import com.bribemex.kisslive.net.util.TouchUtil
import com.bribemex.kisslive.nim.common.util.sys.TimeUtil
import com.bribemex.kisslive.ui.adapter.TabMeItemAdapter
import com.bribemex.kisslive.ui.fragment.base.BaseFragment
import com.bribemex.kisslive.ui.view.AvatarView
import com.bribemex.kisslive.ui.view.IdView
import com.bribemex.kisslive.ui.view.MenuLineView
import com.bribemex.kisslive.ui.view.MenuTabView
import com.bribemex.kisslive.ui.view.SystemBarPlaceHolder
import com.bribemex.kisslive.ui.view.UserNameView
import com.bribemex.kisslive.ui.view.VipView
import com.bribemex.kisslive.ui.widget.TouchDownImageView
import com.bribemex.kisslive.ui.widget.TouchDownTextView
import com.bribemex.kisslive.util.AppUtil
import com.bribemex.kisslive.util.StringUtil
import com.bribemex.kisslive.util.ViewUtil
import com.bribemex.kisslive.util.behavior
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.load
import com.bribemex.kisslive.util.toast
import com.bribemex.kisslive.util.track
import com.bribemex.kisslive.util.visible
import com.bribemex.kisslive.util.mmkv.MMKVUtil
import com.opensource.svgaplayer.SVGAImageView
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * The fragment registers itself as the click listener for the menu views and as an EventBus
 * subscriber, so any view it binds and every event it handles come back to its own methods.
 */
@Layout(R.layout.fragment_tab_me)
class TabMeFragment : BaseFragment(), View.OnClickListener {


    /**
     * Stays null until bindItemsConfig first builds an adapter. Later calls reuse it only while
     * the row count stays the same.
     */
    private var configAdapter: TabMeItemAdapter? = null

    /**
     * Runs before any app-init response has arrived, so the first red-dot state uses whatever
     * itemsConfigHasRed value MMKV already holds.
     */
    override fun initData() {
        updateHomeMeRed()
    }

    override fun initView(view: View?) {
        EventBus.getDefault().apply {
            // initView can run again when the view is rebuilt, and EventBus throws if the same
            // subscriber registers twice, so registration only happens when it is not already in
            // place.
            if (!isRegistered(this@TabMeFragment)) {
                register(this@TabMeFragment)
            }
        }
    }

    /**
     * Every view wired in initClick and setNameAndId lands here. Most branches drop rapid repeat
     * taps through TouchUtil.isFastClick, but the task center, SVIP and medal branches have no
     * such check.
     */
    @SuppressLint("AutoDispose")
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.avatar -> {
                //头像
                if (TouchUtil.isFastClick()) return
                // Stores "mine" under mainDefaultIndex before the app leaves for the user's own
                // profile.
                NativeDataHolder.saveData("mainDefaultIndex", "mine")
                Navigator.navToProfile(
                    context,
                    UserAccountProvider.instance().userId
                )
                AppApi.uploadBehavior("我的页面", null, "点击", "头像")
            }
            R.id.menu_wallet -> {
                //钱包
                if (TouchUtil.isFastClick()) return
                // The last argument is the text "true" or "false", depending on whether
                // isJoinFirstRecharge equals "1".
                AppApi.uploadBehavior("我的页面", null, "点击", "wallet钱包", (CommonInfoProvider.isJoinFirstRecharge=="1").toString())
                Navigator.navToWallet(context)
            }
            R.id.menu_visitor_record -> {
                //访客记录
                if (TouchUtil.isFastClick()) return
                AppApi.uploadBehavior("我的页面", null, "点击", "Visitor Record 访客记录")
                Navigator.navToVisitors(context)
                // Clears the visitor count locally at once so the badge disappears without waiting
                // for the server. updateViewState then hides the tip and recomputes the tab red
                // dot.
                UserAccountProvider.instance().user?.newVisitorsNum = 0
                updateViewState()
                track("visit_record_click")
            }
            R.id.menu_decoration -> {
                //装扮
                if (TouchUtil.isFastClick()) return
                AppApi.uploadBehavior("我的页面", null, "点击", "Decoration装扮")
                Navigator.navToDressUp(context)
                // A single decoration tap uploads two behavior events, one for the decoration item
                // and one for the shop.
                AppApi.uploadBehavior("我的页面", "", "点击", "商城")

            }
            R.id.menu_level -> {
                //等级
                if (TouchUtil.isFastClick()) return

                AppApi.uploadBehavior("我的页面", null, "点击", "Level等级")
                // getAppInit stores a blank URL as "", so nothing opens here until an app-init
                // response supplies a non-blank vipUrl.
                if (!CommonInfoProvider.vipUrl.isBlank()) {
                    Navigator.navToHtmlFullScreen(context, CommonInfoProvider.vipUrl, "")
                }
            }
            R.id.menu_my_bag -> {
                //背包
                if (TouchUtil.isFastClick()) return
                AppApi.uploadBehavior("我的页面", null, "点击", "My bag 背包")
                Navigator.navToMyBag(context)
                // Any value other than "1" hides the bag tip, because updateViewState only checks
                // for "1".
                UserAccountProvider.instance().user?.isShowNewProp = "2"
                updateViewState()
            }
            R.id.menu_settingsClick -> {
                //设置
                if (TouchUtil.isFastClick()) return
                AppApi.uploadBehavior("我的页面", null, "点击", "Settings设置")
                Navigator.navToSetting(context)
            }
            R.id.friendsClickView -> {
                //好友
                if (TouchUtil.isFastClick()) return
                // The second argument picks the list: 0 for friends here, 1 for following and 2
                // for fans in the next two branches.
                Navigator.navToFriendsList(context, 0)
                AppApi.uploadBehavior("我的页面", null, "点击", "好友")


            }
            R.id.followingClickView -> {
                if (TouchUtil.isFastClick()) return
                Navigator.navToFriendsList(context, 1)
                AppApi.uploadBehavior("我的页面", null, "点击", "关注")


            }
            R.id.fansClickView -> {
                if (TouchUtil.isFastClick()) return
                Navigator.navToFriendsList(context, 2)
                AppApi.uploadBehavior("我的页面", null, "点击", "粉丝")

            }

            // Tapping the nickname only uploads a behavior event. Its listener is set in
            // setNameAndId rather than initClick.
            R.id.nickNameTv -> {
                if (TouchUtil.isFastClick()) return
                AppApi.uploadBehavior("我的页面", null, "点击", "昵称")

            }
            R.id.menu_task_center ->{
                AppApi.uploadBehavior("我的页面", null, "点击", "任务中心")
                Navigator.navToTaskCenter(context)
            }
            R.id.menu_s_vip -> {
                // Reports through the behavior helper instead of AppApi.uploadBehavior, unlike the
                // other branches.
                behavior("我的页面", true, "SVIP")
                Navigator.navToSVIP(context)
            }
            R.id.menu_medal -> {
                AppApi.uploadBehavior("我的页面", null, "点击", "勋章墙")
                Navigator.nav2Medal(context)
            }
            else -> {
            }
        }
    }


    /**
     * AutoDispose ties the request to this fragment's lifecycle, so the callbacks stop once the
     * scope ends. Network and API errors are ignored, and the screen keeps its last values.
     */
    private fun getAppInit() {
        UserApi.getAppInit()
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this@TabMeFragment)))
            .subscribe(object : DefaultSubscriber<RespAppInit>() {
                override fun onNetError(msg: String?) {
                }

                override fun onSuccess(data: RespAppInit?) {
                    DebugLog.e("UWKINFCLNQIS", "_")
                    DebugLog.e("UWKINFCLNQIS", "调用 [user/appInit] 接口 --> success")
                    // The field values are only logged when DebugLog.logIsOpen is set.
                    if (DebugLog.logIsOpen && data != null) {
                        DebugLog.e("UWKINFCLNQIS", "userLabelImageUrl: ${data.userLabelImageUrl}")
                        DebugLog.e("UWKINFCLNQIS", "hasDynamicAvatarPermission: ${data.hasDynamicAvatarPermission}")
                        DebugLog.e("UWKINFCLNQIS", "_")
                        DebugLog.e("UWKINFCLNQIS", "_")
                    }
                    // The order matters. bindItemsConfig recomputes the red dot, and
                    // refreshNobility reads nobilityReward and nobilitySkip, so both of those
                    // values must be stored before refreshNobility runs.
                    if (data != null) {
                        UserAccountProvider.instance().let {
                            it.setHasDynamicAvatarPermission(data.hasDynamicAvatarPermission)
                            it.userLabelImageUrl = data.userLabelImageUrl
                        }
                        view!!.findViewById<TextView>(R.id.friendsNumTv)?.text = data.friendNumber.toString()
                        view!!.findViewById<TextView>(R.id.followingNumTv)?.text = data.attentionNumber.toString()
                        view!!.findViewById<TextView>(R.id.fansNumTv)?.text = data.fansNumber.toString()
                        // A null or blank URL becomes "", which the menu_level branch treats as
                        // "nothing to open".
                        CommonInfoProvider.vipUrl = data.vipUrl?.takeIf { it.isNotBlank()} ?: ""
                        bindItemsConfig(data.itemsConfig)
                        bindNobilityConfig(data.nobility)
                        CommonInfoProvider.nobilityReward = data.nobilityReward
                        refreshNobility()
                    }
                }

                override fun onApiError(code: Int, msg: String?, data: Any?) {

                }
            })
    }

    /**
     * nobilitySkip is only replaced when a config with a non-null skip arrives; otherwise the
     * previous value stays in CommonInfoProvider.
     */
    private fun bindNobilityConfig(nobility: TabMeItemConfig?) {
        if (nobility != null) {

            (nobility.skip)?.let {
                CommonInfoProvider.nobilitySkip = it
            }
        }
    }

    /**
     * Undoes the registration made in initView, so no more events reach a detached fragment.
     */
    override fun onDetach() {
        EventBus.getDefault().apply {
            if (isRegistered(this@TabMeFragment)) {
                unregister(this@TabMeFragment)
            }
        }
        super.onDetach()
    }

    /**
     * Any component can post EventTabMeViewStateRefresh to redraw the visitor, bag and task tips
     * and the red dot.
     */
    @Subscribe
    fun onEvent(event: EventTabMeViewStateRefresh) {
        updateViewState()
    }

    /**
     * Stops the avatar border's SVGA animation while the tab is hidden. onSupportVisible starts it
     * again.
     */
    override fun onSupportInvisible() {
        super.onSupportInvisible()
        view!!.findViewById<AvatarView>(R.id.avatar)?.let {
            it.findViewById<SVGAImageView>(R.id.border)?.stopAnimation(false)
        }
    }

    /**
     * On every show, the code first draws from cached local data (updateViewState, updateInfo) and
     * then asks the server for fresh app-init data, which redraws the counts, config rows and
     * nobility card when it arrives.
     */
    override fun onSupportVisible() {
        super.onSupportVisible()
        updateViewState()
        view!!.findViewById<AvatarView>(R.id.avatar)?.let {
            it.findViewById<SVGAImageView>(R.id.border)?.startAnimation()
        }

        AppApi.uploadBehavior("我的页面", null, "浏览")
        updateInfo()
        getAppInit()
        // Posted each time the tab is shown, not only the first time.
        EventBus.getDefault().post(EventNIMUpdate())
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Sizes the placeholder to the system bar before the click listeners are wired.
        this.view!!.findViewById<SystemBarPlaceHolder>(R.id.systemHolder).initHeight()
        initClick()
    }

    /**
     * The copy button and the nickname get their listeners elsewhere: in updateInfo, setNameAndId
     * and the identity-id event.
     */
    private fun initClick() {
        view!!.findViewById<AvatarView>(R.id.avatar)?.setOnClickListener(this)
        view!!.findViewById<MenuTabView>(R.id.menu_wallet)?.setOnClickListener(this)
        view!!.findViewById<MenuLineView>(R.id.menu_visitor_record)?.setOnClickListener(this)
        view!!.findViewById<MenuTabView>(R.id.menu_decoration)?.setOnClickListener(this)
        view!!.findViewById<MenuLineView>(R.id.menu_level)?.setOnClickListener(this)
        view!!.findViewById<MenuLineView>(R.id.menu_my_bag)?.setOnClickListener(this)
        view!!.findViewById<View>(R.id.menu_settingsClick)?.setOnClickListener(this)
        view!!.findViewById<View>(R.id.friendsClickView)?.setOnClickListener(this)
        view!!.findViewById<View>(R.id.followingClickView)?.setOnClickListener(this)
        view!!.findViewById<View>(R.id.fansClickView)?.setOnClickListener(this)
        view!!.findViewById<MenuLineView>(R.id.menu_task_center)?.setOnClickListener(this)
        view!!.findViewById<MenuTabView?>(R.id.menu_s_vip)?.setOnClickListener(this)
        view!!.findViewById<MenuTabView>(R.id.menu_medal)?.setOnClickListener(this)

    }

    /**
     * Returns early while the fragment has no context, for example after it is detached.
     */
    private fun updateInfo() {
        if (context == null) return
        load(
            view!!.findViewById<AvatarView>(R.id.avatar)?.headView,
            UserAccountProvider.instance().headImg
        )
        //头像框
        val resUrl = UserAccountProvider.instance().headDress?.headerDressAnimationUrl
        val imageUrl = UserAccountProvider.instance().headDress?.headerDressImageUrl
        val nick = UserAccountProvider.instance().nickName
        // Either URL is null when the user has no headDress, and updateBorder receives both
        // together with the nickname.
        view!!.findViewById<AvatarView>(R.id.avatar).updateBorder(resUrl, imageUrl, nick)
        //vip
        view!!.findViewById<VipView?>(R.id.vipView)
            ?.setVipLevel(UserAccountProvider.instance().costLevel)
        //首充礼包曝光
        view!!.findViewById<MenuTabView>(R.id.menu_wallet)?.let {
            // The first-recharge exposure event is sent every time updateInfo runs, which means on
            // every show while the flag is "1" and the wallet view exists.
            if(CommonInfoProvider.isJoinFirstRecharge == "1"){
                AppApi.uploadBehavior("我的页面", null, "浏览", "首充福利礼包")
            }
        }
        setNameAndId()
        // setOnClickListener replaces the earlier listener, so calling this on every show does not
        // stack copy handlers.
        view!!.findViewById<TouchDownImageView>(R.id.copyBtn)?.apply {
            setOnClickListener {
                val cmb =
                    this@TabMeFragment.context?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                cmb.setPrimaryClip(ClipData.newPlainText(
                    "Label",
                    UserAccountProvider.instance().identityId
                ))
                R.string.copy_success.toast()
                AppApi.uploadBehavior("我的页面", null, "点击", "复制id")
            }
        }
        refreshNobility()
    }

    /**
     * Both the name view and the id view take sVipLevel, which is why EventSVipLevelChanged
     * re-runs this method.
     */
    private fun setNameAndId() {
        view!!.findViewById<UserNameView?>(R.id.nickNameTv)
            ?.setName(
                UserAccountProvider.instance().nickName,
                UserAccountProvider.instance().sVipLevel,
                UserAccountProvider.instance().nobility,
                Color.parseColor("#292929"),
                16F
            )

        view!!.findViewById<UserNameView?>(R.id.nickNameTv)?.setOnClickListener(this)


        view!!.findViewById<IdView?>(R.id.idView)
            ?.set(
                UserAccountProvider.instance().identityId,
                UserAccountProvider.instance().identityIdLevel,
                UserAccountProvider.instance().sVipLevel,
                UserAccountProvider.instance().identityIdBackGroundLevel
            )
    }

    /**
     * Picks one of three states. If nobility is above 0, the level card is shown. If nobility is 0
     * or below and nobilityReward is above 0, the open card is shown with the reward. Otherwise
     * the whole section is hidden. For example, nobility 0 with reward 500 shows the open card
     * with "XXX" replaced by 500.
     */
    private fun refreshNobility() {
        val nobility = UserAccountProvider.instance().nobility
        if (nobility <= 0) {
            if(CommonInfoProvider.nobilityReward > 0){
                view!!.findViewById<ConstraintLayout>(R.id.nobilityLay)?.visible()
                view!!.findViewById<ConstraintLayout>(R.id.nobilityOpenLay)?.visible()
                view!!.findViewById<ConstraintLayout>(R.id.nobilityLevelLay)?.gone()
                view!!.findViewById<TextView>(R.id.nobilityRewardTv)?.apply {
                    // The string resource carries an "XXX" placeholder that is replaced with the
                    // reward number.
                    text = this@TabMeFragment.context?.getString(R.string.nobility_open_reward)?.replace("XXX",CommonInfoProvider.nobilityReward.toString())
                }


                // nobilitySkip is read when the tap happens, so a skip stored by a later app-init
                // applies without rebinding. Navigation is skipped when skip is null or the
                // activity is destroyed, but the behavior event is sent either way.
                view!!.findViewById<TouchDownTextView>(R.id.nobilityOpenButton)?.setOnClickListener {
                    val skip = CommonInfoProvider.nobilitySkip
                    if (!AppUtil.checkActivityDestroy(context) && skip != null) {
                        NavUtil.nav(context, skip)
                    }
                    behavior("爵位", true, "立即开通爵位")
                }
                // The whole open card behaves the same as its button.
                view!!.findViewById<ConstraintLayout>(R.id.nobilityOpenLay)?.setOnClickListener {
                    val skip = CommonInfoProvider.nobilitySkip
                    if (!AppUtil.checkActivityDestroy(context) && skip != null) {
                        NavUtil.nav(context, skip)
                    }
                    behavior("爵位", true, "立即开通爵位")
                }
                // This exposure event is sent on each refreshNobility call that lands in the
                // open-card state.
                behavior("爵位", false, "当前爵位未开通")
            }else{
                view!!.findViewById<ConstraintLayout>(R.id.nobilityLay)?.gone()
            }
        } else {
            view!!.findViewById<ConstraintLayout>(R.id.nobilityLay)?.visible()
            view!!.findViewById<ConstraintLayout>(R.id.nobilityOpenLay)?.gone()
            view!!.findViewById<ConstraintLayout>(R.id.nobilityLevelLay)?.visible()
            val currentNobility = UserAccountProvider.instance().nobility

            // The background, the large icon, the text color and the arrow tint all come from
            // ViewUtil, keyed on the same nobility level.
            view!!.findViewById<ConstraintLayout>(R.id.nobilityLevelLay)
                ?.setBackgroundDrawable(
                    ViewUtil.getNobilityOpenDrawable(context, currentNobility)
                )

            view!!.findViewById<ImageView?>(R.id.nobilityLevelIv)
                ?.setImageDrawable(
                    ViewUtil.getNobilityLargeDrawable(context, currentNobility)
                )


            view!!.findViewById<TextView>(R.id.nobilityLevelTv)?.apply {
                ViewUtil.setNobilityNickColor(this, currentNobility)
                text = StringUtil.getNobilityStr(currentNobility)
            }

            view!!.findViewById<TextView>(R.id.nobilityLevelExpireTv)?.apply {
                ViewUtil.setNobilityNickColor(this, currentNobility)
                val st = context.getString(R.string.due_time)
                // nobilityExpire is formatted as "yyyy-MM-dd HH:mm", for example "2030-01-05
                // 08:30".
                val time = TimeUtil.getDateTimeString(
                    UserAccountProvider.instance().nobilityExpire,
                    "yyyy-MM-dd HH:mm"
                )
                // The escaped dollar sign means the literal text "${time}" in the due_time string
                // is replaced. It is not Kotlin string interpolation.
                text = st.replace("\${time}", time)
            }

            // The arrow vector is tinted with the level's color. The theme comes from the context
            // only when that context is an Activity; otherwise it is null.
            view!!.findViewById<TouchDownImageView>(R.id.nobilityLevelArrowIv).setImageDrawable(
                VectorDrawableCompat.create(
                    resources,
                    R.drawable.ic_arrow_svg,
                    (context as? Activity)?.theme
                )?.apply {
                    setTint(
                        ViewUtil.getNobilityColor(context, currentNobility)
                    )
                }
            )

            // Unlike the open card, tapping the level card navigates without sending a behavior
            // event.
            view!!.findViewById<ConstraintLayout>(R.id.nobilityLevelLay)?.setOnClickListener {
                val skip = CommonInfoProvider.nobilitySkip
                if (!AppUtil.checkActivityDestroy(context) && skip != null) {
                    NavUtil.nav(context, skip)
                }
            }
        }
    }


    /**
     * Any exception skips the rest of the method, including updateHomeMeRed, and the existing
     * comment says failures are ignored when the view is unavailable.
     */
    private fun updateViewState() {
        try {
            //访客记录
            UserAccountProvider.instance().user?.let { user ->
                if (user.newVisitorsNum > 0) {

                    // For example, 5 visitors shows "+5" in red_dot color, while 99 or more shows
                    // "99+" with the view's default color. The outer check hides the tip when the
                    // count is 0 or below.
                    if (user.newVisitorsNum < 99) {
                        view!!.findViewById<MenuLineView?>(R.id.menu_visitor_record)
                            ?.showContentTip(
                                "+" + (UserAccountProvider.instance().user?.newVisitorsNum ?: 0),
                                resources.getColor(R.color.red_dot)
                            )
                    } else {
                        view!!.findViewById<MenuLineView?>(R.id.menu_visitor_record)
                            ?.showContentTip("99+")
                    }
                } else {
                    view!!.findViewById<MenuLineView?>(R.id.menu_visitor_record)?.hideContentTip()
                }
            }

            //背包
            if (UserAccountProvider.instance().user?.isShowNewProp == "1") {
                // The tip text only appears when isShowNewProp is exactly "1".
                view!!.findViewById<MenuLineView>(R.id.menu_my_bag)
                    ?.showContentTip(getString(R.string.get_new_prop))
            } else {
                view!!.findViewById<MenuLineView>(R.id.menu_my_bag)?.hideContentTip()
            }

            // The task center uses a plain dot tip with no text, driven by isShowNewTask being
            // "1".
            if (UserAccountProvider.instance().user?.isShowNewTask == "1") {
                view!!.findViewById<MenuLineView>(R.id.menu_task_center)
                    ?.showTip()
            } else {
                view!!.findViewById<MenuLineView>(R.id.menu_task_center)
                    ?.hideTip()
            }

            updateHomeMeRed()
        } catch (e : Exception){
            //视图不可用时忽略
        }
    }

    /**
     * The profile-completeness tip is suppressed on the same day as the timestamp stored under
     * profile_edit_tip_time. On any other day, a single blank required field or empty list is
     * enough to turn it on.
     */
    private fun updateHomeMeRed(){
        var tip = false
        val now = System.currentTimeMillis()
        val lastTime = MMKVUtil.instance.decodePrimitive(
            "profile_edit_tip_time",
            Long::class.java
        ) as Long
        val isCurrentDay = TimeUtil.isSameDay(now, lastTime)
        if(!isCurrentDay){
            val user = UserAccountProvider.instance().user
            //资料不完整时显示提示
            user?.let {
                if(it.nickName.isNullOrBlank()){
                    tip = true
                }
                if(it.birthday.isNullOrBlank()){
                    tip = true
                }
                if(it.sex.isNullOrBlank()){
                    tip = true
                }
                if(it.hometown.isNullOrBlank()){
                    tip = true
                }
                if(it.descr.isNullOrBlank()){
                    tip = true
                }
                if(it.voiceIntroduction.isNullOrBlank()){
                    tip = true
                }
                // Interests and purposes only count as missing when the matching maximum length
                // from CommonInfoProvider is above 0.
                if (CommonInfoProvider.maxInterestsLength > 0 && it.interests.isNullOrEmpty()){
                    tip = true
                }
                if(CommonInfoProvider.maxPurposesLength > 0 && it.purposes.isNullOrEmpty()){
                    tip = true
                }
                if(it.headImg.isNullOrBlank()){
                    tip = true
                }
            }
        }
        // The avatar tip is set even when there is no user; in that case tip stays false.
        view!!.findViewById<AvatarView>(R.id.avatar)?.setTipVisibility(tip)
        UserAccountProvider.instance().user?.let {
            // This is a negated AND, so hasRed is true when any one source is active: visitors
            // above 0, isShowNewProp "1", the profile tip, isShowNewTask "1", or itemsConfigHasRed
            // "1". For example, 0 visitors, prop "2", no tip, task "0" and flag "" give false.
            val hasRed = !(it.newVisitorsNum <= 0 && it.isShowNewProp != "1" && !tip && (it.isShowNewTask != "1" && MMKVUtil.instance.decodePrimitive(
                "itemsConfigHasRed",
                String::class.java
            ) as? String != "1"))
            // The event is only posted when a user is present, and it carries the visitor count
            // along with the combined flag.
            EventBus.getDefault().post(EventTabMeUnread(hasRed, it.newVisitorsNum))
        }
    }



    /**
     * Stores in MMKV whether any row wants a red mark, so the value outlasts this view. It then
     * refreshes the red dot before it touches the list.
     */
    fun bindItemsConfig(itemsConfig: List<TabMeItemConfig>?) {
        if (itemsConfig?.any { it.showRed == true || it.redNum > 0 } == true) {
            MMKVUtil.instance.encodePrimitive("itemsConfigHasRed", "1")
        } else {
            MMKVUtil.instance.encodePrimitive("itemsConfigHasRed", "")
        }
        updateHomeMeRed()
        // The elvis operator binds tighter than ==. With no adapter yet, null never equals a
        // number, so a new adapter is built. With equal sizes, the existing adapter is kept and
        // the method returns early. For example, 3 old rows and 3 new rows go through the
        // comparison loop, while 3 old rows and 4 new rows rebuild the adapter.
        if (configAdapter?.data?.size == itemsConfig?.size ?: 0) {
            configAdapter?.apply {
                configAdapter?.data?.forEachIndexed { index, tabMeItemConfig ->
                    if ((itemsConfig?.size ?: 0) > index) {
                        itemsConfig?.get(index)?.let {
                            // Rows are compared with !=, which uses equals, so the adapter only
                            // receives the new list when some position differs.
                            if (tabMeItemConfig != it) {
                                configAdapter?.setNewData(itemsConfig)
                            }
                        }
                    }
                }
                return
            }
        }
        view!!.findViewById<RecyclerView>(R.id.configRecycler)?.apply {
            layoutManager = LinearLayoutManager(this@TabMeFragment.context, RecyclerView.VERTICAL, false)
        }
        // A null config list becomes an empty mutable list, so the adapter always gets a non-null
        // list.
        configAdapter = TabMeItemAdapter(itemsConfig ?: mutableListOf())
        view!!.findViewById<RecyclerView>(R.id.configRecycler)?.apply {
            adapter = configAdapter
        }

    }

    /**
     * Rebinds the id view and the copy handler with the same data as setNameAndId and updateInfo,
     * so a changed identityId is shown and copied.
     */
    @Subscribe
    fun onEvent(event: EventRefreshIdentityId) {
        view!!.findViewById<IdView>(R.id.idView)?.apply {
            set(
                UserAccountProvider.instance().identityId,
                UserAccountProvider.instance().identityIdLevel,
                UserAccountProvider.instance().sVipLevel,
                UserAccountProvider.instance().identityIdBackGroundLevel
            )
        }
        view!!.findViewById<TouchDownImageView>(R.id.copyBtn)?.apply {
            setOnClickListener {
                val cmb =
                    this@TabMeFragment.context?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                cmb.setPrimaryClip(ClipData.newPlainText(
                    "Label",
                    UserAccountProvider.instance().identityId
                ))
                R.string.copy_success.toast()
                AppApi.uploadBehavior("我的页面", null, "点击", "复制id")
            }
        }
    }

    /**
     * Changes only rows whose type is "blackHoleGuest", in place, and notifies each changed index.
     * Nothing happens before the first bindItemsConfig has created the adapter.
     */
    @Subscribe
    fun onEvent(event: EventRefreshMeFamilyImage) {
        configAdapter?.apply {
            configAdapter?.data?.forEachIndexed { index, it ->
                if (it.type == "blackHoleGuest") {
                    it.iconUrl = event.achAnimationUrl
                    it.backUrl = event.backUrl
                    configAdapter?.notifyItemChanged(index)
                }
            }
        }
    }

    /**
     * Redraws the nobility card from the current UserAccountProvider level and the
     * CommonInfoProvider values.
     */
    @Subscribe
    fun onEvent(event: EventNobilityUpdate) {
        refreshNobility()
    }

    /**
     * Only the VIP badge is refreshed; costLevel is read again from UserAccountProvider.
     */
    @Subscribe
    fun onEvent(event: EventVipLevelUpdate) {
        view!!.findViewById<VipView?>(R.id.vipView)
            ?.setVipLevel(UserAccountProvider.instance().costLevel)
    }


    /**
     * A medal event only refetches app init while the tab is visible. When the tab is hidden, the
     * next onSupportVisible fetches anyway.
     */
    @Subscribe
    fun onEvent(event: EventMedalGet) {
        if (isSupportVisible) {
            getAppInit()
        }
    }

    /**
     * Both the name view and the id view depend on sVipLevel, so both are rebound.
     */
    @Subscribe
    fun onEvent(event: EventSVipLevelChanged) {
            setNameAndId()
    }
}
