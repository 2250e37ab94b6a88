/*
 * Shows a voice room's seat grid: fifteen RoomSeatView children in three LinearLayout rows of
 * five, kept in sync with the room through seat and room-state listener callbacks and EventBus
 * events. onFinishInflate numbers the seats 0 to 14, collects them in seat order, registers the
 * listeners and the bus, and calls refreshSeats, which shows only as many seats as the room's seat
 * count. onDetachedFromWindow undoes all of that. A seat user change rebinds that seat and records
 * the user's aguid-to-seat pair in uidSeatMap, which highlightSpeakers later reads to light up
 * speaking seats; after a short delay it also plays relationship effects across the seated users.
 */
package com.bribemex.kisslive.room.ui.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.AttributeSet
import android.util.SparseIntArray
import android.view.View
import android.view.ViewTreeObserver
import android.widget.LinearLayout
import androidx.collection.ArrayMap
import androidx.constraintlayout.widget.ConstraintLayout
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.bribemex.kisslive.R
import com.bribemex.kisslive.app.AppData
import com.bribemex.kisslive.data.user.UserAccount
import com.bribemex.kisslive.eventbus.EventRoomNetBrokenReConnect
import com.bribemex.kisslive.eventbus.EventRoomSeatSelected
import com.bribemex.kisslive.eventbus.EventShowSeatGroupSvg
import com.bribemex.kisslive.eventbus.EventViewInflate
import com.bribemex.kisslive.live.listener.RoomListenerRegistry
import com.bribemex.kisslive.live.listener.RoomStateListener
import com.bribemex.kisslive.live.listener.SeatEventListener
import com.bribemex.kisslive.live.manager.RoomManager
import com.bribemex.kisslive.live.manager.RoomUserCache
import com.bribemex.kisslive.net.apis.AppApi
import com.bribemex.kisslive.net.bean.resp.RelationInfoSimplify
import com.bribemex.kisslive.net.util.TouchUtil
import com.bribemex.kisslive.nim.chatroom.module.EmojiAttachment
import com.bribemex.kisslive.room.model.RoomMsg
import com.bribemex.kisslive.room.model.RoomUser
import com.bribemex.kisslive.room.model.RoomUserAnimation
import com.bribemex.kisslive.room.model.RoomUserRelation
import com.bribemex.kisslive.room.ui.base.ISeatView
import com.bribemex.kisslive.ui.view.AvatarView
import com.bribemex.kisslive.ui.widget.dialog.ActionSheet
import com.bribemex.kisslive.ui.widget.dialog.DialogFactory
import com.bribemex.kisslive.utils.ContextUtils
import com.bribemex.kisslive.utils.UrlUtils
import com.bribemex.kisslive.utils.ViewUtils
import com.bribemex.kisslive.utils.cache.ViewStatsHolder
import com.bribemex.kisslive.utils.coroutines.CoroutineHelper
import com.bribemex.view.ImageLoader
import com.opensource.svgaplayer.SVGACallback
import com.opensource.svgaplayer.SVGADrawable
import com.opensource.svgaplayer.SVGADynamicEntity
import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity
import com.tencent.bugly.crashreport.CrashReport
import java.net.URL
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.delay
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class RoomSeatGroupViewV2 : ConstraintLayout, SeatEventListener, RoomStateListener {
    /**
     * Null until initSeatViews runs and again after detach, which is why every use goes through
     * ?.; the index in the list equals the seat number, and playSeatAnimations, onSeatUserChange
     * and highlightSpeakers all index it by seat number.
     */
    private var seatViews: ArrayList<RoomSeatView>? = null
    /**
     * Keys are a user's aguid parsed to Int, values are seat numbers; written only by
     * updateSeatAgoraMap and read by highlightSpeakers.
     */
    private val uidSeatMap = ArrayMap<Int, Int>()

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(
        context,
        attrs,
        defStyleAttr
    )

    /**
     * Returns the live map itself, so callers see later updates and any change they make affects
     * speaker highlighting.
     */
    fun getSeatAgoraMap(): ArrayMap<Int, Int> {
        return this.uidSeatMap;
    }

    /**
     * Relation data is read from RoomUserCache by room id and user id, not from the passed user,
     * so nothing plays until that cached record has relationInfo. Example: the user sits on seat 3
     * and the first CP partner on seat 1 with roomEffect "a"; the first pass gives {1: cp "a"},
     * the second adds {3: cp "a"}, the size is 2, so both seats play "a". A lone user gives a map
     * of size 1, and nothing plays.
     */
    @Synchronized
    private fun applyRelationAnimations(user: RoomUser) {
        val beExamine = RoomUserCache.getInstance().getUser(RoomManager.getInstance().getRoomId(), user.userId)
        if (beExamine == null || beExamine.relationInfo == null) return
        val relationInfo: RelationInfoSimplify = beExamine.relationInfo!!
        val applyAnimations = ConcurrentHashMap<Int, RoomUserAnimation>()
        var currentAniPic = ""
        var currentGroupPic = ""
        var currentUrl = ""
        var cpAniPic = ""
        var friendPic = ""
        if (seatViews != null) {
            // First pass over every seat: a seat whose occupant is the first entry of
            // cpRelationInfo gets a CP entry, and a seat whose occupant is any friend gets a
            // friend entry. The friend check runs second, so a seat matching both ends up marked
            // as friend.
            seatViews?.forEach { seatView ->
                if (!relationInfo.cpRelationInfo.isNullOrEmpty()
                    && relationInfo.cpRelationInfo != null
                    && relationInfo.cpRelationInfo!![0].userId == seatView.seatUser.userId
                ) {
                    cpAniPic = relationInfo.cpRelationInfo!![0].roomEffect ?: ""
                    // The partner's head image and roomEffect2 are kept for the group SVGA shown
                    // below.
                    currentGroupPic = relationInfo.cpRelationInfo!![0].headImg ?: ""
                    currentUrl = relationInfo.cpRelationInfo!![0].roomEffect2 ?: ""
                    applyAnimations[seatView.seatNumber] = RoomUserAnimation(true, cpAniPic)
                }
                if (!relationInfo.friendRelationInfo.isNullOrEmpty()
                    && relationInfo.friendRelationInfo != null
                ) {
                    for (reItem in relationInfo.friendRelationInfo!!) {
                        if (reItem.userId == seatView.seatUser.userId) {
                            // friendPic keeps the effect of the last friend matched across all
                            // seats; the user's own seat uses it when no CP entry exists.
                            friendPic = reItem.roomEffect ?: ""
                            applyAnimations[seatView.seatNumber] = RoomUserAnimation(false, friendPic)
                        }
                    }
                }
            }
        }
        if (seatViews != null) {
            var flag = false
            // Second pass: flag stops at the first seat whose occupant is the user, so only one of
            // their seats gets an entry.
            seatViews?.forEach { seatView ->
                if (!flag && seatView.seatUser.userId == user.userId) {
                    flag = true
                    currentAniPic = seatView.seatUser.headImg ?: ""
                    var cp = false
                    // cp becomes true if any entry from the first pass is a CP entry, and the
                    // user's seat then mirrors the CP effect instead of the friend effect.
                    for (key in applyAnimations.keys) {
                        if (applyAnimations.containsKey(key)) {
                            val roomUserAnimation = applyAnimations[key]
                            if (roomUserAnimation?.isCp == true) {
                                cp = true
                            }
                        }
                    }
                    applyAnimations[seatView.seatNumber] =
                        RoomUserAnimation(cp, if (cp) cpAniPic else friendPic)
                }
            }
        }
        // More than one entry means the user's own seat plus at least one related occupant.
        if (applyAnimations.size > 1) {
            playSeatAnimations(applyAnimations)
            // The three strings (own head image, partner head image, group effect URL) must all be
            // non-blank, and the room-level shown flag must be unset; showGroupSvg sets that flag
            // when playback finishes, so the group animation plays only while the flag is still
            // unset.
            if (currentAniPic.isNotBlank() && (currentGroupPic.isNotBlank() && (currentUrl.isNotBlank() && !RoomManager
                    .getInstance().isGroupSvgShown()))
            ) {
                showGroupSvg(EventShowSeatGroupSvg(currentAniPic, currentGroupPic, currentUrl))
            }
        }
    }


    /**
     * Runs only when the seat skin is non-null and blank; a null skin skips the whole reset.
     */
    private fun resetSeatHolders() {
        if (RoomManager.getInstance().getSeatSkin()?.isBlank() == true) {
            // Caches the current seat count under a room-specific key so refreshSeats can fall
            // back to it when getSeatCount later reports 0.
            if (RoomManager.getInstance().getSeatCount() > 0) {
                ViewStatsHolder.getInstance().put(
                    "roomSeatNumCacheTag" + RoomManager.getInstance().getRoomId(),
                    RoomManager.getInstance().getSeatCount()
                )
            }
            // map is used only for its side effects; each seat gets the placeholder drawables and
            // an empty RoomUser, which clears the occupant it showed.
            seatViews?.map {
                it.setAvatarHolder(R.drawable.xskj_610)
                it.setLockHolder(R.drawable.xskj_609)
                it.bindUser(RoomUser())
            }
        }
    }


    /**
     * Owners and managers see an action sheet on an empty seat and a user card on an occupied one.
     * Other users get a toast on a closed empty seat, take or switch to an open empty seat, or get
     * a user card on an occupied one.
     */
    private fun onSeatClicked(seatView: ISeatView) {
        if (RoomManager.getInstance().isRoomOwner() || RoomManager.getInstance()
                .isRoomManager()
        ) {
            if (seatView.isEmpty) {
                // desc is the toggle item's label: close for an open seat and enable for a closed
                // one.
                var desc = resources.getString(R.string.close_seat)
                // seat state 2 means the seat is closed
                if (seatView.seatUser.seatStateInt == 2) {
                    desc = resources.getString(R.string.enable_seat)
                }
                // Items are up_seat, then room_admin (passed as null when the seat is closed),
                // then the toggle label; the listener below tells items apart by comparing these
                // same resource strings.
                val dialog = DialogFactory.createActionSheet(
                    object : ActionSheet.OnItemClickListener {
                        override fun onItemClick(what: String) {
                            if (what == resources.getString(R.string.room_admin)) {
                                RoomManager.getInstance().getController()
                                    .manageSeat(seatView.seatNumber.toString())
                            } else if (what == resources.getString(R.string.close_seat)
                                || what == resources.getString(R.string.enable_seat)
                            ) {
                                AppApi.reportEvent(
                                    "聊天室页面", null, "点击", "点击封闭座位", null, null,
                                    RoomManager.getInstance()
                                        .getRoomEntity()?.roomId
                                )
                                // The second argument is true when the seat is currently closed,
                                // so the request flips the seat's state.
                                RoomManager.getInstance().getController()
                                    .toggleSeatLock(
                                        seatView.seatNumber,
                                        seatView.seatUser.seatStateInt == 2
                                    )
                            } else if (what == resources.getString(R.string.up_seat)) {

                                // A user who is already seated moves seats; the from-seat comes
                                // from the cached record of the current account and is 999 when
                                // that record or its seat is missing.
                                if (RoomManager.getInstance().isOnSeat()) {
                                    val seat = RoomUserCache.getInstance()
                                        .getUser(
                                            RoomManager.getInstance().getRoomId(),
                                            UserAccount.instance().userId
                                        )?.seat?.toInt() ?: 999
                                    RoomManager.getInstance().getController()
                                        .switchSeat(seat, seatView.seatNumber)
                                    AppApi.reportEvent(
                                        "聊天室页面", null, "点击", "上麦", seatView.seatNumber
                                            .toString(), null, RoomManager.getInstance()
                                            .getRoomEntity()?.roomId
                                    )
                                } else {
                                    RoomManager.getInstance().getController()
                                        .takeSeat(seatView.seatNumber)
                                    AppApi.reportEvent(
                                        "聊天室页面", null, "点击", "上麦", seatView.seatNumber
                                            .toString(), null, RoomManager.getInstance()
                                            .getRoomEntity()?.roomId
                                    )
                                }
                            }
                        }
                    }, resources.getString(R.string.up_seat),
                    if (seatView.seatUser.seatStateInt == 2) null else
                        resources.getString(R.string.room_admin), desc
                )
                // createActionSheet may return null, in which case nothing is shown; the sheet
                // uses the controller's fragment manager and activity reference.
                dialog?.show(
                    RoomManager.getInstance()
                        .getController().getFragmentManager(), "seat_click", RoomManager.getInstance()
                        .getController().getActivityRef()?.get()
                )
            } else {
                RoomManager.getInstance().getController()
                    .showUserCard(seatView.seatUser.userId)
            }
        } else {
            // Unlike the admin branch, both seat requests here are throttled by
            // TouchUtil.isFastClick, and a rapid second tap does nothing.
            if (seatView.isEmpty) {
                if (seatView.seatUser.seatStateInt == 2) {
                    ViewUtils.showToast(resources.getString(R.string.room_closed))
                    return
                }
                if (RoomManager.getInstance().isOnSeat()) {
                    if (TouchUtil.isFastClick()) {
                        return
                    }
                    // Same from-seat lookup and 999 fallback as in the admin branch.
                    val seat: Int = RoomUserCache
                        .getInstance()
                        .getUser(
                            RoomManager.getInstance().getRoomId(),
                            UserAccount.instance()
                                .userId
                        )?.seat?.toInt() ?: 999
                    RoomManager.getInstance().getController()
                        .switchSeat(seat, seatView.seatNumber)
                    AppApi.reportEvent(
                        "聊天室页面", null, "点击", "上麦", seatView.seatNumber
                            .toString(), null, RoomManager.getInstance()
                            .getRoomEntity()?.roomId
                    )
                } else {
                    if (TouchUtil.isFastClick()) {
                        return
                    }
                    RoomManager.getInstance().getController()
                        .takeSeat(seatView.seatNumber)
                    AppApi.reportEvent(
                        "聊天室页面", null, "点击", "上麦", seatView.seatNumber
                            .toString(), null, RoomManager.getInstance()
                            .getRoomEntity()?.roomId
                    )
                }
            } else {
                RoomManager.getInstance().getController()
                    .showUserCard(seatView.seatUser.userId)
            }
        }
    }

    /**
     * Each key is used both as a list index and as a seat number, and an entry plays only if that
     * seat's current occupant reports the same seat number. A key past the end of the list (for
     * example 15) or a seat whose occupant has since moved is skipped. The asset name is the local
     * fallback used when an entry has a blank URL.
     */
    private fun playSeatAnimations(applyAnimations: ConcurrentHashMap<Int, RoomUserAnimation>) {
        var view: RoomSeatView?
        for (key in applyAnimations.keys) {
            view = seatViews?.let {
                if (it.size > key) {
                    it[key]
                } else {
                    null
                }
            }
            if (view?.seatUser?.seat?.toIntOrNull() == key
                && applyAnimations.containsKey(key)
            ) {
                if (applyAnimations[key]?.isCp == true) {
                    applyAnimation(view!!, applyAnimations, key, "room_cp.svga")
                } else {
                    applyAnimation(view!!, applyAnimations, key, "room_friend.svga")
                }
            }
        }
    }

    /**
     * A missing entry returns without playing; a non-blank URL plays as a remote effect with no
     * extra data, and a blank one plays the bundled asset named by errorAnimationName.
     */
    private fun applyAnimation(
        view: RoomSeatView,
        applyAnimations: ConcurrentHashMap<Int, RoomUserAnimation>,
        key: Int,
        errorAnimationName: String,
    ) {
        val animationUrl = applyAnimations[key]?.animationUrl ?: return
        if (animationUrl.isNotBlank()) {
            view.playEffect(animationUrl, null)
        } else {
            view.playAssetEffect(errorAnimationName)
        }
    }

    /**
     * Each row is shown only while at least one of its five seats is VISIBLE; called after
     * refreshSeats and whenever a seat first becomes visible.
     */
    private fun updateLineVisibility() {
        findViewById<LinearLayout>(R.id.line0)?.let {
            updateLine(
                it,
                intArrayOf(
                    R.id.seatView0,
                    R.id.seatView1,
                    R.id.seatView2,
                    R.id.seatView3,
                    R.id.seatView4
                )
            )
        }
        findViewById<LinearLayout>(R.id.line1)?.let {
            updateLine(
                it,
                intArrayOf(
                    R.id.seatView5,
                    R.id.seatView6,
                    R.id.seatView7,
                    R.id.seatView8,
                    R.id.seatView9
                )
            )
        }

        findViewById<LinearLayout>(R.id.line2)?.let {
            updateLine(
                it,
                intArrayOf(
                    R.id.seatView10,
                    R.id.seatView11,
                    R.id.seatView12,
                    R.id.seatView13,
                    R.id.seatView14
                )
            )
        }
    }


    /**
     * Seats beyond the seat count are set INVISIBLE by refreshSeats, so they count as hidden here.
     * Example: with 8 seats, row 0 has seats 0–4 visible and is shown, row 1 has seats 5–7 visible
     * and is shown, and row 2 has none visible and is set to gone.
     */
    private fun updateLine(line: LinearLayout, ids: IntArray) {
        val show = ids.any { line.findViewById<RoomSeatView>(it)?.visibility == VISIBLE }
        if (show) {
            ViewUtils.visible(line)
        } else {
            ViewUtils.gone(line)
        }
    }

    /**
     * Steps run in a chain: load the first head image as a bitmap, then the second, then decode
     * the SVGA from event.svgUrl, and finally attach both bitmaps as the dynamic images "avatar"
     * and "avatar1" and play. Each step starts only inside the previous step's success callback.
     * The try blocks catch only exceptions thrown while a load is being set up, and report them to
     * the crash reporter together with the requested URL.
     */
    private fun showGroupSvg(event: EventShowSeatGroupSvg) {
        // Returns early when the hosting context is already destroyed, so no image load starts for
        // it.
        if (ContextUtils.isDestroyed(context)) return
        var avatarBitmap: Bitmap? = null
        // Nothing happens when the layout has no seat_group_cp_svg view.
        findViewById<com.opensource.svgaplayer.SVGAImageView>(R.id.seat_group_cp_svg)?.let {
            try {
                ImageLoader
                    .with(it.context)
                    .asBitmap()
                    .load(UrlUtils.appendSuffix(event.headImg0, "_50x50_25_100"))
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .timeout(60 * 1000)
                    .into(object : CustomTarget<Bitmap>() {
                        override fun onResourceReady(
                            resource: Bitmap,
                            transition: Transition<in Bitmap>?,
                        ) {
                            // Stored before the second load starts, so avatarBitmap!! inside the
                            // decode callback finds it set.
                            avatarBitmap = resource
                            try {
                                ImageLoader
                                    .with(it.context)
                                    .asBitmap()
                                    .load(
                                        UrlUtils.appendSuffix(
                                            event.headImg1,
                                            "_50x50_25_100"
                                        )
                                    )
                                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                                    .timeout(60 * 1000)
                                    .into(object : CustomTarget<Bitmap>() {
                                        override fun onResourceReady(
                                            resource2: Bitmap,
                                            transition2: Transition<in Bitmap>?,
                                        ) {
                                            SVGAParser(it.context).decodeFromURL(
                                                URL(UrlUtils.appendSuffix(event.svgUrl, "")),
                                                object : SVGAParser.ParseCompletion {
                                                    override fun onComplete(videoItem: SVGAVideoEntity) {
                                                        // The view becomes visible only once decoding has
                                                        // succeeded; a decode error hides it again.
                                                        it.visibility = VISIBLE
                                                        val dynamicEntity = SVGADynamicEntity()
                                                        dynamicEntity.setDynamicImage(avatarBitmap!!, "avatar")
                                                        dynamicEntity.setDynamicImage(resource2, "avatar1")
                                                        val drawable =
                                                            SVGADrawable(videoItem, dynamicEntity)
                                                        it.setImageDrawable(drawable)
                                                        // With true, stepToFrame starts playback from frame
                                                        // 0.
                                                        it.stepToFrame(0, true)
                                                        it.setCallback(object :
                                                            SVGACallback {
                                                            override fun onStep(frame: Int, percentage: Double) {
                                                            }

                                                            override fun onFinished() {
                                                                it.visibility = GONE
                                                                // The shown flag is set only when playback finishes,
                                                                // so a decode error leaves it unset and a later
                                                                // relation update can try again.
                                                                RoomManager.getInstance().setGroupSvgShown(true)
                                                            }

                                                            override fun onRepeat() {
                                                            }

                                                            override fun onPause() {
                                                            }
                                                        })
                                                    }

                                                    override fun onError() {
                                                        it.visibility = GONE
                                                    }
                                                })
                                        }

                                        override fun onLoadCleared(placeholder: Drawable?) {

                                        }
                                    })
                            } catch (e: Exception) {
                                CrashReport.postCatchedException(
                                    Throwable(
                                        "Glide Load failed !!! resourcesPath:" + UrlUtils.appendSuffix(
                                            event.headImg1, "_50x50_25_100"
                                        ) + ", failedName:" + e.javaClass.simpleName + ", failedMessage:" + e.message
                                    )
                                )
                                e.printStackTrace()
                            }
                        }

                        override fun onLoadCleared(placeholder: Drawable?) {}
                    })
            } catch (e: Exception) {
                CrashReport.postCatchedException(
                    Throwable(
                        "Glide Load failed !!! resourcesPath:" + UrlUtils.appendSuffix(
                            event.headImg0, "_50x50_25_100"
                        ) + " failedName:" + e.javaClass.simpleName + ", failedMessage:" + e.message
                    )
                )
                e.printStackTrace()
            }
        }
    }

    /**
     * A negative seat number returns early and also skips updateSeatAgoraMap. An exception thrown
     * before the coroutine starts, such as an index past the last seat, is swallowed by the empty
     * catch, and updateSeatAgoraMap still runs. updateSeatAgoraMap runs on the caller's thread
     * right away, so it can complete before the coroutine binds the seat.
     */
    override fun onSeatUserChange(user: RoomUser, isLocal: Boolean) {
        try {
            val seatIndex = user.seatNum
            if (seatIndex < 0) {
                return
            }
            //用户信息更新
            seatViews?.get(seatIndex)?.run {
                CoroutineHelper.launchOnMain {
                    bindUser(user)
                    // The first time a seat becomes visible, the rows and the stored seat
                    // positions are recalculated.
                    if (visibility != VISIBLE) {
                        ViewUtils.visible(this@run)
                        updateLineVisibility()
                        //update seat location
                        getLocation()
                    }
                    // The relation pass reads the occupants of every seat, so it runs after a 100
                    // ms suspension rather than straight after this bind.
                    delay(100L)
                    applyRelationAnimations(user)
                }
            }
        } catch (e: Exception) {
        }
        updateSeatAgoraMap(user)
    }

    /**
     * Values are applied by position: seat i gets getSeatValues()[i], and only the seat at
     * getTopSeatIndex gets true. Example: with 3 values, seats 0–2 get them and seats 3–14 get
     * null and false; a null or empty list clears every seat.
     */
    override fun onSeatListUpdated() {
        val userList = RoomManager.getInstance().getSeatValues()
        seatViews?.let { list ->
            if (!userList.isNullOrEmpty()) {
                for (i in list.indices) {
                    if (i < userList.size) {
                        list[i].setSeatValue(
                            userList[i],
                            i == RoomManager.getInstance().getTopSeatIndex()
                        )
                    } else {
                        list[i].setSeatValue(null, false)
                    }
                }
            } else {
                for (i in list.indices) {
                    list[i].setSeatValue(null, false)
                }
            }
        }
    }

    /**
     * Reset first: resetSeatHolders may cache the seat count and clear the occupants before the
     * controller's seat layout refreshes.
     */
    override fun onRoomStateChanged() {
        resetSeatHolders()
        val holder = RoomManager.getInstance().getController().getSeatLayoutController()
        holder?.refresh()
    }

    /**
     * A missing userId or aguid means the seat was vacated, so every entry pointing at that seat
     * number is removed. Otherwise aguid maps to the seat, and a user moving from seat 2 to seat 5
     * overwrites their own entry. Example: aguid "1001" gives {1001: 5}. Another aguid still
     * mapped to the same seat is not removed by put.
     */
    fun updateSeatAgoraMap(user: RoomUser) {
        if (TextUtils.isEmpty(user.userId) || TextUtils.isEmpty(user.aguid)) {
            val it = uidSeatMap.iterator()
            while (it.hasNext()) {
                val value = it.next().value
                if (value != null) {
                    if (value == user.seatNum) {
                        it.remove()
                    }
                }
            }
        } else {
            uidSeatMap.put(user.aguid?.toInt(), user.seatNum)
        }
    }

    /**
     * Asks each seat to recompute its position; also called from onSeatUserChange when a seat
     * first becomes visible.
     */
    override fun getLocation() {
        seatViews?.forEach {
            it.getLocation()
        }
    }

    /**
     * Needs the inflated children, since every findViewById here assumes the view exists; it is
     * called from onFinishInflate.
     */
    fun initSeatViews() {
        RoomListenerRegistry.getInstance().bindSeatListener(this, true)
        RoomListenerRegistry.getInstance().bindStateListener(this, true)
        //init seat views
        findViewById<RoomSeatView>(R.id.seatView0).seatNumber = 0
        findViewById<RoomSeatView>(R.id.seatView1).seatNumber = 1
        findViewById<RoomSeatView>(R.id.seatView2).seatNumber = 2
        findViewById<RoomSeatView>(R.id.seatView3).seatNumber = 3
        findViewById<RoomSeatView>(R.id.seatView4).seatNumber = 4
        findViewById<RoomSeatView>(R.id.seatView5).seatNumber = 5
        findViewById<RoomSeatView>(R.id.seatView6).seatNumber = 6
        findViewById<RoomSeatView>(R.id.seatView7).seatNumber = 7
        findViewById<RoomSeatView>(R.id.seatView8).seatNumber = 8
        findViewById<RoomSeatView>(R.id.seatView9).seatNumber = 9
        findViewById<RoomSeatView>(R.id.seatView10).seatNumber = 10
        findViewById<RoomSeatView>(R.id.seatView11).seatNumber = 11
        findViewById<RoomSeatView>(R.id.seatView12).seatNumber = 12
        findViewById<RoomSeatView>(R.id.seatView13).seatNumber = 13
        findViewById<RoomSeatView>(R.id.seatView14).seatNumber = 14

        //add to ArrayList
        seatViews = arrayListOf(
            findViewById(R.id.seatView0),
            findViewById(R.id.seatView1),
            findViewById(R.id.seatView2),
            findViewById(R.id.seatView3),
            findViewById(R.id.seatView4),
            findViewById(R.id.seatView5),
            findViewById(R.id.seatView6),
            findViewById(R.id.seatView7),
            findViewById(R.id.seatView8),
            findViewById(R.id.seatView9),
            findViewById(R.id.seatView10),
            findViewById(R.id.seatView11),
            findViewById(R.id.seatView12),
            findViewById(R.id.seatView13),
            findViewById(R.id.seatView14)
        )
        refreshSeats()
    }

    /**
     * When the room reports 0 seats, the count cached by resetSeatHolders for this room is used;
     * with nothing cached it is 0, and every seat becomes invisible. Click listeners are set again
     * on each refresh. Example: 10 seats shows 0–9, makes 10–14 invisible, and seat 9 posts the
     * inflate event.
     */
    override fun refreshSeats() {
        val seatNum = if (RoomManager.getInstance().getSeatCount() == 0) {
            val value: Int? = ViewStatsHolder.getInstance()
                .get("roomSeatNumCacheTag" + RoomManager.getInstance().getRoomId(), Int::class.java) as? Int
            value ?: 0
        } else {
            RoomManager.getInstance().getSeatCount()
        }

        seatViews?.forEachIndexed { index, seatView ->
            seatView.view.setOnClickListener {
                onSeatClicked(seatView = seatView)
            }
            // INVISIBLE rather than GONE, so hidden seats keep their space in the layout.
            if (index >= seatNum) {
                ViewUtils.inVisible(seatView)
            } else {
                ViewUtils.visible(seatView)
            }
            // Only the last visible seat registers a one-shot layout listener, which removes
            // itself on the first layout and posts its avatar head view through EventBus; a count
            // of 0 gives -1 and posts nothing.
            if (index == seatNum - 1) {
                seatView.viewTreeObserver.addOnGlobalLayoutListener(object :
                    ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        seatView.viewTreeObserver.removeOnGlobalLayoutListener(this)

                        EventBus.getDefault().post(
                            EventViewInflate(
                                "seat",
                                (seatView.findViewById<View>(R.id.avatarView) as AvatarView).getHeadView()
                            )
                        )
                    }
                })
            }
        }
        updateLineVisibility()
        //判断是不是占位背景状态  如果是的话就更新一下占位图
        resetSeatHolders()
    }

    /**
     * uid 0 stands for the local user, and their seat is found through the account's identityId
     * parsed to Int; any other uid is looked up directly. A missing entry gives -1, which skips
     * that speaker. The volume is read but has no effect on the result.
     */
    override fun highlightSpeakers(speakers: SparseIntArray) {
        try {
            val count = speakers.size()
            for (i in 0 until count) {
                val uid = speakers.keyAt(i)
                val volume = speakers.valueAt(i)
                if (uid == 0) {
                    var seatNumber = uidSeatMap[UserAccount.instance()
                        .identityId?.toInt()] ?: -1
                    if (seatNumber >= 0) {
                        try {
                            seatViews?.get(seatNumber)?.showSpeaking()
                        } catch (e: Exception) {
                        }
                    }
                } else {
                    var seatNumber = uidSeatMap[uid] ?: -1
                    if (seatNumber >= 0) {
                        try {
                            seatViews?.get(seatNumber)?.showSpeaking()
                        } catch (e: Exception) {
                        }
                    }
                }
            }
        } catch (e: Exception) {
        }
    }

    override fun updateSeatVoice(userId: String, isSpeaking: Boolean) {
        // Matches the first seat whose user has this userId; isSpeaking true shows the mic
        // indicator and false hides it.
        val targetView = seatViews?.firstOrNull { userId == it.user?.userId } ?: return
        if (isSpeaking) {
            targetView.showMicIndicator()
        } else {
            targetView.hideMicIndicator()
        }
    }

    /**
     * After this, listener calls that still arrive find seatViews null and do nothing; the bus
     * unregistration pairs with the register in onFinishInflate.
     */
    override fun onDetachedFromWindow() {
        RoomListenerRegistry.getInstance().bindSeatListener(this, false)
        RoomListenerRegistry.getInstance().bindStateListener(this, false)
        seatViews?.clear()
        seatViews = null
        EventBus.getDefault().unregister(this)
        super.onDetachedFromWindow()
    }

    /**
     * On reconnect every seat is cleared to an empty RoomUser; uidSeatMap is left as it was.
     */
    @Subscribe
    fun onEvent(event: EventRoomNetBrokenReConnect) {
        seatViews?.forEach { it.bindUser(RoomUser()) }
    }

    /**
     * Registering after initSeatViews means bus events arrive only once seatViews exists.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        initSeatViews()
        EventBus.getDefault().register(this)
    }

    override fun showEmojiAttachment(msg: RoomMsg) {
        // The sender is matched against each seat's occupant; a sender who is not seated returns
        // early.
        val targetView = seatViews?.firstOrNull { it.seatUser.userId == msg.fromAccount }
            ?: return
        // The cast assumes the message carries an EmojiAttachment and throws otherwise; a blank
        // seat GIF URL plays nothing.
        val attachment = msg.attachment as EmojiAttachment
        val url = attachment.seatGifUrl
        if (url.isNullOrBlank()) {
            return
        }
        targetView.playEffect(attachment.seatGifUrl, attachment.seatGifExtra)
    }

    /**
     * Only a visible seat held by the current account with a non-blank userId is changed; isMute
     * true shows the mic indicator.
     */
    override fun setSelfSeatState(isMute: Boolean) {
        seatViews?.forEach { seat ->
            if (seat.visibility == VISIBLE && seat.seatUser.userId?.isNotBlank() == true && seat.seatUser.userId == UserAccount.instance().userId) {
                if (isMute) seat.showMicIndicator() else seat.hideMicIndicator()
            }
        }
    }

    /**
     * Applies the extras to the first seat held by userId; any exception thrown during this is
     * swallowed.
     */
    override fun updateSeatExtra(userId: String, extra1: String?, extra2: String?) {
        try {
            val targetView = seatViews?.firstOrNull { userId == it.user?.userId }
                ?: return
            targetView.updateExtra(extra1, extra2)
        } catch (e: Exception) {
        }
    }

    override fun onRelationUpdated(relationKey: String, relation: RoomUserRelation?) {
    }

    /**
     * The event's own fields are not read; the selection comes from the global
     * AppData.selectedUserIds, and a null or empty list clears the selection on every seat.
     */
    @Subscribe
    fun onEvent(event: EventRoomSeatSelected) {
        if (AppData.selectedUserIds.isNullOrEmpty()) {
            seatViews?.forEach { it.hideSelected() }
        } else {
            val targetList = AppData.selectedUserIds ?: return
            seatViews?.forEach {
                if (targetList.contains(it.seatUser.userId)) {
                    it.showSelected()
                } else {
                    it.hideSelected()
                }
            }
        }
    }
}
