/*
 * Shows one user's profile screen. The presenter's RespProfile arrives in bindData, which picks a
 * normal or an SVip layout, fills the header, bottom buttons, photo banner, CP avatars and three
 * tab fragments, and schedules a mount animation preview. getUserData runs from initView and
 * onNewIntent: it reads the user id, wires the own-profile or other-user controls and builds the
 * pager, and initData or onNewIntent then asks the presenter to load. isSVip reads the `user`
 * field, which bindData sets, so every branch on it gives the normal theme until a profile is
 * bound. EventBus handlers keep follow, friend, block and shield state, the dynamic list and mount
 * playback in step, and release clears the cached bitmaps, views and fragments on destroy and on a
 * new intent.
 */
package com.bribemex.kisslive.ui.activity

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Rect
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.core.view.children
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import cn.dranovel.other.utils.SimpleFastDoubleClick
import cn.dranovel.simple_network_engine.other.DebugLog

import com.bribemex.kisslive.ui.view.SystemBarPlaceHolder
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.bribemex.kisslive.R
import com.bribemex.kisslive.app.CommonInfoProvider
import com.bribemex.kisslive.engine.provider.UserAccountProvider
import com.bribemex.kisslive.eventbus.EventAttentionStatus
import com.bribemex.kisslive.eventbus.EventBlackSuccess
import com.bribemex.kisslive.eventbus.EventDownloadAnimationSuccess
import com.bribemex.kisslive.eventbus.EventDynamicPublishSuccess
import com.bribemex.kisslive.eventbus.EventJoinRoom
import com.bribemex.kisslive.eventbus.EventMakeFriendsSuccess
import com.bribemex.kisslive.eventbus.EventPreviewMount
import com.bribemex.kisslive.eventbus.EventProfileUpdate
import com.bribemex.kisslive.eventbus.EventRefreshMeFamilyImage
import com.bribemex.kisslive.eventbus.EventShieldUserSuccrss
import com.bribemex.kisslive.eventbus.EventTabMeViewStateRefresh
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.model.DressEntity
import com.bribemex.kisslive.model.MedalEntity
import com.bribemex.kisslive.model.MultiItemEntity
import com.bribemex.kisslive.model.PhotoWallEntity
import com.bribemex.kisslive.model.UserEntity
import com.bribemex.kisslive.navigate.Navigator
import com.bribemex.kisslive.net.apis.AppApi
import com.bribemex.kisslive.net.bean.resp.RespCpActivityTop
import com.bribemex.kisslive.net.bean.resp.RespProfile
import com.bribemex.kisslive.net.download.AnimationDownloader
import com.bribemex.kisslive.net.util.TouchUtil
import com.bribemex.kisslive.nim.common.util.sys.TimeUtil
import com.bribemex.kisslive.presenter.PresenterProfile
import com.bribemex.kisslive.presenter.view.ViewProfile
import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.room.ui.base.BaseAnimationView
import com.bribemex.kisslive.svga.SVGADispatcher
import com.bribemex.kisslive.ui.activity.base.DaggerBaseActivity
import com.bribemex.kisslive.ui.adapter.BaseFragmentPagerAdapter
import com.bribemex.kisslive.ui.adapter.MedalLittleListAdapter
import com.bribemex.kisslive.ui.adapter.MedalNewListAdapter
import com.bribemex.kisslive.ui.fragment.ProfileDynamicFragment
import com.bribemex.kisslive.ui.fragment.ProfileHonorFragment
import com.bribemex.kisslive.ui.fragment.ProfileInfoFragment
import com.bribemex.kisslive.ui.fragment.base.BaseFragment
import com.bribemex.kisslive.ui.view.AvatarView
import com.bribemex.kisslive.ui.view.GlideImageLoader
import com.bribemex.kisslive.ui.view.floatingview.FloatingView
import com.bribemex.kisslive.ui.widget.RoomReportDialog
import com.bribemex.kisslive.ui.widget.dialog.CommonFilterDialog
import com.bribemex.kisslive.ui.widget.dialog.CommonDialog
import com.bribemex.kisslive.ui.widget.dialog.DialogProvider
import com.bribemex.kisslive.ui.widget.dialog.MedalPreviewDialog
import com.bribemex.kisslive.ui.widget.dialog.NobilityPreviewDialog
import com.bribemex.kisslive.ui.widget.dialog.RequestFriendsDialog
import com.bribemex.kisslive.ui.widget.dialog.RoomShieldDialog
import com.bribemex.kisslive.ui.widget.dialog.UnfollowDialog
import com.bribemex.kisslive.util.AppUtil
import com.bribemex.kisslive.util.Loader
import com.bribemex.kisslive.util.SVipResProvider
import com.bribemex.kisslive.util.StringUtil
import com.bribemex.kisslive.util.ViewUtil
import com.bribemex.kisslive.util.behavior
import com.bribemex.kisslive.util.coroutines.CoroutinesUtil
import com.bribemex.kisslive.util.getDpInt
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.inVisible
import com.bribemex.kisslive.util.load
import com.bribemex.kisslive.util.loadUrlWithNoPlaceHolder
import com.bribemex.kisslive.util.loadUrlWithSize
import com.bribemex.kisslive.util.mmkv.MMKVUtil
import com.bribemex.kisslive.util.parseNick
import com.bribemex.kisslive.util.toast
import com.bribemex.kisslive.util.toastNow
import com.bribemex.kisslive.util.track
import com.bribemex.kisslive.util.visible
import com.google.android.material.appbar.AppBarLayout

import javax.inject.Inject

import kotlin.math.abs

import kotlinx.android.synthetic.main.activity_profile.*
import kotlinx.coroutines.Job

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@Layout(R.layout.activity_profile)
class ProfileActivity : DaggerBaseActivity(), ViewProfile {

    /**
     * Returns the base activity's mContext; the presenter and the Navigator calls in this class
     * use it as their context.
     */
    override fun context(): Context = mContext

    /**
     * Injected presenter that loads the profile and runs follow, friend, block, report and audio
     * actions; each call site uses ?. so nothing happens if it was not injected.
     */
    @Inject
    @JvmField
    var presenter: PresenterProfile? = null

    /**
     * True when the response's isFriend is "1"; it hides the add-friend button and adds the
     * delete-friend entry to the more menu, and deleteFriendSuccess and EventMakeFriendsSuccess
     * update it.
     */
    private var isFriend: Boolean = false
    /**
     * When true, the friend button calls presenter.addFriend directly instead of opening
     * RequestFriendsDialog.
     */
    private var isFollower: Boolean = false
    /**
     * Chooses between the remove-from-blacklist and add-to-blacklist entries in showMore;
     * EventBlackSuccess updates it for this user.
     */
    private var isBlack: Boolean = false
    private var isMatch: Boolean = false
    /**
     * Server toggle (toggleReqFriend == "1"); the friend button is shown only when this is true
     * and isFriend is false.
     */
    private var showFriendButton: Boolean = false

    /**
     * Decoded avatar of the shown user, kept so later mount previews reuse it without loading
     * again; onEvent(EventDownloadAnimationSuccess) also passes it on, and release clears it so it
     * cannot be reused for another user.
     */
    private var tempHeadImg: Bitmap? = null
    /**
     * Bitmap of the CP partner, loaded in getUserInHeadImage when the mount parameter map has
     * exactly one entry, and passed into SVGADispatcher.loadMountView.
     */
    private var tempCpHeadImg: Bitmap? = null

    private var fromColor: Int = 0
    private var toColor: Int = 0


    /**
     * userInfo from the last bound response; isSVip and every header setter read it, and it is
     * null until bindData runs and after release.
     */
    private var user: UserEntity? = null

    /**
     * True when the shown id equals the logged-in account's id; it decides the edit/more buttons,
     * the footer, tryShowTip and whether saveSomething and upDateMine write anything.
     */
    private var isMyself: Boolean = false

    /**
     * True only when the response's shieldStatus is "1"; onEvent(EventShieldUserSuccrss) flips it,
     * and it chooses the shield or unshield menu entry and is handed to RoomShieldDialog.
     */
    private var shieldStatus: Boolean = false

    /**
     * The response's mountParam map; it is passed to loadMountView (an empty map when null), its
     * single value supplies the CP head URL, and for the own profile saveSomething persists it.
     */
    private var userCpMountParam: Map<String, String>? = null

    /**
     * The three tab fragments are created in getUserData; bindData forwards the response to the
     * info and honor fragments, and the event handlers reach the dynamic one directly.
     */
    private var profileInfoFragment: ProfileInfoFragment? = null
    private var profileHonorFragment: ProfileHonorFragment? = null
    private var profileDynamicFragment: ProfileDynamicFragment? = null

    /**
     * Delayed job that posts EventPreviewMount 500 ms after bindData; release cancels it so it
     * cannot fire after destroy or after switching users in onNewIntent.
     */
    private var delayReViewMount: Job? = null

    /**
     * Reads the user id, sets isMyself and wires the buttons that differ between the own profile
     * and another user's, then builds the tab indicator and the pager. It runs from initView with
     * a null intent and from onNewIntent with the new one, and each run creates fresh fragments
     * and a fresh adapter.
     */
    private fun getUserData(intent: Intent?) {
        // A null argument falls back to the activity's launch intent; a missing extra leaves
        // userId null, which makes initData or onNewIntent finish the activity.
        userId = (intent ?: getIntent()).getStringExtra("USER_ID")

        isMyself = (userId == UserAccountProvider.instance().userId)
        if (isMyself) {
            // Own profile: the more button is hidden, and editing and publishing a dynamic are
            // offered instead.
            moreIv?.gone()
            editIv?.visible()
            dynamicPublishIv?.visible()

            editIv?.setOnClickListener {
                Navigator.navToProfileEdit(context())

                AppApi.uploadBehavior("", null, "", "")
                // tryShowTip compares this stored time with isSameDay, so saving the click time
                // keeps the edit tip hidden until a later day.
                MMKVUtil.getInstance().encodePrimitive("profile_edit_tip_time", System.currentTimeMillis())
                findViewById<View>(R.id.editTip)?.gone()
                // Other screens are told to refresh their tab state after the tip is dismissed
                // here.
                EventBus.getDefault().post(EventTabMeViewStateRefresh())
            }

            AppApi.uploadBehavior("", null, "")

            // The follower and following counters open the friends list with different list
            // arguments; they are wired only on the own profile.
            followerClickView?.setOnClickListener {
                Navigator.navToFriendsList(this, 2)

                AppApi.uploadBehavior("", "", "", "")
            }
            followingClickView?.setOnClickListener {
                Navigator.navToFriendsList(this, 1)

                AppApi.uploadBehavior("", "", "", "")
            }
        } else {
            // Another user's profile: edit and tip are hidden, and the more menu and the chat
            // button are wired.
            editIv?.gone()
            findViewById<View>(R.id.editTip)?.gone()

            AppApi.uploadBehavior("", null, "", null, null, userId)

            moreIv?.visible()
            moreIv?.setOnClickListener {
                showMore()
            }

            // The chat button opens a P2P conversation with the shown user; the empty-voice
            // placeholder in setVoiceView reuses this listener through performClick.
            chatTv?.setOnClickListener {
                Navigator.navToP2PMessage(context(), userId)
                behavior("", true, "", userId)
            }
        }

        // The titles are given in the order honor, profile, dynamic, which matches the tabs list
        // below; a click on a title passes its index to selectMagicIndicatorBg.
        magicIndicator?.bindViewPager(viewPager)
        magicIndicator?.setTitles(
                arrayOf(context().resources.getString(R.string.honor),
                        context().resources.getString(R.string.profile),
                        context().resources.getString(R.string.dynamic)), Color.BLACK, Color
                .GRAY, 18, 14, true, R.drawable.shape_indicator_85b5e2, getDpInt(18),
                getDpInt(4), true) { selectMagicIndicatorBg(it) }
        // With no user bound yet isSVip is false, so all three backgrounds end unselected here;
        // setMagicIndicator selects the first one later for SVip users.
        if (isSVip()) {
            magicIndicatorBg1?.isSelected = true
            magicIndicatorBg2?.isSelected = false
            magicIndicatorBg3?.isSelected = false
        } else {
            magicIndicatorBg1?.isSelected = false
            magicIndicatorBg2?.isSelected = false
            magicIndicatorBg3?.isSelected = false
        }

        profileInfoFragment = ProfileInfoFragment()
        // Only the dynamic fragment gets the user id as an argument; the other two receive their
        // data through bindData.
        profileDynamicFragment = ProfileDynamicFragment().apply {
            val args = Bundle()
            args.putString("userId", userId)
            arguments = args
        }
        profileHonorFragment = ProfileHonorFragment()

        // This order fixes the page indices (0 honor, 1 profile info, 2 dynamic) that
        // selectMagicIndicatorBg and onPageSelected compare against.
        val tabs = arrayListOf<BaseFragment>(profileHonorFragment!!, profileInfoFragment!!, profileDynamicFragment!!)

        viewPager?.adapter = BaseFragmentPagerAdapter(supportFragmentManager, tabs)
        // The limit equals the tab count (3), so none of the three fragments is torn down while
        // the user swipes, and the held fields keep pointing at live fragments.
        viewPager?.offscreenPageLimit = tabs.size

        viewPager?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(i: Int) {

            }

            override fun onPageScrolled(i: Int, v: Float, i1: Int) {

            }

            // Reports the selected page and, for SVip users, marks only the background child at
            // the selected index; e.g. selecting page 1 selects child 1 and clears children 0 and
            // 2.
            override fun onPageSelected(i: Int) {
                AppApi.uploadBehavior("", null, "",
                        if (i == 0) "" else if (i == 1) "" else "")
                if (isSVip()) {
                    magicIndicatorBg?.children?.forEachIndexed { index, view ->
                        view.isSelected = index == i
                    }
                }
            }

        })
    }

    /**
     * Acts only when the clicked title is the page already shown and that page is the dynamic tab
     * (index 2): it scrolls the dynamic list to the top and reselects the SVip background. Other
     * clicks are left to the pager bound to the indicator.
     */
    private fun selectMagicIndicatorBg(i: Int) {
        if (viewPager?.currentItem == i && i == 2) {
            profileDynamicFragment?.smoothTop()
            if (isSVip()) {
                magicIndicatorBg?.children?.forEachIndexed { index, view ->
                    view.isSelected = index == i
                }
            }
        }
    }

    /**
     * Coroutine started by showPreview; the next call cancels it when it comes as a fast repeat.
     */
    private var job: Job? = null

    /**
     * Synchronized. When the call is not a repeat within 500 ms and the activity is alive, it
     * starts an IO coroutine in lifecycleScope and stores it; otherwise it cancels and forgets the
     * stored job.
     */
    @Synchronized
    private fun showPreview(previews: List<View>, headImages: List<String>, position: Int) {
        if (TouchUtil.isFastAction(500L).not() && AppUtil.checkActivityDestroy(this).not()) {
            job = CoroutinesUtil.launchIO(this.lifecycleScope) {

            }
            return
        }
        job?.cancel()
        job = null
    }

    /**
     * Synchronized. It first records the request in dressEntity so that
     * onEvent(EventDownloadAnimationSuccess) can match a finished download by animationName and
     * replay with the same values. If the merged animation file is not present yet, it only queues
     * the download. Otherwise it releases the previous mount view, builds a new one through
     * SVGADispatcher with the CP map (empty when none) and the CP bitmap, attaches the fade-out
     * callback and adds the view to mountLay.
     */
    @Synchronized
    fun playUserInMountAnim(animationName: String, horseDressAnimationUrl: String, animationType: String,
                            inRoomColor: String, nickNameColor: String, nickName: String, vip: Int,
                            headImage: Bitmap?, headImg: String) {

        dressEntity = DressEntity()
        dressEntity?.animationName = animationName
        dressEntity?.horseDressAnimationUrl = horseDressAnimationUrl
        dressEntity?.animationType = animationType
        dressEntity?.inRoomColor = inRoomColor
        dressEntity?.nickNameColor = nickNameColor
        dressEntity?.headImg = headImg

        // Missing file: the download is queued and nothing plays now; playback resumes in the
        // download-success handler when the names match.
        if (AnimationDownloader.checkDownloadMerge(animationName).not()) {
            AnimationDownloader.getInstance().addToDownloadList(animationName, horseDressAnimationUrl)
        } else {
            // The old view is released before a new one replaces it, so the field holds only one
            // animation.
            mountView?.release()
            mountView = null
            mountView = SVGADispatcher.getInstance().loadMountView("独立的个人主页", mContext, animationName,
                    animationType, inRoomColor, nickNameColor, nickName, vip, headImage,
                    headImg, userCpMountParam ?: mutableMapOf(), tempCpHeadImg)
            // loadMountView may return null, in which case nothing is attached or added.
            if (mountView != null) {
                setMountAnimListener(mountView)
                mountLay.addView(mountView?.animView)
            }
        }
    }

    /**
     * The most recent mount request; the download-success handler compares its animationName with
     * the event's, and release clears it.
     */
    private var dressEntity: DressEntity? = null

    /**
     * Drops the cached bitmaps, mount view and its container's children, the bound user, the CP
     * map, the fragment references and the report dialog, and cancels the delayed preview. It runs
     * in onDestroy and at the start of onNewIntent, so a newly shown user never plays a mount with
     * the previous user's avatar bitmap.
     */
    private fun release() {
        tempHeadImg = null
        tempCpHeadImg = null
        mountView?.release()
        mountView = null
        mountLay.removeAllViews()
        dressEntity = null
        user = null
        isMyself = false
        userCpMountParam = null
        profileInfoFragment = null
        profileDynamicFragment = null
        profileHonorFragment = null

        roomReportDialog?.dismissAllowingStateLoss()
        roomReportDialog = null

        delayReViewMount?.cancel()
        delayReViewMount = null
    }

    /**
     * Plays a mount animation that needs the user's avatar. A cached tempHeadImg plays at once;
     * otherwise Glide loads the avatar (60 s timeout), caches it and then plays. Separately, when
     * there is no CP bitmap and the CP map has exactly one entry, that entry's URL is loaded into
     * tempCpHeadImg without starting playback, so if it arrives after the avatar, only later plays
     * get the CP head. Exceptions from starting the loads are printed and ignored.
     */
    private fun getUserInHeadImage(animationName: String, animationUrl: String, animationType: String,
                                   inRoomColor: String, nickNameColor: String, nickName: String,
                                   vip: Int, headImg: String) {
        DebugLog.e("", "_")
        DebugLog.e("", "ProfileActivity : getUserInHeadImage -->")
        DebugLog.e("", "animationName : $animationName , animationUrl : $animationUrl , animationType : $animationType , inRoomColor : $inRoomColor , nickNameColor : $nickNameColor , nickName : $nickName , vip : $vip , headImg : $headImg")
        DebugLog.e("", "" + StringUtil.getImageUrl(headImg, "", false))
        try {
            // playUserInMountAnim returns Unit, which is not null, so the Glide branch after ?:
            // runs only when tempHeadImg is null.
            tempHeadImg?.let {
                //判断头像有没有
                playUserInMountAnim(animationName, animationUrl, animationType, inRoomColor, nickNameColor,
                        nickName, vip, it, headImg)
            } ?: Glide.with(mContext)
                    .asBitmap()
                    .load(StringUtil.getImageUrl(headImg, "", false))
                    .timeout(60_000)
                    .into(object : CustomTarget<Bitmap>() {
                        override fun onResourceReady(bitmap: Bitmap, glideAnimation: Transition<in Bitmap>?) {
                            // The loaded bitmap is cached before playing so later previews and the
                            // download-success replay skip the network load.
                            tempHeadImg = bitmap
                            playUserInMountAnim(animationName, animationUrl, animationType, inRoomColor,
                                    nickNameColor, nickName, vip, bitmap, headImg)
                        }

                        override fun onLoadCleared(placeholder: Drawable?) {
                        }
                    })
            // The size == 1 check already implies a non-empty map; maps with two or more entries
            // never load a CP head here.
            if (tempCpHeadImg == null && userCpMountParam.isNullOrEmpty().not() && userCpMountParam?.size == 1) {
                userCpMountParam?.let {
                    for (key in it.keys) {
                        if (userCpMountParam?.containsKey(key) == true) {
                            userCpMountParam?.get(key)?.let { url ->
                                Glide.with(mContext)
                                        .asBitmap()
                                        .load(StringUtil.getImageUrl(url, "", false))
                                        .timeout(60_000)
                                        .into(object : CustomTarget<Bitmap>() {
                                            override fun onResourceReady(bitmap: Bitmap, glideAnimation: Transition<in Bitmap>?) {
                                                // Only cached; playUserInMountAnim reads it on its
                                                // next call.
                                                tempCpHeadImg = bitmap
                                            }

                                            override fun onLoadCleared(placeholder: Drawable?) {
                                            }
                                        })
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Hides the normal header widgets; bindData calls it before showing the SVip group, and
     * showNormalLay reverses it.
     */
    private fun hideNormalLay() {
        idTv?.gone()
        copyBtn?.gone()
        onlineTv?.gone()
        followerTv?.gone()
        followingTv?.gone()
        followerTv?.gone()
        voiceDefaultView?.gone()
        voicePlayView?.gone()
        vipLayout?.gone()
        sexAgeView?.gone()
        nickTv?.gone()
        titleNickTv?.gone()
        medalRecycler?.gone()
        officialView?.gone()
        avatar?.gone()
        familyIv?.gone()
    }

    /**
     * A blank room id returns without finishing. If the app is already in this same chat room, it
     * returns to the room only when one is kept in the back task and removes the floating view,
     * printing any failure. Otherwise EventJoinRoom is posted with the room id and avatar. In both
     * of these cases the profile then finishes.
     */
    private fun jumpRoom(roomId: String, headImg: String) {
        if (roomId.isBlank()) {
            return
        }
        if (CommonInfoProvider.isInChatRoom && RoomDataCenter.getInstance().roomId == roomId) {
            if (CommonInfoProvider.hasRoomInBackTask) {
                try {
                    Navigator.nav2ReturnRoom(this)
                    FloatingView.getInstance().remove()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        } else {
            EventBus.getDefault().post(EventJoinRoom(roomId, headImg))
        }

        finishActivity()
    }

    /**
     * Writes only when the shown user is the logged-in account. Keys are suffixed with the account
     * id so the values of different accounts stay apart; null strings are stored as empty strings.
     * When cpActivityTop is null its two keys are left untouched, while the URL and icon keys are
     * overwritten.
     */
    private fun saveSomething(cpActivityTop: RespCpActivityTop?, cpActivityUrl: String?, cpActivityIconUrl: String?,
                              userCpMountParam: Map<String, String>?) {
        if (userId == UserAccountProvider.instance().userId) {
            cpActivityTop?.let {
                MMKVUtil.getInstance().encodePrimitive("cpActivityTop_userId" + UserAccountProvider.instance().userId, it.userId
                        ?: "")
                MMKVUtil.getInstance().encodePrimitive("cpActivityTopId_headImg" + UserAccountProvider.instance().userId, it.headImg ?: "")
            }
            MMKVUtil.getInstance().encodePrimitive("cpActivityTopId_url" + UserAccountProvider.instance().userId, cpActivityUrl ?: "")
            MMKVUtil.getInstance().encodePrimitive("cpActivityTopId_img" + UserAccountProvider.instance().userId, cpActivityIconUrl ?: "")
            userCpMountParam?.let {
                CommonInfoProvider.saveMountParam(it)
            }
        }
    }

    /**
     * "1" means the account already follows this user. Each call swaps the icon (14 dp for SVip,
     * 28 dp otherwise), the label and the click action, so calling it again after
     * EventAttentionStatus changes what the button does. Following: the click opens UnfollowDialog
     * with avatar and nick. Not following: the click asks the presenter to follow.
     */
    private fun setAttention(attentionStatus: String) {
        if (TextUtils.equals("1", attentionStatus)) {
            followIv?.let { iv ->
                if (isSVip()) {
                    iv.layoutParams?.apply {
                        width = getDpInt(14)
                        height = getDpInt(14)
                    }
                    iv.setImageResource(R.mipmap.ic_un_follow_user_s_vip)
                } else {
                    iv.layoutParams?.apply {
                        width = getDpInt(28)
                        height = getDpInt(28)
                    }
                    iv.setImageResource(R.mipmap.ic_un_follow_user)
                }
            }
            followTv?.text = resources.getString(R.string.following)
            followLay?.setOnClickListener {
                userId?.let { id ->
                    val dialog = UnfollowDialog()
                    val bundle = Bundle()
                    bundle.putString("avatar", user?.headImg)
                    bundle.putString("nick", user?.nickName)
                    dialog.arguments = bundle
                    // The unfollow listener gets this activity and the id captured when the click
                    // happened.
                    dialog.setUnfollowListener(AttentionUnfollowListener(this, id))
                    dialog.show(supportFragmentManager, "unfollow", this)
                }
            }
        } else {
            followIv?.let { iv ->
                if (isSVip()) {
                    iv.layoutParams?.apply {
                        width = getDpInt(14)
                        height = getDpInt(14)
                    }
                    iv.setImageResource(R.mipmap.ic_follow_user_s_vip)
                } else {
                    iv.layoutParams?.apply {
                        width = getDpInt(28)
                        height = getDpInt(28)
                    }
                    iv.setImageResource(R.mipmap.ic_follow_user)
                }
            }
            followTv?.text = resources.getString(R.string.follow)
            followLay?.setOnClickListener {
                userId?.let {
                    // Only the request is sent here; the icon changes when EventAttentionStatus
                    // for this user comes back.
                    presenter?.doAttention(it)
                    AppApi.uploadBehavior("", null, "", "", null, userId)
                }
            }
        }
    }

    /**
     * SVip users get a separate CP head: the simple CP layout is hidden, the head and its frame
     * show only for a non-blank image URL, and a click opens the CP user's profile only when the
     * uid is non-blank. Normal users go through setCpLayout.
     */
    private fun setCPHeadLay(cpUserUid: String, cpUserHeaderImageUrl: String, cpActivityTopUrl: String, cpActivityIconUrl: String) {
        if (isSVip()) {
            cpLayout?.gone()

            //SVip
            if (cpUserHeaderImageUrl.isNotBlank()) {
                sVipCpHeadBg?.visible()
                sVipCpHead?.visible()
                sVipCpHead?.loadUrlWithNoPlaceHolder(cpUserHeaderImageUrl, "")
            } else {
                sVipCpHeadBg?.gone()
                sVipCpHead?.gone()
            }

            if (cpUserUid.isNotBlank()) {
                sVipCpHead?.setOnClickListener {
                    Navigator.navToProfile(context(), cpUserUid)
                }
            }
        } else {
            setCpLayout(cpUserUid, cpUserHeaderImageUrl, cpActivityTopUrl, cpActivityIconUrl)
        }
    }

    /**
     * Shows the pair of heads only when both the CP uid and the CP image URL are non-blank; the
     * main avatar is then hidden, and otherwise the avatar is shown and the pair hidden. The left
     * head loads the shown user's headImg on other users' profiles and the account's headImg on
     * the own profile; in both branches the blank check reads the logged-in account's headImg, and
     * an empty string is loaded when that is blank.
     */
    private fun setCpLayout(cpUserUid: String, cpUserHeaderImageUrl: String, cpActivityTopUrl: String, cpActivityIconUrl: String) {
        // 简单 CP
        cpLayout?.let { cp ->
            val visibility: Int
            if (!cpUserUid.isBlank() && !cpUserHeaderImageUrl.isBlank()) {
                cpMineHead?.load(if (userId != UserAccountProvider.instance().userId) {
                    if (UserAccountProvider.instance().headImg.isNullOrBlank().not()) {
                        user?.headImg.toString()
                    } else {
                        ""
                    }
                } else {
                    if (UserAccountProvider.instance().headImg.isNullOrBlank().not()) {
                        UserAccountProvider.instance().headImg
                    } else {
                        ""
                    }
                })
                cpCpHead?.load(cpUserHeaderImageUrl)

                cp.setOnClickListener {
                    // The click is ignored if the activity is already being destroyed.
                    if (!AppUtil.checkActivityDestroy(context())) {
                        Navigator.navToProfile(context(), cpUserUid)
                    }
                }
                avatar?.gone()
                visibility = View.VISIBLE
            } else {
                avatar?.visible()
                visibility = View.GONE
            }
            cp.visibility = visibility
        }
    }

    /**
     * Does nothing for a null or blank URL; a non-blank one is shown in familyIv either through
     * SVGADispatcher or as a plain image. bindData calls it only for non-SVip users, while
     * EventRefreshMeFamilyImage calls it for any user.
     */
    private fun setFamilyImg(url: String?) {
        familyIv?.let {
            if (url.isNullOrBlank().not()) {
                if (url?.endsWith("") == true) {
                    SVGADispatcher.getInstance().setSVGA(it, StringUtil.getImageUrl(url, ""))
                } else {
                    it.loadUrlWithNoPlaceHolder(url ?: "", "")
                }
            }
        }
    }

    /**
     * Applies the theme first, then decides on the friend button from isFriend and
     * showFriendButton, so those flags must be set before the call. When the button is not shown,
     * followLay gets the large background and weight 2 to take the freed space. footerLay is made
     * visible only if friendsTv exists.
     */
    private fun setFriendsButton() {
        if (isSVip()) {
            setSVipTheme()
        } else {
            setNormalTheme()
        }
        friendsTv?.let {
            if (!isFriend && showFriendButton) {
                it.visible()
                it.setOnClickListener {
                    // A user who already follows the account is added directly; anyone else gets
                    // RequestFriendsDialog with the shown user's id.
                    if (!isFollower) {
                        val dialog = RequestFriendsDialog()
                        val bundle = Bundle()
                        bundle.putString("userId", userId)
                        dialog.arguments = bundle
                        dialog.show(supportFragmentManager, "requestFriends", this)
                    } else {
                        presenter?.addFriend(userId ?: "")
                    }
                    AppApi.uploadBehavior("", "", "", "")
                }
            } else {
                it.gone()
                followLay?.let { lay ->
                    if (isSVip()) {
                        lay.setBackgroundResource(R.mipmap.bg_profile_follow_s_vip_big)
                    } else {
                        lay.setBackgroundResource(R.mipmap.bg_profile_follow_big)
                    }
                    val params = lay.layoutParams as LinearLayout.LayoutParams
                    params.weight = 2F
                    lay.layoutParams = params
                }
            }
            footerLay?.visible()
        }
    }

    /**
     * SVip styling for the tab titles: the first background is selected, and the titles use the
     * same size for both states and a yellow indicator. setSVipInfo calls it.
     */
    private fun setMagicIndicator() {
        magicIndicatorBg1?.isSelected = true
        magicIndicatorBg2?.isSelected = false
        magicIndicatorBg3?.isSelected = false
        magicIndicator?.setTitles(
                arrayOf(context().resources.getString(R.string.honor),
                        context().resources.getString(R.string.profile),
                        context().resources.getString(R.string.dynamic)), Color.BLACK, Color.GRAY, 15, 15, false,
                R.mipmap.ic_indicator_yellow, ViewUtil.convertDIP2PX(mContext, 6), ViewUtil.convertDIP2PX(mContext, 3), true)
    }

    /**
     * Fills the normal header from `user`; it does nothing before bindData.
     */
    private fun setNormalInfo() {
        user?.let {
            val id = it.identityId
            idTv?.let { tv ->
                if (id.isNullOrBlank()) {
                    tv.gone()
                } else {
                    tv.visible()
                    tv.set(it.identityId, it.identityIdLevel, it.svipLevel, it.identityIdBackGroundLevel, 0F, Color.DKGRAY, false)
                }
            }

            copyBtn?.setOnClickListener { _ ->
                try {
                    // Copies identityId as plain text; any exception is swallowed, so a failed
                    // copy shows no toast.
                    val clipboard = context().getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
                    val clip = ClipData.newPlainText("Label", it.identityId)
                    clipboard.setPrimaryClip(clip)
                    toast(R.string.copy_success)
                } catch (e: Exception) {
                }
            }

            // A non-blank onlineMsg wins in both states; e.g. isOnline "1" with a blank message
            // shows the online string in the online colour, and "0" with a blank message shows
            // offline in dark gray.
            onlineTv?.text = it.onlineMsg
            if (it.isOnline == "1") {
                onlineTv?.text = if (it.onlineMsg.isNullOrBlank()) {
                    resources.getString(R.string.online)
                } else {
                    it.onlineMsg
                }
                onlineTv?.setTextColor(resources.getColor(R.color.color_online))
            } else {
                onlineTv?.text = if (it.onlineMsg.isNullOrBlank()) {
                    resources.getString(R.string.offline)
                } else {
                    it.onlineMsg
                }
                onlineTv?.setTextColor(Color.DKGRAY)
            }

            // Counts are shown as plain numbers; onEvent(EventAttentionStatus) later parses
            // followerTv's text back to adjust it by one.
            followerTv?.text = it.fansCount.toString()
            followingTv?.text = it.attentionCount.toString()
            followingTv?.setOnClickListener { _ ->
                AppApi.uploadBehavior("", null, "", "", null, it.userId)
            }
            followerTv?.setOnClickListener { _ ->
                AppApi.uploadBehavior("", null, "", "", null, it.userId)
            }

            setVoiceView(it.voiceIntroduction, it.duration)

            // The nobility badge is shown only for nobility > 0, and a click opens
            // NobilityPreviewDialog for that level.
            nobilityView?.let { n ->
                if (it.nobility > 0) {
                    n.visible()
                    n.setNobility(it.nobility)
                    n.setOnClickListener { _ ->
                        try {
                            NobilityPreviewDialog().apply {
                                val bundle = Bundle()
                                bundle.putInt("nobilityLevel", it.nobility)
                                arguments = bundle
                            }
                                    .show(supportFragmentManager, "nobilityPreview", this)

                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                } else {
                    n.gone()
                }
            }

            vipView?.setVipLevel(it.costLevel)
            if (it.costLevel > 0) {
                AppApi.uploadBehavior("", "", "", "")
            }

            sexAgeView?.setSexAndAge(it.sex, it.age)

            nickTv?.setName(it.nickName, it.svipLevel, it.nobility, Color.BLACK)
            if (it.nobility > 0) {
                AppApi.uploadBehavior("", "", "", "")
            }

            // Inside this block `it` is the RecyclerView, so the medal list is read through
            // this.user.
            medalRecycler?.let {
                val layoutManager = LinearLayoutManager(it.context, RecyclerView.HORIZONTAL, false)
                it.layoutManager = layoutManager

                val adapter = MedalLittleListAdapter(this.user?.medals)
                adapter.setIsFromProfile(true)
                it.adapter = adapter

                // setNormalInfo runs on every bindData (EventProfileUpdate reloads), so the view
                // tag makes sure the decoration is added once and offsets do not stack.
                if (it.getTag(R.id.tag_item_decoration) != true) {
                    it.setTag(R.id.tag_item_decoration, true)
                    val isRtl = ViewUtil.isRtl()
                    // LTR: every item gets 4 dp on the left and item 0 also gets 9 dp on the
                    // right. RTL mirrors this with 9 dp left on item 0 and 4 dp right on every
                    // item.
                    it.addItemDecoration(object : RecyclerView.ItemDecoration() {
                        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                            val position = parent.getChildAdapterPosition(view)
                            if (isRtl) {
                                if (position == 0) {
                                    outRect.left = getDpInt(9)
                                }
                                outRect.right = getDpInt(4)
                            } else {
                                if (position == 0) {
                                    outRect.right = getDpInt(9)
                                }
                                outRect.left = getDpInt(4)
                            }
                        }
                    })
                }
            }

            charmView?.setLevel(it.receiveLevel)
            officialView?.set(it.officialEntity)

            avatar?.loadUrlWithSize(it.headImg ?: "", "")
        }
    }

    private fun setNormalTheme() {
        footerLay?.setBackgroundColor(Color.WHITE)
        friendsTv?.setBackgroundResource(R.mipmap.bg_profile_add_friend)
        friendsTv?.setTextColor(Color.BLACK)
        chatTv?.setBackgroundResource(R.mipmap.bg_profile_add_friend)
        chatTv?.setTextColor(Color.BLACK)
        followLay?.setBackgroundResource(R.mipmap.bg_profile_follow)
        followTv?.setTextColor(Color.BLACK)
    }

    /**
     * Order matters: the follow button is set from the user, then the response flags ("1" strings,
     * isMatch as the int 1) are copied into the fields, and only then does setFriendsButton read
     * them.
     */
    private fun setOthersPerspectiveBottomBtn(t: RespProfile) {
        user?.let {
            //关注
            setAttention(it.isAttention)
            isFriend = t.isFriend == "1"
            isFollower = t.isFollower == "1"
            isBlack = t.isBlack == "1"
            isMatch = t.isMatch == 1
            showFriendButton = t.toggleReqFriend == "1"

            setFriendsButton()
            chatTv?.text = context().resources.getString(R.string.chat)
            behavior("", false, "", it.userId)
        }
    }

    /**
     * The user's head image is always put at index 0 ahead of the wall photos, so the banner shows
     * at least one image; e.g. two wall photos give three images and the counter "1/3".
     */
    private fun setPhotoBanner(photoWall: ArrayList<PhotoWallEntity>?, headImg: String) {
        val list = if (photoWall.isNullOrEmpty()) {
            arrayListOf<PhotoWallEntity>()
        } else {
            ArrayList(photoWall)
        }
        val headEntity = PhotoWallEntity()
        headEntity.imgPath = headImg
        list.add(0, headEntity)

        val images = arrayListOf<String>()
        list.forEach {
            images.add(StringUtil.getImageUrl(it.imgPath, ""))
        }

        // Shared by the page listener and the banner click; it stays 0 when there is only one
        // image, because the page listener is then not installed.
        var tempPosition = 0
        val previews = arrayListOf<View>()
        // Collects the banner children that exist now, one per image at most.
        images.forEachIndexed { index, _ ->
            if (photoBanner.childCount > index) {
                previews.add(photoBanner.getChildAt(index))
            }
        }
        photoBanner?.setOnBannerListener {
            showPreview(previews, images, tempPosition)
        }?.setImageLoader(GlideImageLoader())?.setDelayTime(5000)?.update(images)

        // Only the counter that matches the theme is used; the other one is hidden.
        val sizeView: AppCompatTextView?
        if (isSVip()) {
            bannerSize?.gone()
            sizeView = sVipBannerSize
        } else {
            sVipBannerSize?.gone()
            sizeView = bannerSize
        }

        sizeView?.let { bSize ->
            if (images.size > 1) {
                bSize.visible()
                bSize.text = "1/${images.size}"
                photoBanner?.setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                    }

                    override fun onPageSelected(position: Int) {
                        tempPosition = position
                        bSize.text = "${position + 1}/${images.size}"
                    }

                    override fun onPageScrollStateChanged(state: Int) {
                    }
                })
            } else {
                bSize.gone()
            }
        }
    }

    /**
     * PK wins over live: inPk == 1 hides both live icons and shows the PK icon, which jumps to the
     * room. Otherwise a non-empty room id shows the locked icon for isPrivate "1" and the common
     * one for anything else, and no room hides every icon. In each case only the SVip or the
     * normal variant is visible.
     */
    private fun setPkAndLive(t: RespProfile) {
        if (isInPk(t.inPk)) {
            liveIv?.gone()
            sVipLiveIv?.gone()

            val pkView: AppCompatImageView?
            if (isSVip()) {
                pkIv?.gone()
                pkView = sVipPkIv
            } else {
                sVipPkIv?.gone()
                pkView = pkIv
            }

            pkView?.let {
                Loader.load(R.mipmap.ic_pk_ing, it)
                it.setOnClickListener {
                    jumpRoom(t.inRoomId ?: "", t.userInfo?.headImg ?: "")
                }
                it.visible()
            }
        } else {
            pkIv?.gone()
            sVipPkIv?.gone()

            if (isInRoom(t.inRoomId)) {
                val liveView: AppCompatImageView?
                if (isSVip()) {
                    liveIv?.gone()
                    liveView = sVipLiveIv
                } else {
                    sVipLiveIv?.gone()
                    liveView = liveIv
                }
                liveView?.let {
                    if (t.isPrivate == "1") {
                        Loader.load(R.mipmap.ic_live_lock_large, it)
                    } else {
                        Loader.load(R.mipmap.ic_live_common_large, it)
                    }
                    it.setOnClickListener {
                        AppApi.uploadBehavior("", null, "", "", t.inRoomId, userId)
                        jumpRoom(t.inRoomId
                                ?: "", t.userInfo?.headImg ?: "")
                    }
                    AppApi.uploadBehavior("", null, "", "live", t.inRoomId, userId)
                    it.visible()
                }
            } else {
                liveIv?.gone()
                sVipLiveIv?.gone()
            }
        }
    }

    private fun showNormalLay() {
        idTv?.visible()
        copyBtn?.visible()
        onlineTv?.visible()
        followerTv?.visible()
        followingTv?.visible()
        followerTv?.visible()
        voiceDefaultView?.visible()
        voicePlayView?.visible()
        vipLayout?.visible()
        sexAgeView?.visible()
        nickTv?.visible()
        titleNickTv?.visible()
        medalRecycler?.visible()
        officialView?.visible()
        avatar?.visible()
        familyIv?.visible()
    }

    /**
     * Fills the SVip header from `user`; it is the SVip counterpart of setNormalInfo and also sets
     * up the SVip medal grid and tab styling.
     */
    private fun setSVipInfo() {
        user?.let {
            sVipBg?.apply {
                val bgImg = SVipResProvider.getProfileBgImg(it.svipLevel)
                // A blank level image falls back to the bundled SVip background, which also serves
                // as the default drawable while a URL loads.
                if (bgImg.isBlank()) {
                    setImageResource(R.mipmap.bg_profile_s_vip)
                } else {
                    loadUrlWithNoPlaceHolder(bgImg, defaultDrawable = ContextCompat.getDrawable(this@ProfileActivity, R.mipmap.bg_profile_s_vip))
                }
            }

            sVipHead?.loadUrlWithNoPlaceHolder(it.headImg ?: "", "")

            sVipFollowingTv?.text = it.attentionCount.toString()
            sVipFollowerTv?.text = it.fansCount.toString()

            sVipOnlineTv?.text = it.onlineMsg
            if (it.isOnline == "1") {
                sVipOnlineTv?.text = if (it.onlineMsg.isNullOrBlank()) {
                    resources.getString(R.string.online)
                } else {
                    it.onlineMsg
                }
                sVipOnlineTv?.setTextColor(resources.getColor(R.color.color_online))
            } else {
                sVipOnlineTv?.text = if (it.onlineMsg.isNullOrBlank()) {
                    resources.getString(R.string.offline)
                } else {
                    it.onlineMsg
                }
                sVipOnlineTv?.setTextColor(Color.WHITE)
            }

            sVipOfficialView?.set(it.officialEntity)

            val webpImg = SVipResProvider.getProfileWebp(it.svipLevel)
            // The level tag becomes invisible rather than gone, so it keeps its space when there
            // is no image.
            sVipTag?.let { tag ->
                if (webpImg.isBlank()) {
                    tag.inVisible()
                } else {
                    tag.loadUrlWithNoPlaceHolder(webpImg)
                    tag.visible()
                }
            }

            sVipNameTV?.setName(it.nickName, it.svipLevel, it.nobility, Color.WHITE)

            sVipSexAgeView?.setSexAndAge(it.sex, it.age)
            hometownCountryView?.setData(it.hometownCircularIcon, it.hometownAbbreviation, Color.WHITE)

            sVipIdTv?.set(it.identityId, it.identityIdLevel, it.svipLevel, it.identityIdBackGroundLevel, 11F)
            sVipCopyBtn?.setOnClickListener { _ ->
                try {
                    val clipboard = context().getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
                    val clip = ClipData.newPlainText("Label", it.identityId)
                    clipboard.setPrimaryClip(clip)
                    toast(R.string.copy_success)
                } catch (e: Exception) {
                }
            }

            val staticImg = SVipResProvider.getStaticImg(it.svipLevel)
            if (staticImg.isNotBlank()) {
                sVipIV?.loadUrlWithNoPlaceHolder(staticImg)
            } else {
                sVipIV?.gone()
            }

            sVipNobilityView?.let { n ->
                if (it.nobility > 0) {
                    n.visible()
                    n.setNobility(it.nobility)
                    n.setOnClickListener { _ ->
                        try {
                            NobilityPreviewDialog().apply {
                                val bundle = Bundle()
                                bundle.putInt("nobilityLevel", it.nobility)
                                arguments = bundle
                            }
                                    .show(supportFragmentManager, "nobilityPreview", this)

                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                } else {
                    n.gone()
                }
            }

            sVipVipView?.setVipLevel(it.costLevel)

            sVipCharmView?.setLevel(it.receiveLevel)

            setSVipVoiceView(it.voiceIntroduction, it.duration)

            setMedalRv(it.medals)

            setMagicIndicator()
        }
    }

    /**
     * Fills the SVip medal grid with five columns. Fewer than five medals are padded with
     * placeholder entries up to five, e.g. 2 medals give 2 real items and 3 placeholders, while 7
     * medals give 7 items over two rows. A null list leaves the grid as it was.
     */
    fun setMedalRv(medals: List<MedalEntity>?) {
        medals?.let { medals ->
            sVipMedalRV?.let {
                val medalL = ArrayList<MedalEntity>()

                if (medals.size < 5) {
                    medalL.addAll(medals)
                    for (i in medals.size until 5) {
                        val medalEntity = MedalEntity()
                        medalEntity.placeholder = true
                        medalL.add(medalEntity)
                    }
                } else {
                    medalL.addAll(medals)
                }

                val gridLayoutManager = GridLayoutManager(it.context, 5)
                gridLayoutManager.spanSizeLookup = (object : GridLayoutManager.SpanSizeLookup() {
                    // Every item takes one span, so each row holds five items.
                    override fun getSpanSize(position: Int): Int {
                        //设置每个item占几个，那么加起来正好等于spanCount就会占满
                        return 1
                    }
                })
                it.layoutManager = gridLayoutManager
                val medalNewListAdapter = MedalNewListAdapter(medalL)
                medalNewListAdapter.adjust = true
                medalNewListAdapter.itemHeight = getDpInt(47)
                medalNewListAdapter.verticalMargin = getDpInt(5)
                // A preview opens only when the medal has medalUrls and a non-empty medalInfo
                // image; the dialog's name is medalName looked up by the medal's level.
                medalNewListAdapter.setOnItemClickListener { adapter, view, position ->
                    val medalEntity = medalL[position]
                    if (medalEntity?.medalUrls?.isNotEmpty() == true) {
                        val imageUrl = medalEntity.medalInfo?.image ?: ""
                        if (imageUrl.isNotEmpty()) {
                            val previewMedalDialog = MedalPreviewDialog()
                            val bundle = Bundle()
                            bundle.putString("medalName", medalEntity.medalName?.get(medalEntity.level) ?: "")
                            bundle.putString("medalUrl", imageUrl)
                            previewMedalDialog.arguments = bundle
                            previewMedalDialog.show(supportFragmentManager, "previewMedal", this)
                        }
                    }
                }
                it.adapter = medalNewListAdapter
            }
        }
    }

    /**
     * No voice intro: the default icon is shown. On the own profile a click stores
     * "need_show_audio_record" and opens profile edit; on another profile it triggers the chat
     * button. With a voice intro: the play view starts with the duration, fast repeat clicks are
     * dropped, and playback goes through the presenter, which answers with onPlayBegin and
     * onPlayStop.
     */
    private fun setSVipVoiceView(voiceIntroduction: String?, duration: Int) {
        if (voiceIntroduction.isNullOrBlank()) {
            sVipVoicePlayView?.gone()
            sVipVoiceDefaultView?.let {
                it.visible()
                if (userId == UserAccountProvider.instance().userId) {
                    it.setImageResource(R.mipmap.ic_voice_default_me_s_vip)
                    it.setOnClickListener {
                        MMKVUtil.getInstance().encodePrimitive("need_show_audio_record", "1")
                        Navigator.navToProfileEdit(context())
                    }
                } else {
                    it.setImageResource(R.mipmap.ic_voice_default_other_s_vip)
                    it.setOnClickListener {
                        chatTv?.performClick()
                    }
                }
            }
        } else {
            sVipVoiceDefaultView?.gone()
            sVipVoicePlayView?.let {
                it.visible()
                it.init(duration, Color.WHITE)
                it.setBackground(R.mipmap.bg_profile_audio_s_vip)
                it.setOnClickListener {
                    if (TouchUtil.isFastClick()) {
                        return@setOnClickListener
                    }
                    presenter?.playAudio(voiceIntroduction)
                    AppApi.uploadBehavior("", null, "", "")
                }
            }
            AppApi.uploadBehavior("", null, "", "")
        }
    }

    /**
     * Normal-theme twin of setSVipVoiceView, using dark gray text and the normal background and
     * icons.
     */
    private fun setVoiceView(voiceIntroduction: String?, duration: Int) {
        if (voiceIntroduction.isNullOrBlank()) {
            voicePlayView?.gone()
            voiceDefaultView?.let {
                it.visible()
                if (userId == UserAccountProvider.instance().userId) {
                    it.setImageResource(R.mipmap.ic_voice_default_me)
                    it.setOnClickListener {
                        MMKVUtil.getInstance().encodePrimitive("need_show_audio_record", "1")
                        Navigator.navToProfileEdit(context())
                    }
                } else {
                    it.setImageResource(R.mipmap.ic_voice_default_other)
                    it.setOnClickListener {
                        // performClick reuses the chat listener set in getUserData, which exists
                        // only on other users' profiles, the same case as this branch.
                        chatTv?.performClick()
                    }
                }
            }
        } else {
            voiceDefaultView?.gone()
            voicePlayView?.let {
                it.visible()
                it.init(duration, Color.DKGRAY)
                it.setBackground(R.mipmap.bg_profile_audio)
                it.setOnClickListener {
                    if (TouchUtil.isFastClick()) {
                        return@setOnClickListener
                    }
                    presenter?.playAudio(voiceIntroduction)
                    AppApi.uploadBehavior("", null, "", "")
                }
            }
            AppApi.uploadBehavior("", null, "", "")
        }
    }

    /**
     * Applies the SVip footer, button backgrounds and white bold text; setFriendsButton calls it
     * instead of setNormalTheme.
     */
    private fun setSVipTheme() {
        footerLay?.setBackgroundResource(R.mipmap.bg_profile_footer_s_vip)
        friendsTv?.setBackgroundResource(R.mipmap.bg_profile_add_friend_s_vip)
        friendsTv?.setTextColor(Color.WHITE)
        friendsTv?.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        chatTv?.setBackgroundResource(R.mipmap.bg_profile_add_friend_s_vip)
        chatTv?.setTextColor(Color.WHITE)
        chatTv?.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        followLay?.setBackgroundResource(R.mipmap.bg_profile_follow_s_vip)
        followTv?.setTextColor(Color.WHITE)
        followTv?.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
    }

    private fun isInPk(inPk: Int): Boolean {
        return 1 == inPk
    }

    private fun isInRoom(roomId: String?): Boolean {
        return !roomId.isNullOrEmpty()
    }

    /**
     * Id of the shown user from the USER_ID extra; a null or blank value makes initData and
     * onNewIntent finish the activity.
     */
    internal var userId: String? = null

    /**
     * Report dialog currently shown; showReportDialog replaces it, its dismiss listener clears it,
     * and onActivityResult forwards results to it.
     */
    private var roomReportDialog: RoomReportDialog? = null

    fun showReport() {
        presenter?.reportUser(userId ?: "")
    }

    /**
     * Builds the more menu. The listener tells entries apart by comparing the chosen text with the
     * same resource strings passed below, so any entry added must match a branch. Entries that do
     * not apply are passed as null: blacklist entries only for other users, delete-friend only
     * when isFriend, account ban only with CommonInfoProvider.accountBanPermission. Share, report
     * and one of shield/unshield are always passed.
     */
    private fun showMore() {
        val builder = DialogProvider.createFilterDialog(object : CommonFilterDialog.OnSelectListener {
            override fun onSelect(what: String) {
                if (what == resources.getString(R.string.report)) {
                    AppApi.uploadBehavior("", null, "", "点击右上角更多", "", userId)
                    showReport()
                } else if (what == resources.getString(R.string.share)) {
                    Navigator.navToUserShare(context(), userId)
                    AppApi.uploadBehavior("", "", "", "个人资料分享")
                } else if (what == resources.getString(R.string.friends_delete)) {
                    // Deletion needs a confirm; deleteFriendSuccess then clears isFriend and
                    // redraws the friend button.
                    DialogProvider.showCommonDialog(getString(R.string.delete_friends_confirm),
                            getString(R.string.confirm),
                            getString(R.string.cancel),
                            object : CommonDialog.ConfirmCallback {
                                override fun onConfirm() {
                                    userId?.let { presenter?.delete(it) }
                                }
                            })
                            .show(supportFragmentManager, "delete", this@ProfileActivity)
                } else if (what == resources.getString(R.string.cancel)) {
                    AppApi.uploadBehavior("", null, "", "点击右上角更多", "")
                } else if (what == resources.getString(R.string.title_shield)) {
                    val roomShieldDialog = RoomShieldDialog()
                    val bundle = Bundle()
                    // The bundle keys are prefixed with the logged-in account id, so
                    // RoomShieldDialog has to read the same prefixed keys.
                    bundle.putString(UserAccountProvider.instance().userId + "userId", userId ?: "")
                    bundle.putBoolean(UserAccountProvider.instance().userId + "shieldStatus", shieldStatus)
                    roomShieldDialog.arguments = bundle
                    roomShieldDialog.show(supportFragmentManager, "RoomShieldDialog", this@ProfileActivity)

                    behavior("", true, "")
                } else if (what == resources.getString(R.string.remove_shield_title)) {
                    val roomShieldDialog = RoomShieldDialog()
                    val bundle = Bundle()
                    bundle.putString(UserAccountProvider.instance().userId + "userId", userId ?: "")
                    bundle.putBoolean(UserAccountProvider.instance().userId + "shieldStatus", shieldStatus)
                    roomShieldDialog.arguments = bundle
                    roomShieldDialog.show(supportFragmentManager, "RoomShieldDialog", this@ProfileActivity)

                    behavior("", true, "取消屏蔽用户")
                } else if (what == resources.getString(R.string.black_list_remove)) {
                    // Unblocking sends at once without a confirm, unlike blocking below.
                    userId?.let {
                        presenter?.black(it, false)
                    }

                    behavior("", true, "", "")
                } else if (what == resources.getString(R.string.black_list_add)) {
                    DialogProvider.showCommonDialog(
                            "${context().getString(R.string.black_tip1)}\n${context().getString(R.string.black_tip2).replace("\${name}", user?.nickName?.parseNick()
                                    ?: "")}",
                            context().getString(R.string.confirm),
                            context().getString(R.string.cancel),
                            object : CommonDialog.ConfirmCallback {
                                override fun onConfirm() {
                                    userId?.let { presenter?.black(it, true) }
                                }
                            },
                            object : CommonDialog.CancelCallback {
                                override fun onCancel() {
                                }
                            })
                            .show(supportFragmentManager, "black", this@ProfileActivity)
                } else if (what == resources.getString(R.string.account_ban)) {
                    DialogProvider.showCommonDialog(
                            resources.getString(R.string.account_ban_tip),
                            resources.getString(R.string.confirm),
                            resources.getString(R.string.cancel),
                            AccountBanConfirmCallback(this@ProfileActivity))
                            .show(supportFragmentManager, "accountBan", this@ProfileActivity)
                }
            }
        },
                resources.getString(R.string.share),
                if (isMyself.not()) {
                    if (isBlack) {
                        resources.getString(R.string.black_list_remove)
                    } else resources.getString(R.string.black_list_add)
                } else {
                    null
                },
                resources.getString(R.string.report),
                if (isFriend) resources.getString(R.string.friends_delete) else null,
                if (CommonInfoProvider.accountBanPermission) resources.getString(R.string.account_ban) else null,
                if (shieldStatus) resources.getString(R.string.remove_shield_title) else resources.getString(R.string.title_shield))
        builder.show(supportFragmentManager, "more", this)
    }

    /**
     * Current mount animation view; it is replaced in playUserInMountAnim and released in release.
     */
    private var mountView: BaseAnimationView? = null

    /**
     * Registers for EventBus only if not yet registered, mirrors the user-info background when
     * AppUtil.isAr() is true, wires the back and publish buttons, and then calls getUserData,
     * which sets the userId that initData reads.
     */
    override fun initView() {
        overridePendingTransition(0, 0)

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }

        setupSystemBar(R.color.transparent)
        findViewById<SystemBarPlaceHolder>(R.id.systemBar)?.initHeight()

        dynamicPublishIv?.setOnClickListener {
            Navigator.nav2PublishDynamic(this)
        }

        backIv?.setOnClickListener {
            this.finish()
        }

        userInfoLayoutBg?.apply { rotationY = if (AppUtil.isAr()) 180F else 0F }

        getUserData(null)
    }

    /**
     * Loads the profile for userId, or finishes when there is none.
     */
    override fun initData() {
        track("personal_information_view")
        fromColor = Color.WHITE
        toColor = resources.getColor(R.color.white)

        if (userId.isNullOrBlank().not()) {
            // The check above ensures userId is non-null and non-blank here.
            presenter?.loadData(userId!!)
        } else {
            finishActivity()
        }
    }

    /**
     * True for svipLevel > 0; with no user bound it is false, so the normal theme applies.
     */
    fun isSVip(): Boolean {
        return (user?.svipLevel ?: 0) > 0
    }

    /**
     * Renders a loaded profile and returns at once if the activity is gone or destroyed. It fills
     * labels, the SVip or normal header, the CP avatar, the own-profile or other-user footer,
     * PK/live, the CP head, family image, photo banner and title. It then forwards the response to
     * the fragments, picks the default tab, schedules the mount preview, wires the collapsing
     * toolbar, and finally stores and saves the mount map. EventProfileUpdate can call it again
     * for the same user.
     */
    override fun bindData(value: RespProfile) {
        DebugLog.e("", "_")
        DebugLog.e("", "ProfileActivity : bindData -->")
        val activity: Activity? = mContext
        if (activity == null || activity.isDestroyed) return
        if (DebugLog.logIsOpen) {
            value.cpUserInfo?.let {
                DebugLog.e("", "" + it.userId)
                DebugLog.e("", "" + it.userHead)
                DebugLog.e("", "" + it.userHeaderDressAnimationUrl)
                DebugLog.e("", "" + it.userHeaderDressImageUrl)
            } ?: DebugLog.e("", "cpUserInfo is null")
        }

        // Only "1" counts as shielded; null, blank or any other value clears it.
        shieldStatus = value.shieldStatus?.isNotBlank() == true && value.shieldStatus == "1"

        //包含 个人资料
        value.userInfo?.let { userInfo ->
            user = userInfo

            // Both label views follow the same rule: a null or empty URL hides them.
            userLabelView?.let {
                userInfo.userLabelImageUrl?.let { url ->
                    if (url.isEmpty()) {
                        it.gone()
                    } else {
                        it.visible()
                        it.loadUrlWithNoPlaceHolder(url)
                    }
                } ?: run {
                    it.gone()
                }
            }

            userLabelView2?.let {
                userInfo.userLabelImageUrl?.let { url ->
                    if (url.isEmpty()) {
                        it.gone()
                    } else {
                        it.visible()
                        it.loadUrlWithNoPlaceHolder(url)
                    }
                } ?: run {
                    it.gone()
                }
            }

            // `user` has just been set, so isSVip reflects this response from here on.
            if (isSVip()) {
                hideNormalLay()
                normalUserInfoLayout?.gone()
                sVipGroup?.visible()
                setSVipInfo()

                profileDynamicFragment?.showSVipBg()
            } else {
                sVipGroup?.gone()
                showNormalLay()
                normalUserInfoLayout?.visible()
                setNormalInfo()
            }

            // Both CP avatars are hidden first, so a re-bind without cpUserInfo does not leave the
            // old one visible.
            cpAvatar?.gone()
            cpAvatarForSvipUser?.gone()
            //cp用户头像
            if (value.cpUserInfo != null) {
                val cpAvatarView: AvatarView? = if (isSVip()) cpAvatarForSvipUser else cpAvatar

                cpAvatarView?.let {
                    it.visible()

                    it.updateAvatar(value.cpUserInfo?.userHead, "")
                    it.updateBorder(value.cpUserInfo?.userHeaderDressAnimationUrl,
                            value.cpUserInfo?.userHeaderDressImageUrl)

                    it.setOnClickListener {
                        // Fast double clicks are dropped so the CP profile is not opened twice.
                        if (SimpleFastDoubleClick.isFastDoubleClick()) {
                            return@setOnClickListener
                        }
                        Navigator.navToProfile(context(), value.cpUserInfo?.userId)
                    }
                }
            }
            if (isMyself.not()) {
                //其他人视角
                setOthersPerspectiveBottomBtn(value)
            } else {
                // On the own profile the follow/chat footer is hidden and the fetched fields are
                // copied into the cached account user.
                footerLay?.gone()
                //更新
                upDateMine()
            }

            setPkAndLive(value)

            // This local shadows the userId field and holds the CP top user's id, not the shown
            // user's.
            val userId = value.cpActivityTop?.userId ?: ""

            val headImg = value.cpActivityTop?.headImg ?: ""

            val cpActivityTopUrl = value.cpActivityTopUrl ?: ""

            val cpActivityTopIconUrl = value.cpActivityIconUrl ?: ""

            setCPHeadLay(userId, headImg, cpActivityTopUrl, cpActivityTopIconUrl)

            if (!isSVip()) {
                setFamilyImg(value.blackHoleAchievementUrl ?: "")
            }

            val list = userInfo.photoWall
            val userHeadImg = userInfo.headImg
            setPhotoBanner(list, userHeadImg ?: "")

            titleNickTv?.setName(userInfo.nickName, userInfo.svipLevel, userInfo.nobility,
                    Color.BLACK, 19F, false, true)
        }
        // Runs even when userInfo is null, so the fragments always receive the response.
        profileInfoFragment?.bindData(value)
        profileHonorFragment?.bindData(value, isMyself)
        viewPager?.setCurrentItem(value.defaultTab)

        value.horseDress?.let { horseDress ->
            delayReViewMount = CoroutinesUtil.launchMainDelay(lifecycleScope, {
                EventBus.getDefault().post(EventPreviewMount(horseDress))
            }, 500L)
        }

        tryShowTip()

        // The two flags make each state's changes apply once per switch instead of on every offset
        // callback.
        var showTop = false
        var showBottom = false
        barLayout?.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBarLayout, i ->
            if (abs(i) < appBarLayout.totalScrollRange) {
                if (!showTop) {
                    titleLay?.background = null
                    titleNickTv.gone()
                    titleSVipHeadBg?.gone()
                    titleSVipHead?.gone()
                    titleSVipTag?.gone()
                    backIv.setImageResource(R.mipmap.ic_profile_back)
                    if (isMyself) {
                        editIv.setImageResource(R.mipmap.ic_edit_white)
                    } else {
                        moreIv.setImageResource(R.mipmap.ic_profile_more)
                    }
                    showTop = true
                    showBottom = false
                }
            } else if (!showBottom) {
                titleLay?.setBackgroundColor(Color.WHITE)
                titleNickTv?.visible()
                if (isSVip()) {
                    titleSVipHeadBg?.visible()
                    titleSVipHead?.loadUrlWithNoPlaceHolder(value.userInfo?.headImg ?: "", "")
                    titleSVipHead?.visible()
                    titleSVipTag?.let { tag ->
                        val profileWebp = SVipResProvider.getProfileWebp(value.userInfo?.svipLevel)
                        if (profileWebp.isBlank()) {
                            tag.gone()
                        } else {
                            tag.loadUrlWithNoPlaceHolder(profileWebp)
                            tag.visible()
                        }
                    }
                } else {
                    titleSVipHeadBg?.gone()
                    titleSVipHead?.gone()
                    titleSVipTag?.gone()
                }
                backIv.setImageResource(R.mipmap.ic_profile_back)
                if (isMyself) {
                    editIv.setImageResource(R.mipmap.ic_edit_white)
                } else {
                    moreIv.setImageResource(R.mipmap.ic_profile_more)
                }
                showBottom = true
                showTop = false
            }
        })

        userCpMountParam = value.mountParam

        // Runs last, after userCpMountParam has been updated, so the saved map is this response's.
        saveSomething(value.cpActivityTop, value.cpActivityTopUrl, value.cpActivityIconUrl, userCpMountParam)
    }

    /**
     * Only for the own profile. A profile with nickname, birthday, sex, hometown, description,
     * voice intro, avatar, and interests and purposes (each needed only when its maximum length is
     * above zero) shows no tip. Otherwise the tip appears unless the stored tip time falls on
     * today.
     */
    private fun tryShowTip() {
        if (isMyself) {
            val user = UserAccountProvider.instance().user
            if (user != null) {
                val isHaveUserData = user.nickName.isNullOrBlank().not() &&
                        user.birthday.isNullOrBlank().not() &&
                        user.sex.isNullOrBlank().not() &&
                        user.hometown.isNullOrBlank().not() &&
                        user.descr.isNullOrBlank().not() &&
                        user.voiceIntroduction.isNullOrBlank().not() &&
                        !(CommonInfoProvider.maxInterestsLength > 0 && user.interests.isNullOrEmpty()) &&
                        !(CommonInfoProvider.maxPurposesLength > 0 && user.purposes.isNullOrEmpty()) &&
                        user.headImg.isNullOrBlank().not()
                if (isHaveUserData) {
                    return
                }

                val lastTipTime = MMKVUtil.getInstance().decodePrimitive("profile_edit_tip_time",
                        Long::class.java) as Long
                if (TimeUtil.isSameDay(System.currentTimeMillis(), lastTipTime).not()) {
                    findViewById<View>(R.id.editTip)?.visible()
                }
            }
        } else {
            findViewById<View>(R.id.editTip)?.gone()
        }
    }

    /**
     * Copies the freshly loaded photo wall, voice intro, hometown fields and SVip level into the
     * cached account user, turning null strings into empty ones; nothing is copied if either user
     * is null.
     */
    private fun upDateMine() {
        user?.apply {
            UserAccountProvider.instance().user?.photoWall = photoWall
            UserAccountProvider.instance().user?.voiceIntroduction = voiceIntroduction ?: ""
            UserAccountProvider.instance().user?.duration = duration
            UserAccountProvider.instance().user?.hometown = hometown ?: ""
            UserAccountProvider.instance().user?.hometownId = hometownId ?: ""
            UserAccountProvider.instance().user?.hometownIcon = hometownIcon ?: ""
            UserAccountProvider.instance().user?.hometownCircularIcon = hometownCircularIcon ?: ""
            UserAccountProvider.instance().user?.hometownAbbreviation = hometownAbbreviation ?: ""
            UserAccountProvider.instance().user?.svipLevel = svipLevel
        }
    }

    /**
     * Clears the friend flag and redraws the buttons, so the add-friend button can show again when
     * showFriendButton allows it.
     */
    override fun deleteFriendSuccess() {
        isFriend = false
        toastNow(R.string.friends_delete_success)

        setFriendsButton()
    }

    /**
     * Shows the presenter's failure message in a dialog with a single confirm button.
     */
    override fun doAttentionFailed(message: String) {
        DialogProvider.showCommonDialog(message, resources.getString(R.string.confirm))
                .show(supportFragmentManager, "DoAttentionFailedDialog", this)
    }

    override fun lifeCycle(): LifecycleOwner {
        return this
    }

    override fun showLoading() {
        showLoadingDialog()
    }

    /**
     * The old dialog's dismiss listener is removed before dismissing it, so its callback cannot
     * null the field after the new dialog is stored there.
     */
    override fun showReportDialog() {
        val fragmentManager = supportFragmentManager
        roomReportDialog?.let {
            it.setOnDismissListener(null)
            it.dismiss()
        }
        roomReportDialog = RoomReportDialog()
        roomReportDialog?.let {
            it.setOnDismissListener(object : RoomReportDialog.OnDismissListener {
                override fun onDismiss() {
                    roomReportDialog = null
                }
            })
            it.show(fragmentManager, "RoomFeedBackDialog")
        }
    }

    override fun hideLoading() {
        dismissLoadingDialog()
    }

    fun getProfileUserId(): String {
        return userId ?: ""
    }

    /**
     * The presenter is paused before the activity's own onPause.
     */
    override fun onPause() {
        presenter?.onPause()
        super.onPause()
    }

    /**
     * Releases the presenter and cached state, removes the preview throttle tag used by
     * onEvent(EventPreviewMount), and unregisters from EventBus.
     */
    override fun onDestroy() {
        presenter?.onDestroy()
        release()
        TouchUtil.removeTag("profile_horse_preview")
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        super.onDestroy()
    }

    /**
     * The old user's state is released before the new id is read, so cached bitmaps, the user and
     * the delayed preview from the previous profile cannot leak into the new one; then the new
     * profile is loaded or the activity finishes.
     */
    override fun onNewIntent(intent: Intent?) {
        release()
        super.onNewIntent(intent)
        getUserData(intent)
        if (userId.isNullOrBlank().not()) {
            presenter?.loadData(userId!!)
        } else {
            finishActivity()
        }
    }

    /**
     * Only RESULT_OK results reach the report dialog; anything else is dropped.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != Activity.RESULT_OK) {
            return
        }

        roomReportDialog?.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Presenter callback when audio starts: only the play view that matches the theme is shown and
     * animated.
     */
    override fun onPlayBegin() {
        if (isSVip()) {
            sVipVoicePlayView?.visible()
            voicePlayView?.gone()
            sVipVoicePlayView?.start(true)
        } else {
            sVipVoicePlayView?.gone()
            voicePlayView?.visible()
            voicePlayView?.start(false)
        }
    }

    /**
     * Presenter callback when audio stops: it resets the play view of the current theme and hides
     * the other.
     */
    override fun onPlayStop() {
        if (isSVip()) {
            sVipVoicePlayView?.visible()
            voicePlayView?.gone()
            sVipVoicePlayView?.reset(true)
        } else {
            sVipVoicePlayView?.gone()
            voicePlayView?.visible()
            voicePlayView?.reset(false)
        }
    }

    /**
     * Flips the shield flag without checking which user the event is for, so the next more menu
     * offers the opposite entry.
     */
    @Subscribe
    fun onEvent(event: EventShieldUserSuccrss) {
        shieldStatus = !shieldStatus
        if (shieldStatus) {
            resources.getString(R.string.remove_shield_title)
        } else {
            resources.getString(R.string.title_shield)
        }
    }

    /**
     * Delivered on the main thread. It replays only when the finished download matches the last
     * requested animation, using the event's URL and the saved colours. tempHeadImg was cached
     * before the download was queued for avatar animations, and is null for the others.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventDownloadAnimationSuccess) {
        dressEntity?.let {
            if (event.animationName.equals(dressEntity?.animationName)) {
                playUserInMountAnim(
                        it.animationName ?: "",
                        event.animationUrl ?: "",
                        it.animationType ?: "",
                        it.inRoomColor ?: "",
                        it.nickNameColor ?: "",
                        user?.nickName?.parseNick()
                                ?: "",
                        user?.costLevel ?: 0,
                        tempHeadImg,
                        it.headImg ?: "")
            }
        }
    }

    /**
     * For this user only: it redraws the follow button and moves the displayed follower count by
     * one; e.g. "12" becomes "13" on follow and "11" on unfollow. Only the normal followerTv text
     * is changed.
     */
    @Subscribe
    fun onEvent(event: EventAttentionStatus) {
        if (event.userId == userId) {
            setAttention(event.isAttention)
            findViewById<AppCompatTextView>(R.id.followerTv)?.let {
                it.text = "${(findViewById<AppCompatTextView>(R.id.followerTv)?.text?.toString()
                        ?: "null").toInt() + if (event.isAttention == "1") {
                    1
                } else {
                    -1
                }}"
            }
        }
    }

    /**
     * Reloads the current user; the presenter answers with bindData again.
     */
    @Subscribe
    fun onEvent(event: EventProfileUpdate) {
        userId?.let {
            presenter?.loadData(it)
        }
    }

    /**
     * Marks this user as a friend and hides the add-friend button.
     */
    @Subscribe
    fun onEvent(event: EventMakeFriendsSuccess) {
        if (event.userId == userId) {
            isFriend = true
            setFriendsButton()
        }
    }

    /**
     * Inserts a newly published dynamic at the top of the dynamic tab, using its type parsed as an
     * int, or 1 when the type is null.
     */
    @Subscribe
    fun onEvent(event: EventDynamicPublishSuccess) {
        event.dynamicEntity?.dynamicDetail?.let {
            profileDynamicFragment?.adapter?.addData(0, MultiItemEntity(it.type?.toInt() ?: 1, it))
        }
    }

    /**
     * Only the flag changes; the next showMore offers the matching blacklist entry.
     */
    @Subscribe
    fun onEvent(event: EventBlackSuccess) {
        if (event.userId == userId) {
            isBlack = event.isBlack
        }
    }


    /**
     * A preview within 500 ms of the last one for the "profile_horse_preview" tag only shows a
     * toast. animationType "2" takes the avatar path through getUserInHeadImage; any other type
     * plays with a null head bitmap. The URL is the first non-null of horseDressAnimation,
     * horseDressAnimationUrl and animationUrl, and the vip argument is the user's costLevel.
     */
    @Subscribe
    fun onEvent(event: EventPreviewMount) {
        DebugLog.e("", "_")
        DebugLog.e("", "onEvent : EventPreviewMount -->")
        if (TouchUtil.isFastAction(500, "profile_horse_preview")) {
            toastNow(R.string.click_fast)
            return
        }
        event.entity?.let {
            if (TextUtils.equals(it.animationType, "2")) {
                //有头像的
                DebugLog.e("", "_")
                DebugLog.e("", "播放 有头像的 坐骑动画 -->")
                getUserInHeadImage(it.animationName ?: "",
                        it.horseDressAnimation
                                ?: (it.horseDressAnimationUrl ?: it.animationUrl ?: ""),
                        it.animationType ?: "",
                        it.inRoomColor ?: "",
                        it.nickNameColor ?: "",
                        user?.nickName?.parseNick() ?: "",
                        user?.costLevel ?: 0,
                        user?.headImg ?: "")
            } else {
                //没有头像的
                DebugLog.e("", "_")
                DebugLog.e("", "播放 有头像的 坐骑动画 -->")
                playUserInMountAnim(
                        it.animationName ?: "",
                        it.horseDressAnimation
                                ?: (it.horseDressAnimationUrl ?: it.animationUrl ?: ""),
                        it.animationType ?: "",
                        it.inRoomColor ?: "",
                        it.nickNameColor ?: "",
                        user?.nickName?.parseNick() ?: "",
                        user?.costLevel ?: 0,
                        null,
                        user?.headImg ?: "")
            }
        }
    }

    /**
     * Replaces the family image with the event's URL; setFamilyImg ignores a blank one.
     */
    @Subscribe
    fun onEvent(event: EventRefreshMeFamilyImage) {
        setFamilyImg(event.achAnimationUrl ?: "")
    }

    /**
     * When the animation finishes, its view fades from alpha 1 to 0 over 300 ms on the UI thread,
     * and then every child of mountLay is removed; the view object itself is released only on the
     * next play or in release.
     */
    private fun setMountAnimListener(animView: BaseAnimationView?) {
        animView?.let {
            it.setCallBack(object : BaseAnimationView.AnimCallBack {
                override fun onAnimFinished() {
                    runOnUiThread {
                        val animator = ObjectAnimator.ofFloat(it.animView, "alpha", 1f, 0f)
                        animator.duration = 300
                        animator.addListener(object : AnimatorListenerAdapter() {
                            override fun onAnimationEnd(animation: Animator) {
                                mountLay?.removeAllViews()
                            }
                        })
                        animator.start()
                    }
                }

                override fun onAnimStarted() {
                }
            })
        }
    }
}
