/*
 * Draws the top bar of a room screen: avatar, name, id and SVip badge, online count and top users,
 * contribution total, the mute-all indicator, and theme or skin images. All room state comes from
 * the RoomDataCenter singleton and RoomMemberCache, and each callback reads that state and updates
 * child views it looks up by id. The view subscribes to room-info, member, theme and skin events
 * once it is inflated, and unsubscribes when it detaches, but only under a condition on the
 * current room id. A configured room skin takes priority over the numeric theme level. Taps are
 * logged with AppApi and then handed to the room controller, which opens the matching dialog or
 * screen.
 */
package com.bribemex.kisslive.room.ui.widget

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bribemex.kisslive.R
import com.bribemex.kisslive.app.AppApplication
import com.bribemex.kisslive.engine.provider.UserAccountProvider
import com.bribemex.kisslive.net.apis.AppApi
import com.bribemex.kisslive.net.apis.ChatRoomApi
import com.bribemex.kisslive.net.bean.entity.RoomSkinEntity
import com.bribemex.kisslive.net.okhttp.GsonManager
import com.bribemex.kisslive.net.okhttp.def.DefaultSubscriber
import com.bribemex.kisslive.net.util.TouchUtil
import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.room.data.RoomMemberCache
import com.bribemex.kisslive.room.model.RoomUser
import com.bribemex.kisslive.room.observer.RoomDataObserver
import com.bribemex.kisslive.room.observer.RoomMemberCacheObserver
import com.bribemex.kisslive.room.observer.RoomSkinListener
import com.bribemex.kisslive.room.observer.RoomThemeListener
import com.bribemex.kisslive.room.observer.RoomTopInfoListener
import com.bribemex.kisslive.ui.adapter.RoomTopMedalAdapter
import com.bribemex.kisslive.ui.adapter.RoomTopUserAdapter
import com.bribemex.kisslive.ui.view.RoomIdView
import com.bribemex.kisslive.ui.view.RoomNameView
import com.bribemex.kisslive.ui.view.SignalView
import com.bribemex.kisslive.ui.widget.dialog.CommonDialog
import com.bribemex.kisslive.ui.widget.dialog.DialogProvider
import com.bribemex.kisslive.ui.widget.dialog.RoomExitFollowDialog
import com.bribemex.kisslive.util.AppUtil
import com.bribemex.kisslive.util.SVipResProvider
import com.bribemex.kisslive.util.StringUtil
import com.bribemex.kisslive.util.load
import com.bribemex.kisslive.util.loadUrl
import com.bribemex.kisslive.util.loadUrlWithNoPlaceHolder
import com.bribemex.kisslive.util.toastNow
import com.bribemex.kisslive.util.track
import com.bribemex.kisslive.util.visible
import com.bribemex.kisslive.util.with
import com.bribemex.kisslive.util.mmkv.MMKVUtil
import com.google.android.material.imageview.ShapeableImageView
import com.google.gson.reflect.TypeToken
import com.bribemex.kisslive.util.gone

/**
 * Most callbacks keep no state of their own and read from RoomDataCenter.instance each time; the
 * two adapters and the skin mute images below are the exceptions.
 */
class RoomInfoView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    ConstraintLayout(context, attrs, defStyleAttr), RoomTopInfoListener,
    RoomMemberCacheObserver, RoomThemeListener, RoomSkinListener {
    /**
     * Created lazily on the first updateTopUserList call and then reused, so later updates only
     * swap its data.
     */
    private var topUserAdapter: RoomTopUserAdapter? = null
    /**
     * Built lazily by the first setRoomMedal call, in the same way as topUserAdapter.
     */
    private var topMedalAdapter: RoomTopMedalAdapter? = null

    override fun onDetachedFromWindow() {
        // Unsubscribes only when RoomDataCenter has no room id or its id equals
        // AppApplication.currentRoomId; if it holds a different id, all four subscriptions stay in
        // place after the view leaves the window.
        if (RoomDataCenter.instance.roomId.isNullOrBlank() || RoomDataCenter.instance.roomId == AppApplication.currentRoomId) {
            registerListener(false)
        }
        super.onDetachedFromWindow()
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Registration comes before initView, and initView ends by asking RoomDataCenter to
        // refresh the top user list, so the view is already subscribed while that request runs.
        registerListener(true)
        initView()
    }

    override fun onNetworkTypeChange(networkType: Int) {
        // Returns early when AppUtil.checkActivityDestroy reports that the controller's activity
        // is destroyed, so the signal icon is not touched.
        if (AppUtil.checkActivityDestroy(RoomDataCenter.instance.controller?.mContext?.get())) return
        findViewById<SignalView>(R.id.signalView)?.setSignalImg(networkType)
    }

    override fun onThemeUpdate() {
        initTheme()
    }

    override fun onSkinUpdate() {
        // The skin list is cached in MMKV as JSON under "room_skin_content"; a missing value
        // becomes an empty string, and together with a blank skin id that skips all parsing.
        val themeDetail = MMKVUtil.getInstance().decodePrimitive("room_skin_content", String::class.java) as String? ?: ""
        if (!RoomDataCenter.instance.roomSkinId.isNullOrBlank() && themeDetail.isNotBlank()) {
            try {
                // Malformed JSON throws here and is swallowed by the catch below, which leaves
                // every image and both mute URLs as they were.
                val topicThemeList = GsonManager.getDefaultGson().fromJson<ArrayList<RoomSkinEntity>>(themeDetail, object : TypeToken<List<RoomSkinEntity>>() {}.type)
                if (topicThemeList.isNotEmpty()) {
                    topicThemeList.forEach {
                        // Every entry whose topicSkinId matches the current roomSkinId is applied;
                        // if several match, the last one decides imgMute and imgSpeak.
                        if (it?.topicSkinId == RoomDataCenter.instance.roomSkinId) {
                            // A skin that lacks either URL leaves the field blank, and
                            // refreshMuteAll then falls back to the built-in drawables.
                            imgMute = it?.themeMute ?: ""
                            imgSpeak = it?.themeSpeak ?: ""
                            // The rank and close icons are replaced only when the skin supplies a
                            // URL; otherwise they keep what they already show.
                            if (!it?.themeRank.isNullOrBlank()) findViewById<AppCompatImageView>(R.id.incomeIv).with(it?.themeRank)
                            if (!it?.themeClose.isNullOrBlank()) findViewById<AppCompatImageView>(R.id.closeIv).with(it?.themeClose)
                            updateRoomAttention()
                        }
                    }
                }
            } catch (ignore: Exception) {
            }
        }
    }

    /**
     * Both fields stay empty until a matching skin is applied; refreshMuteAll uses the skin image
     * only when both are non-blank.
     */
    private var imgMute: String = ""
    private var imgSpeak: String = ""


    /**
     * Any positive themeLevel (1..Int.MAX_VALUE) selects the themed drawable, and zero or a
     * negative level selects the default; for example, level 3 with isMute true gives
     * ic_room_mute_theme_1.
     */
    private fun getRoomMuteRes(isMute: Boolean): Int {
        return if (isMute) {
            if (RoomDataCenter.instance.themeLevel in 1..Int.MAX_VALUE) R.mipmap.ic_room_mute_theme_1 else R.mipmap.ic_room_mute
        } else {
            if (RoomDataCenter.instance.themeLevel in 1..Int.MAX_VALUE) R.mipmap.ic_room_unmute_theme_1 else R.mipmap.ic_room_unmute
        }
    }

    private fun initTheme() {
        // When a skin is set, the skin fully replaces the theme-level branch: onSkinUpdate runs
        // and the method returns.
        if (!RoomDataCenter.instance.roomSkinId.isNullOrBlank()) {
            onSkinUpdate()
            return
        }
        val themeLevel = RoomDataCenter.instance.themeLevel
        // Only a positive level changes the icons and the count text colour; level 0 does not
        // reset them to their defaults.
        if (themeLevel in 1..Int.MAX_VALUE) {
            findViewById<AppCompatImageView>(R.id.incomeIv)?.setImageResource(R.mipmap.ic_room_income_list_theme_1)
            findViewById<AppCompatTextView>(R.id.userTv)?.setTextColor(Color.parseColor("#FEFE60"))
            findViewById<AppCompatImageView>(R.id.closeIv)?.setImageResource(R.mipmap.ic_room_close_theme_1)
        }
    }

    /**
     * One flag both adds and removes all four subscriptions, so onFinishInflate and
     * onDetachedFromWindow stay symmetric.
     */
    private fun registerListener(register: Boolean) {
        RoomDataObserver.instance.registerRoomTopInfoObserver(this, register)
        RoomMemberCache.getInstance().registerMemberChangeObserver(this,  register)
        RoomDataObserver.instance.registerRoomThemeUpdateListener(this, register)
        RoomDataObserver.instance.registerRoomSkinListener(this, register)
    }

    private fun setGm() {
        // The lock icon and its separate tap target are shown or hidden together, depending on
        // whether the signed-in account is a GM.
        if (UserAccountProvider.instance().isGm()) {
            findViewById<AppCompatImageView>(R.id.gmLockIv)?.visibility = View.VISIBLE
            findViewById<View>(R.id.gmLockIvClick)?.visibility = View.VISIBLE
        } else {
            findViewById<AppCompatImageView>(R.id.gmLockIv)?.visibility = View.GONE
            findViewById<View>(R.id.gmLockIvClick)?.visibility = View.GONE
        }
    }

    private fun setRoomMedal(dataList: List<String>) {
        // On the first call the layout manager and adapter are built from a copy of dataList, so
        // the equality check below finds no change and does not reload.
        if (topMedalAdapter == null) {
            findViewById<RecyclerView>(R.id.roomMedalRV)?.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            topMedalAdapter = RoomTopMedalAdapter(dataList.toMutableList())
            findViewById<RecyclerView>(R.id.roomMedalRV)?.adapter = topMedalAdapter
        }
        // Later calls push data only when the new list differs by equals from what the adapter
        // holds.
        if (dataList != topMedalAdapter?.data) topMedalAdapter?.setNewData(dataList)
    }

    private fun setUserAmount() {
        val amount =
                findViewById<AppCompatTextView>(R.id.userTv) ?: return
        // The count is the size of the current room's member map; for example, 12 members shows
        // "12", while a missing map or zero members shows empty text.
        amount.text =
                if ((RoomMemberCache.getInstance().getMembers(RoomDataCenter.instance.roomId)?.values?.size ?: 0) > 0)
                    (RoomMemberCache.getInstance().getMembers(RoomDataCenter.instance.roomId)?.values?.size).toString()
                else ""
    }

    private fun showExitFollow() {
        RoomExitFollowDialog().show(
                RoomDataCenter.instance.controller.fragmentManager,
                "exit_follow",
                RoomDataCenter.instance.controller.mContext?.get()
        )
    }

    /**
     * The click is logged with a different page label for public and non-public rooms, and then
     * the online-user list opens through the controller.
     */
    private fun showRoomUserDialog() {
        if (RoomDataCenter.instance.isPublicRoom) {
            AppApi.uploadBehavior(
                "聊天大厅",
                null,
                "点击",
                "在线列表",
                null,
                null,
                RoomDataCenter.instance.roomInfo?.roomId,
            )
        } else {
            AppApi.uploadBehavior(
                "聊天室页面",
                null,
                "点击",
                "在线列表",
                null,
                null,
                RoomDataCenter.instance.roomInfo?.roomId,
            )
        }
        RoomDataCenter.instance.controller.showRoomUser()
    }

    private fun updateRoomType() {
        // The contribution area is hidden in public rooms and shown in all others;
        // updateRoomBasisInfo calls this on every info update.
        if (RoomDataCenter.instance.isPublicRoom) {
            findViewById<ConstraintLayout>(R.id.incomeLay)?.gone()
        } else {
            findViewById<ConstraintLayout>(R.id.incomeLay)?.visible()
        }
    }

    private fun initData() {
        setGm()
    }

    /**
     * On the first call imgMute and imgSpeak are still empty when refreshMuteAll runs, so the mute
     * indicator starts with the built-in drawable until a skin is applied.
     */
    fun initView() {
        initViewClick()
        refreshMuteAll()
        initData()
        initTheme()
        RoomDataCenter.instance.updateRoomTopUserList()
    }

    fun initViewClick() {
        // Closing has no fast-click guard; it forwards straight to showClose, which delegates to
        // the controller.
        findViewById<View>(R.id.closeIvClick)?.setOnClickListener {
            showClose()
        }

        findViewById<ConstraintLayout>(R.id.incomeLay)?.setOnClickListener {
            // TouchUtil.isFastClick filters out repeated taps; a filtered tap neither logs nor
            // opens anything.
            if (TouchUtil.isFastClick())
                return@setOnClickListener
            AppApi.uploadBehavior(
                "聊天室页面",
                null,
                "点击",
                "贡献榜",
                null,
                null,
                RoomDataCenter.instance.roomInfo?.roomId,
            )
            RoomDataCenter.instance.controller.showRoomContribute()
        }
        findViewById<View>(R.id.topUserLayClick)?.setOnClickListener {
            if (TouchUtil.isFastClick())
                return@setOnClickListener
            showRoomUserDialog()
        }

        findViewById<View>(R.id.gmLockIvClick)?.setOnClickListener {
            // Asks for confirmation first. On confirm the current room is locked; success exits
            // the room and then toasts, while API errors and network errors both show net_error
            // and leave the user in the room.
            DialogProvider.showCommonDialog(
                    context?.getString(R.string.room_gm_lock),
                    context?.getString(R.string.confirm),
                    context?.getString(R.string.cancel),
                    object : CommonDialog.ConfirmCallback {
                        override fun onConfirm() {
                            ChatRoomApi.gmLock(RoomDataCenter.instance.roomInfo?.roomId)
                                    .subscribe(object : DefaultSubscriber<Any>() {
                                        override fun onSuccess(result: Any?) {
                                            RoomDataCenter.instance.controller.exitRoom()
                                            toastNow(R.string.successfully)
                                        }

                                        override fun onApiError(code: Int, message: String?, data: Any?) {
                                            toastNow(R.string.net_error)
                                        }

                                        override fun onNetError(message: String?) {
                                            toastNow(R.string.net_error)
                                        }
                                    })
                        }
                    }).show(RoomDataCenter.instance.controller.fragmentManager,"gmLock", RoomDataCenter.instance.controller?.mContext?.get())
        }
        findViewById<ConstraintLayout>(R.id.profileLay)?.setOnClickListener {
            // In public rooms a profile tap does nothing; otherwise it opens the room info dialog,
            // logs the tap with a creator or user label from isRoomCreator, and tracks
            // room_avatar_click.
            if (TouchUtil.isFastClick() || RoomDataCenter.instance.isPublicRoom) return@setOnClickListener
            RoomDataCenter.instance.controller.showRoomInfoDialog()
            AppApi.uploadBehavior(
                "聊天室页面",
                null,
                "点击",
                "聊天室头像",
                if(RoomDataCenter.instance.isRoomCreator) "管理端" else "用户端",
            )
            track("room_avatar_click")
        }

        // The profile layout's nested children forward their clicks to the same handler
        findViewById<ConstraintLayout>(R.id.profileLay)!!.childCount.let {
            // This covers exactly two levels: each direct child that is a ViewGroup has each of
            // its own children wired up, while direct children that are not groups, and deeper
            // descendants, get no listener here.
            for (i in 0 until it) {
                val child = findViewById<ConstraintLayout>(R.id.profileLay)!!.getChildAt(i) ?: continue
                if (child !is ViewGroup) continue
                for (j in 0 until child.childCount) {
                    child.getChildAt(j)?.let {
                        // This copies the profileLay handler above, so any change to one has to be
                        // repeated in the other.
                        it.setOnClickListener {
                            if (TouchUtil.isFastClick() || RoomDataCenter.instance.isPublicRoom) return@setOnClickListener
                            RoomDataCenter.instance.controller.showRoomInfoDialog()
                            AppApi.uploadBehavior(
                                "聊天室页面",
                                null,
                                "点击",
                                "聊天室头像",
                                if(RoomDataCenter.instance.isRoomCreator) "管理端" else "用户端",
                            )
                            track("room_avatar_click")
                        }
                    }
                }
            }
        }

    }

    @Synchronized
    override fun updateTopUserList(members: List<RoomUser>) {
        if (topUserAdapter == null) {
            findViewById<RecyclerView>(R.id.topUserRecycler)?.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, true)
            topUserAdapter = RoomTopUserAdapter(members.toMutableList())
            findViewById<RecyclerView>(R.id.topUserRecycler)?.adapter = topUserAdapter
        }
        if (members != topUserAdapter?.data) topUserAdapter?.resetNewData(members)
        setUserAmount()
    }

    override fun onRoomMemberAdminChanged(member: RoomUser) {
    }

    @Synchronized
    override fun onRoomMemberExit(member: RoomUser?) {
        // The departing member is ignored; RoomDataCenter is asked to rebuild the whole top list,
        // which comes back through updateTopUserList.
        RoomDataCenter.instance.updateRoomTopUserList()
    }

    @Synchronized
    override fun onRoomMemberIn(member: List<RoomUser>) {
        // Batch entries work the same way as a single entry: the list argument is not read.
        RoomDataCenter.instance.updateRoomTopUserList()
    }
    @Synchronized
    override fun onRoomMemberIn(member: RoomUser) {
        RoomDataCenter.instance.updateRoomTopUserList()
    }

    override fun onRoomMemberMutedChanged(member: RoomUser) {

    }

    override fun updateRoomName(name: String?) {
        // A null or empty name, or a missing context, leaves the old name in place; past this
        // check name is non-null, which the name!! below relies on.
        if (context == null || TextUtils.isEmpty(name)) return
        val roomName = findViewById<RoomNameView>(R.id.roomNameTv) ?: return

        roomName.setName(
                name!!,
                RoomDataCenter.instance.roomInfo?.svipLevel ?: 0,
                Color.parseColor("#FFFFFF"),
                14f
        )
    }

    override fun updateRoomAttention() {
    }

    override fun showClose() {
        RoomDataCenter.instance.controller.showClose()
    }

    override fun getLocation() {
        // The measurement waits for the avatar's message queue and then for its next layout pass.
        // The listener removes itself after the first pass, so it records only once per call.
        findViewById<ShapeableImageView>(R.id.roomAvatar)?.post {
            findViewById<ShapeableImageView>(R.id.roomAvatar)?.viewTreeObserver?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    val location = IntArray(2)
                    findViewById<ShapeableImageView>(R.id.roomAvatar)?.getLocationOnScreen(location)

                    // The avatar's screen position and size go into RoomDataCenter's seat maps
                    // under key -1; a missing avatar records 0 for width and height.
                    RoomDataCenter.instance.seatLocation?.put(-1, location)
                    RoomDataCenter.instance.seatWidthAndHeight?.put(-1,
                        intArrayOf(findViewById<ShapeableImageView>(R.id.roomAvatar)?.width ?: 0, findViewById<ShapeableImageView>(R.id.roomAvatar)?.height ?: 0))

                    findViewById<ShapeableImageView>(R.id.roomAvatar)?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
                }
            })
        }
    }

    override fun updateRoomCover() {
        findViewById<ShapeableImageView>(R.id.roomAvatar)?.load(RoomDataCenter.instance.roomInfo?.roomCover)
    }

    override fun updateRoomBasisInfo(
            roomCover: String,
            roomName: String,
            roomIdentity: String,
            svipLevel: Int
    ) {
        // Unlike getLocation, the listener is added without post; it records the same key -1
        // position and size once and then removes itself.
        findViewById<ShapeableImageView>(R.id.roomAvatar)?.viewTreeObserver?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                val location = IntArray(2)
                findViewById<ShapeableImageView>(R.id.roomAvatar)?.getLocationOnScreen(location)

                RoomDataCenter.instance.seatLocation?.put(-1, location)
                RoomDataCenter.instance.seatWidthAndHeight?.put(-1,
                    intArrayOf(findViewById<ShapeableImageView>(R.id.roomAvatar)?.width ?: 0, findViewById<ShapeableImageView>(R.id.roomAvatar)?.height ?: 0))

                findViewById<ShapeableImageView>(R.id.roomAvatar)?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
                // The cover image loads only inside this layout callback, so the avatar changes
                // after the next layout pass and not at once.
                findViewById<ShapeableImageView>(R.id.roomAvatar).loadUrl(StringUtil.getImageUrl(roomCover, "_100x100_0_100"))
            }

        })
        // The name is set with an extra true argument that updateRoomName and updateRoomSVipStyle
        // do not pass.
        findViewById<RoomNameView>(R.id.roomNameTv)?.setName(roomName, svipLevel, Color.parseColor("#FFFFFF"), 14f, true)
        findViewById<RoomIdView>(R.id.roomIdTv)?.setName(roomIdentity, svipLevel, Color.parseColor("#FFFFFF"), 11f)

        val svip = SVipResProvider.getStaticImg(svipLevel)
        // A blank badge URL from SVipResProvider hides the badge; otherwise the badge loads
        // without a placeholder and is shown.
        if (svip.isNotBlank()) {
            findViewById<AppCompatImageView>(R.id.roomSVipIV)?.loadUrlWithNoPlaceHolder(svip)
            findViewById<AppCompatImageView>(R.id.roomSVipIV)?.visible()
        } else {
            findViewById<AppCompatImageView>(R.id.roomSVipIV)?.gone()
        }

        updateRoomType()
    }

    override fun updateRoomInfo() {
        // When roomInfo is null, empty strings and level 0 are passed on, so the views are still
        // updated.
        val roomCover = RoomDataCenter.instance.roomInfo?.roomCover ?: ""
        val roomName = RoomDataCenter.instance.roomInfo?.roomName ?: ""
        val roomIdentity = RoomDataCenter.instance.roomInfo?.identityId ?: ""
        val svipLevel = RoomDataCenter.instance.roomInfo?.svipLevel ?: 0

        updateRoomBasisInfo(roomCover, roomName, roomIdentity, svipLevel)
        refreshMuteAll()
        updateRoomAttention()
    }


    override fun updateRoomSVipStyle() {
        // Re-applies only the name, id and badge for the current SVip level, without reloading the
        // avatar or measuring its position.
        val svipLevel = RoomDataCenter.instance.roomInfo?.svipLevel ?: 0
        findViewById<RoomNameView>(R.id.roomNameTv)?.setName(
                RoomDataCenter.instance.roomInfo?.roomName ?: "",
                svipLevel,
                Color.parseColor("#FFFFFF"),
                14f
        )

        findViewById<RoomIdView>(R.id.roomIdTv)?.setName(
                RoomDataCenter.instance.roomInfo?.identityId ?: "",
                svipLevel,
                Color.parseColor("#FFFFFF"),
                11f
        )

        val svip = SVipResProvider.getStaticImg(svipLevel)
        if (svip.isNotBlank()) {
            findViewById<AppCompatImageView>(R.id.roomSVipIV)?.loadUrlWithNoPlaceHolder(svip)
            findViewById<AppCompatImageView>(R.id.roomSVipIV)?.visible()
        } else {
            findViewById<AppCompatImageView>(R.id.roomSVipIV)?.gone()
        }
    }

    override fun onContributionChange(contribution: String) {
        // The contribution arrives as a string and is parsed to a Double before
        // StringUtil.convertNumber formats it; for example, "12345" is passed as 12345.0.
        findViewById<AppCompatTextView>(R.id.incomeTv)?.text = StringUtil.convertNumber(contribution.toDouble(), true)

    }

    /**
     * The indicator is visible only while the controller reports muteAll. The skin image is used
     * when both skin URLs are non-blank; otherwise the drawable comes from getRoomMuteRes(true).
     * For example, a skin with a mute URL but no speak URL falls back to the drawable.
     */
    override fun refreshMuteAll() {
        val muteAll = RoomDataCenter.instance.controller.muteAll
        if (imgMute.isNotBlank() && imgSpeak.isNotBlank()) {
            if (muteAll) {
                findViewById<AppCompatImageView>(R.id.roomAvatarMuteIv).with(imgMute)
                findViewById<AppCompatImageView>(R.id.roomAvatarMuteIv)?.visible()
            } else {
                findViewById<AppCompatImageView>(R.id.roomAvatarMuteIv)?.gone()
            }
        } else {
            if (muteAll) {
                findViewById<AppCompatImageView>(R.id.roomAvatarMuteIv)?.setImageResource(getRoomMuteRes(true))
                findViewById<AppCompatImageView>(R.id.roomAvatarMuteIv)?.visible()
            } else {
                findViewById<AppCompatImageView>(R.id.roomAvatarMuteIv)?.gone()
            }
        }
    }
}
