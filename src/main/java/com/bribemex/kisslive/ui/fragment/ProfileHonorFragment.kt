/*
 * Shows the honor tab of a user profile: the CP relation card, the relation grid, the contribution
 * ranking, the family widget, medals, mounts, head dresses and the gift wall. A host calls
 * bindData with a profile response, which stores the user, restyles sections for SVIP, fills the
 * ranking and family data, and then requests medals, mounts and head dresses; the gift wall is
 * requested lazily once its header scrolls into view. For other users the relation sections come
 * from the response; for the viewer's own profile they come from CommonInfoProvider, which is
 * re-read whenever an EventRefreshRelationInfo arrives over EventBus. Empty relation slots open a
 * popup of relation types, and the chosen type is kept in relationType so the friend chooser's
 * result opens RelationOperateDialog with it.
 */
package com.bribemex.kisslive.ui.fragment

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.res.Resources
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.Group
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bribemex.kisslive.R
import com.bribemex.kisslive.app.CommonInfoProvider
import com.bribemex.kisslive.engine.provider.UserAccountProvider
import com.bribemex.kisslive.eventbus.EventPreviewMount
import com.bribemex.kisslive.eventbus.EventRefreshRelationInfo
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.model.DressEntity
import com.bribemex.kisslive.model.MedalEntity
import com.bribemex.kisslive.model.MinitypeUser
import com.bribemex.kisslive.model.UserEntity
import com.bribemex.kisslive.navigate.NativeDataHolder
import com.bribemex.kisslive.navigate.Navigator
import com.bribemex.kisslive.net.apis.AppApi
import com.bribemex.kisslive.net.apis.UserApi
import com.bribemex.kisslive.net.bean.resp.RelationInfos
import com.bribemex.kisslive.net.bean.resp.RespProfile
import com.bribemex.kisslive.net.bean.resp.RespProfileGiftList
import com.bribemex.kisslive.net.bean.resp.RespProfileMedals
import com.bribemex.kisslive.net.okhttp.def.DefaultSubscriber
import com.bribemex.kisslive.nim.common.util.media.ImageUtil
import com.bribemex.kisslive.nim.common.util.sys.ScreenUtil
import com.bribemex.kisslive.ui.activity.FriendsActivity
import com.bribemex.kisslive.ui.adapter.ContributionAdapter
import com.bribemex.kisslive.ui.adapter.GiftsWallAdapter
import com.bribemex.kisslive.ui.adapter.MedalNewListAdapter
import com.bribemex.kisslive.ui.adapter.ProfileHeadDressListAdapter
import com.bribemex.kisslive.ui.adapter.ProfileHorseListAdapter
import com.bribemex.kisslive.ui.adapter.ProfileRelationAdapter
import com.bribemex.kisslive.ui.fragment.base.BaseFragment
import com.bribemex.kisslive.ui.view.FamilyWidget
import com.bribemex.kisslive.ui.view.GridLayoutItemDecoration
import com.bribemex.kisslive.ui.widget.TouchDownImageView
import com.bribemex.kisslive.ui.widget.dialog.MedalPreviewDialog
import com.bribemex.kisslive.ui.widget.dialog.RelationCertificateDialog
import com.bribemex.kisslive.ui.widget.dialog.RelationOperateDialog
import com.bribemex.kisslive.util.AppUtil
import com.bribemex.kisslive.util.StringUtil
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.getDpInt
import com.bribemex.kisslive.util.loadUrl
import com.bribemex.kisslive.util.svga
import com.bribemex.kisslive.util.toastNow
import com.bribemex.kisslive.util.visible
import com.bribemex.kisslive.util.mmkv.MMKVUtil
import com.google.android.material.button.MaterialButton
import com.google.android.material.imageview.ShapeableImageView
import com.opensource.svgaplayer.SVGAImageView
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import kotlin.math.abs
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * 个人荣耀页面
 */
@Layout(R.layout.fragment_profile_honor)
class ProfileHonorFragment: BaseFragment() {

    /**
     * Profile user from the last bindData; null before it. isSVip and the CP and relation dialogs
     * read it, so anything run before bindData sees a non-SVIP user and empty ids.
     */
    private var currentUser : UserEntity? = null
    /**
     * True when the bound profile's userId equals the logged-in account's. It selects own-profile
     * behavior (friend chooser, padded slots, shared relation info) over visitor behavior, and
     * bindData sets it before building the relation sections.
     */
    private var isMySelf = false
    /**
     * In-flight flag for the gift list request. It is set when getProfileGiftList starts and
     * cleared on finish, error and success, so bindData and the scroll listener do not start a
     * second request while one is pending.
     */
    var isStart = false
    /**
     * Id of the profile user, copied in bindData. The medal and gift requests use it, and the "see
     * all medals" tap does nothing while it is blank.
     */
    private var userId : String = ""
    /**
     * Relation card type that the next friend-chooser result will use. The empty CP slot sets it
     * to "cpCard" and the relation popup sets it to the menu choice ("friendCard", "brotherCard"
     * or "sistersCard"); the launcher callback reads it.
     */
    private var relationType = "friendCard"
    /**
     * Registered as a field initializer because the Activity Result API requires registration
     * before the fragment is created. On RESULT_OK it reads the chosen user's id, name and head
     * from the result extras, falling back to empty strings, and opens the relation dialog with
     * the current relationType; showRelationOperateDialog ignores results whose id or name is
     * blank.
     */
    private val startFriendsActivityLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result: ActivityResult ->
        if (result.resultCode == Activity.RESULT_OK) {
            val userId = result.data?.getStringExtra("userId") ?: ""
            val userName =  result.data?.getStringExtra("userName") ?: ""
            val userHead =  result.data?.getStringExtra("userHead") ?: ""
            showRelationOperateDialog(relationType,userId,userName,userHead)
        }
    }

    /**
     * Nothing is loaded here; all content arrives through bindData from the host.
     */
    override fun initData() {
    }


    override fun initView(view: View?) {
        // The isRegistered check avoids a second registration when the view is recreated, because
        // EventBus rejects registering the same subscriber twice; onDestroyView undoes it.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    /**
     * Loads the gift wall for userId into giftsRecycler as a five-column grid. bindData and the
     * scroll listener call it only when giftsRecycler has no adapter and isStart is false, so a
     * successful load happens once per view.
     */
    private fun getProfileGiftList() {
        // Raised before subscribing so that the callers' !isStart guards hold while the request is
        // pending.
        isStart = true
        // AutoDispose ties the subscription to this fragment's lifecycle, so callbacks stop once
        // that scope ends. doFinally clears isStart however the stream ends.
        UserApi.getProfileGiftList(userId)
            .doFinally { isStart = false }
            .`as`(AutoDispose.autoDisposable<RespProfileGiftList>(AndroidLifecycleScopeProvider.from(this)))
            .subscribe(object : DefaultSubscriber<RespProfileGiftList>() {
                override fun onApiError(code: Int, msg: String?, data: Any?) {
                    // On an API error the gift header and grid are both hidden and the returned
                    // message is toasted.
                    requireView().findViewById<AppCompatTextView>(R.id.gifts)?.gone()
                    requireView().findViewById<RecyclerView>(R.id.giftsRecycler)?.gone()
                    isStart = false
                    msg.toastNow()
                }

                override fun onNetError(msg: String?) {
                    requireView().findViewById<AppCompatTextView>(R.id.gifts)?.gone()
                    requireView().findViewById<RecyclerView>(R.id.giftsRecycler)?.gone()
                    isStart = false
                    R.string.net_error.toastNow()
                }

                override fun onSuccess(value: RespProfileGiftList?) {
                    // A null body is handled like a network error: the section is hidden and the
                    // generic net_error toast is shown.
                    if (null == value) {
                        onNetError(null)
                        return
                    }
                    // Visitors to a profile with a hidden gift wall see the hidden-text notice
                    // instead of the grid, while the owner always sees the grid. The count label
                    // is shown only to SVIP users.
                    if (!isMySelf && value.isHideGiftWall) {
                        requireView().findViewById<RecyclerView>(R.id.giftsRecycler)?.gone()
                        requireView().findViewById<AppCompatTextView>(R.id.giftsSVipNumTV)?.gone()
                        requireView().findViewById<TextView>(R.id.gifts_hide_text)?.visible()
                    } else {
                        requireView().findViewById<RecyclerView>(R.id.giftsRecycler)?.visible()
                        requireView().findViewById<TextView>(R.id.gifts_hide_text)?.gone()
                        if (isSVip()) {
                            requireView().findViewById<AppCompatTextView>(R.id.giftsSVipNumTV)?.visible()
                        }
                    }
                    // An empty or null list hides the header and grid even if the branch above
                    // just made the grid visible, so this check must stay after it.
                    if (value.giftList.isNullOrEmpty()) {
                        requireView().findViewById<AppCompatTextView>(R.id.gifts)?.gone()
                        requireView().findViewById<RecyclerView>(R.id.giftsRecycler)?.gone()
                    } else {
                        requireView().findViewById<AppCompatTextView>(R.id.gifts)?.visible()
                        // For SVIP users the count label shows the number of gifts; for example,
                        // 12 gifts show "12".
                        if (isSVip()) {
                            requireView().findViewById<TextView>(R.id.giftsSVipNumTV)?.text =
                                value.giftList.size.toString()
                        }
                        val mAdapter = GiftsWallAdapter(value.giftList)
                        mAdapter.isSVip = isSVip()
                        // A new vertical five-column layout manager and a new adapter are set on
                        // every successful response.
                        requireView().findViewById<RecyclerView>(R.id.giftsRecycler)
                            .layoutManager = GridLayoutManager(this@ProfileHonorFragment.context, 5, RecyclerView.VERTICAL, false)
                        requireView().findViewById<RecyclerView>(R.id.giftsRecycler).adapter = mAdapter
                    }
                    isStart = false

                }
            })
    }
    /**
     * Loads medals, mounts and head dresses in one request and fills three five-column grids, each
     * inside its own Group that is shown only when its list is non-empty. There is no in-flight
     * guard, so every bindData call starts a new request.
     */
    private fun getProfileMedals() {
        UserApi.getProfileMedals(userId)
            .`as`(AutoDispose.autoDisposable<RespProfileMedals>(AndroidLifecycleScopeProvider.from(this)))
            .subscribe(object : DefaultSubscriber<RespProfileMedals>() {
                // Any failure hides all three groups and toasts a message.
                override fun onApiError(code: Int, msg: String?, data: Any?) {
                    requireView().findViewById<Group>(R.id.avatarGroup)?.gone()
                    requireView().findViewById<Group>(R.id.garageGroup)?.gone()
                    requireView().findViewById<Group>(R.id.medalGroup)?.gone()
                    msg.toastNow()
                }

                override fun onNetError(msg: String?) {
                    requireView().findViewById<Group>(R.id.avatarGroup)?.gone()
                    requireView().findViewById<Group>(R.id.garageGroup)?.gone()
                    requireView().findViewById<Group>(R.id.medalGroup)?.gone()
                    R.string.net_error.toastNow()
                }

                override fun onSuccess(value: RespProfileMedals?) {
                    //勋章处理
                    if (null != value) {
                        if (value.medals.isNullOrEmpty()) {
                            requireView().findViewById<Group>(R.id.medalGroup)?.gone()
                        } else {
                            //展示勋章列表
                            //设置适配器
                            requireView().findViewById<RecyclerView>(R.id.medalRecycler)?.let {
                                it.layoutManager = GridLayoutManager(
                                    it.context,
                                    5,
                                    RecyclerView.VERTICAL,
                                    false
                                )
                                val mAdapter = MedalNewListAdapter(value.medals)
                                // The three adapters are configured the same way: adjusted items
                                // 47dp high with 10dp of vertical margin.
                                mAdapter.adjust = true
                                mAdapter.itemHeight = getDpInt(47)
                                mAdapter.verticalMargin = getDpInt(10)
                                // Tapping a medal opens MedalPreviewDialog with the medalName
                                // entry at the medal's level and the medal image, using empty
                                // strings when either is missing.
                                mAdapter.setOnItemClickListener { _, _, position ->
                                    val data = mAdapter.data[position] as MedalEntity
                                    val dialog = MedalPreviewDialog()
                                    val bundle = Bundle()
                                    bundle.putString(
                                        "medalName",
                                        data.medalName?.get(data.level) ?: ""
                                    )
                                    bundle.putString("medalUrl", data.medalInfo.image ?: "")
                                    dialog.setArguments(bundle)
                                    dialog.show(
                                        this@ProfileHonorFragment.childFragmentManager,
                                        "previewMedal",
                                        activity
                                    )

                                }
                                it.let {
                                    it.adapter = mAdapter
                                    // For SVIP users the "more" label becomes the medal count in
                                    // 10dp bold text. For non-SVIP users, bindData resets it to
                                    // "see all" at 13dp and not bold.
                                    if (isSVip()) {
                                        requireView().findViewById<TextView>(R.id.medalMoreTv)?.text =
                                            value.medals.size.toString()
                                        requireView().findViewById<TextView>(R.id.medalMoreTv)
                                            ?.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10f)
                                        requireView().findViewById<TextView>(R.id.medalMoreTv)?.paint?.isFakeBoldText =
                                            true

                                    }
                                }
                            }
                            // This listener is attached only when medals exist, and a blank userId
                            // makes the tap do nothing.
                            requireView().findViewById<View>(R.id.medalClickView)
                                ?.setOnClickListener {
                                    if (userId.isNotBlank()) {
                                        Navigator.nav2Medal(
                                            context,
                                            userId
                                        )
                                    }
                                }
                            requireView().findViewById<Group>(R.id.medalGroup)?.visible()
                        }
                    } else {
                        // A null body hides all three groups and toasts, the same as a network
                        // error; the mount and head dress sections below are then skipped.
                        onNetError(null)
                    }
                    if (null != value) {
                        if (value.horseList.isNullOrEmpty()) {
                            //坐骑
                            requireView().findViewById<Group>(R.id.garageGroup)?.gone()
                        } else {
                            //设置适配器
                            requireView().findViewById<Group>(R.id.garageGroup)?.visible()
                            requireView().findViewById<RecyclerView>(R.id.garageRecycler)
                                ?.let {
                                    it.layoutManager =
                                        GridLayoutManager(
                                            it.context,
                                            5,
                                            RecyclerView.VERTICAL,
                                            false
                                        )
                                    val mAdapter = ProfileHorseListAdapter(value.horseList)
                                    mAdapter.adjust = true
                                    mAdapter.itemHeight = getDpInt(47)
                                    mAdapter.verticalMargin = getDpInt(10)
                                    // Mount taps are not handled here; the tapped mount is posted
                                    // as an EventPreviewMount for an EventBus subscriber.
                                    mAdapter.setOnItemClickListener { _, _, position ->
                                        EventBus.getDefault()
                                            .post(EventPreviewMount(value.horseList[position]))
                                    }
                                    it.adapter = mAdapter
                                }
                            // SVIP users see the mount count; for example, 4 mounts show "4".
                            if (isSVip()) {
                                requireView().findViewById<AppCompatTextView>(R.id.garageSVipNumTV)?.text =
                                    value.horseList.size.toString()
                            }
                        }
                        if (value.headList.isNullOrEmpty()) {
                            //头饰
                            requireView().findViewById<Group>(R.id.avatarGroup)?.gone()
                        } else {
                            requireView().findViewById<Group>(R.id.avatarGroup)?.visible()
                            //设置适配器
                            requireView().findViewById<RecyclerView>(R.id.avatarRecycler)
                                ?.let {
                                    it.layoutManager =
                                        GridLayoutManager(
                                            it.context,
                                            5,
                                            RecyclerView.VERTICAL,
                                            false
                                        )
                                    val mAdapter =
                                        ProfileHeadDressListAdapter(value.headList)
                                    mAdapter.adjust = true
                                    mAdapter.itemHeight = getDpInt(47)
                                    mAdapter.verticalMargin = getDpInt(10)
                                    mAdapter.setOnItemClickListener { _, _, position ->
                                        val data = mAdapter.data[position] as DressEntity
                                        // The animation URL is preferred and the static image URL
                                        // is the fallback; a tap is ignored when both are blank.
                                        // The preview dialog gets an empty name.
                                        val svgaUrl = data.headerDressAnimationUrl
                                        val url = if (svgaUrl.isNullOrBlank()) {
                                            data.headerDressImageUrl
                                        } else {
                                            svgaUrl
                                        }
                                        if (url.isNullOrBlank()) {
                                            return@setOnItemClickListener
                                        }
                                        val dialog = MedalPreviewDialog()
                                        val bundle = Bundle()
                                        bundle.putString("medalName", "")
                                        bundle.putString("medalUrl", url)
                                        dialog.setArguments(bundle)
                                        dialog.show(
                                            this@ProfileHonorFragment.childFragmentManager,
                                            "previewMedal",
                                            activity
                                        )
                                    }
                                    it.adapter = mAdapter
                                }
                            // SVIP users see the head dress count, filled the same way as the
                            // mount count.
                            if (isSVip()) {
                                requireView().findViewById<TextView>(R.id.avatarSVipNumTV)?.text =
                                    value.headList.size.toString()
                            }
                        }
                    }

                }
            })
    }

    /**
     * 判断触摸位置，返回左、中、右区域位置
     */
    private fun getTouchAreaPosition(view: View, x: Float, y: Float): TouchAreaPosition {
        // Splits the view horizontally in screen coordinates, which match the event's raw
        // coordinates. The 50 px band around the center line is CENTER, the part left of it is
        // LEFT, and the part right of it up to the right edge is RIGHT. For example, a view at
        // x=100 with width 400 gives CENTER 275..325, LEFT 100..275 and RIGHT 325..500.
        val location = IntArray(2)
        view.getLocationOnScreen(location)
        val viewX = location[0].toFloat()
        val viewY = location[1].toFloat()
        val width = view.width.toFloat()
        val height = view.height.toFloat()

        // leftEnd is the view's horizontal center, and rightStart works out to the right edge
        // (viewX + width). The 25 is in raw pixels, not dp.
        val leftEnd = viewX + width  / 2
        val centerStart = leftEnd - 25
        val centerEnd = leftEnd + 25
        val rightStart = leftEnd + width / 2

        // 判断是否在视图范围内
        if (y < viewY || y > viewY + height) {
            return TouchAreaPosition.OUTSIDE
        }

        // Touches above or below the view were already returned as OUTSIDE. CENTER is tested
        // first, so a touch exactly on centerStart or centerEnd counts as CENTER even though the
        // ranges share those endpoints; anything past the right edge is OUTSIDE.
        return when {
            x in centerStart..centerEnd -> TouchAreaPosition.CENTER  // 中部
            x in viewX..centerStart -> TouchAreaPosition.LEFT  // 左部
            x in centerEnd ..rightStart -> TouchAreaPosition.RIGHT  // 右部
            else -> TouchAreaPosition.OUTSIDE
        }
    }
    /**
     * Result of getTouchAreaPosition. An OUTSIDE tap on the CP card triggers nothing.
     */
    enum class TouchAreaPosition {
        CENTER, LEFT, RIGHT, OUTSIDE
    }
    /**
     * Builds the CP card from the first entry of cpList: the background, both avatars, the level
     * and the day count. Visitors see nothing when the list is empty; the owner sees an empty card
     * with an add button. Taps on the background are sorted by horizontal area: the center opens
     * the certificate dialog and either side opens the relation detail page.
     */
    @SuppressLint("ClickableViewAccessibility")
    private fun setCPLayout(cpList: List<RelationInfos>) {
        if (!isMySelf && cpList.isEmpty()){
            requireView().findViewById<Group>(R.id.cpLayout)?.gone()
            return
        }
        requireView().findViewById<Group>(R.id.cpLayout)?.visible()
        val cpBg = requireView().findViewById<SVGAImageView>(R.id.CPBgIv)
        requireView().findViewById<Group>(R.id.cpLayout)?.let {
            cpBg?.let { bg ->
                val heartIV = requireView().findViewById<AppCompatImageView>(R.id.normalHeartIV)
                // The plain heart is shown by default. It is hidden only when the partner has a
                // non-blank backGround3, which is then played as SVGA.
                heartIV?.visible()
                if (cpList.isNotEmpty()) {
                    if (cpList[0].backGround3.isNullOrBlank().not()) {
                        heartIV?.gone()
                        cpBg.svga(cpList[0].backGround3)
                    } else {
                        // Without an animation, the static CP background is decoded at the
                        // background view's current width and height.
                        cpBg.setImageBitmap(
                            ImageUtil.decodeBitmapConsideringSize(
                                cpBg.resources,
                                R.mipmap.bg_relation_cp,
                                bg.width,
                                bg.height
                            )
                        )
                    }
                } else {
                    cpBg.setImageBitmap(
                        ImageUtil.decodeBitmapConsideringSize(
                            cpBg.resources,
                            R.mipmap.bg_relation_cp,
                            bg.width,
                            bg.height
                        )
                    )
                }
                // Setting a click listener makes the view clickable; the taps themselves are
                // handled by the touch listener below.
                cpBg.setOnClickListener {
                }
                // Touch slop separates a tap from a drag: between down and up, both axes must move
                // less than this many pixels.
                val movementThreshold =ViewConfiguration.get(bg.context).scaledTouchSlop.toFloat()
                var startX = 0f
                var startY = 0f
                bg.setOnTouchListener { v, event ->
                    when (event.action) {
                        // Returning true on ACTION_DOWN keeps the rest of the gesture coming to
                        // this view. Positions use raw screen coordinates to match
                        // getTouchAreaPosition.
                        MotionEvent.ACTION_DOWN -> {
                            startX = event.rawX
                            startY = event.rawY
                            true
                        }

                        MotionEvent.ACTION_UP -> {
                            val endX = event.rawX
                            val endY = event.rawY

                            // 检查移动距离是否小于阈值
                            val moveX = abs(endX - startX)
                            val moveY = abs(endY - startY)

                            if (moveX < movementThreshold && moveY < movementThreshold) {
                                // 判定为点击事件
                                val touchPosition = getTouchAreaPosition(v, endX, endY)
                                when (touchPosition) {
                                    // Before the certificate is shown, the left side of the first
                                    // entry is filled in: the viewed user's head and name on
                                    // someone else's profile, or the logged-in account's on one's
                                    // own. This changes the list entry itself.
                                    TouchAreaPosition.CENTER -> {
                                        if (cpList.isNotEmpty()) {
                                                cpList[0].also {
                                                    it.leftHeadImg = if (!isMySelf) currentUser?.headImg?:"" else UserAccountProvider.instance().headImg ?: ""
                                                    it.leftNickName = (if (!isMySelf) currentUser?.nickName else UserAccountProvider.instance().nickName) ?: ""
                                                }
                                                RelationCertificateDialog().apply {
                                                    arguments = Bundle().apply {
                                                        // The list is copied into an ArrayList because
                                                        // putSerializable needs a Serializable value.
                                                        val bundleList = ArrayList<RelationInfos>()
                                                        bundleList.addAll(cpList)
                                                        putSerializable(RelationCertificateDialog.bundleKey,bundleList)
                                                    }
                                                }.show(
                                                    childFragmentManager,
                                                    "CP证书"
                                                )
                                        }
                                    }
                                    // Left and right open the same relation detail page, passing
                                    // the viewed user's id and the partner's id (empty when there
                                    // is no partner). Nothing happens if the activity is destroyed
                                    // or the fragment is detached.
                                    TouchAreaPosition.LEFT -> {
                                        if (!AppUtil.checkActivityDestroy(bg.context) && isAdded) {
                                            Navigator.navToHtmlFullScreen(
                                                bg.context,
                                                CommonInfoProvider.relationInfo?.relationDetailJumpUrl
                                                    ?: "", null,
                                                currentUser?.userId ?: "",
                                                if (cpList.isNotEmpty()) cpList[0].userId ?: "" else ""
                                            )
                                        }
                                    }
                                    TouchAreaPosition.RIGHT -> {
                                        if (!AppUtil.checkActivityDestroy(bg.context) && isAdded) {
                                            Navigator.navToHtmlFullScreen(
                                                bg.context,
                                                CommonInfoProvider.relationInfo?.relationDetailJumpUrl
                                                    ?: "", null,
                                                currentUser?.userId ?: "",
                                                if (cpList.isNotEmpty()) cpList[0].userId ?: "" else ""
                                            )
                                        }
                                    }
                                    else -> {}
                                }
                            }
                            true
                        }

                        else -> false
                    }
                }
            }
            // The first avatar always shows the profile side: the viewed user on someone else's
            // profile or the logged-in account on one's own, loaded with the _300x300_150_100 size
            // suffix.
            val iv1 = requireView().findViewById<ShapeableImageView>(R.id.cpAvatar1)
            iv1?.loadUrl(
                StringUtil.getImageUrl(
                    if (!isMySelf) (currentUser?.headImg
                        ?: "") else (UserAccountProvider.instance().headImg ?: ""), "_300x300_150_100"
                )
            )
            val iv2 = requireView().findViewById<ShapeableImageView>(R.id.cpAvatar2)
            // The word Invite lies over the add picture only.
            requireView().findViewById<TextView>(R.id.cpInviteTv)?.visibility = if (cpList.isEmpty()) View.VISIBLE else View.GONE
            // With a partner, the second avatar stops acting as a button. If the partner's head
            // URL is not blank, it gets a 1dp stroke and padding around the loaded picture.
            if (cpList.isNotEmpty()) {
                iv2?.setOnClickListener(null)
                iv2?.isClickable = false
                cpList[0].headImg?.also { head ->
                    if (head.isNotBlank()) {
                        iv2?.strokeWidth = getDpInt(1).toFloat()
                        iv2?.setPadding(getDpInt(1), getDpInt(1), getDpInt(1), getDpInt(1))
                        iv2?.loadUrl(StringUtil.getImageUrl(cpList[0].headImg ?: "", "_300x300_150_100"))
                    }
                }
            } else {
                // Without a partner, the second avatar has no stroke or padding, shows the add
                // icon, and a tap sets relationType to "cpCard". The owner then picks a friend
                // through the launcher, whose result opens the CP dialog; a visitor opens the
                // dialog toward the viewed user directly.
                iv2?.strokeWidth = getDpInt(0).toFloat()
                iv2?.setPadding(0,0,0,0)
                iv2?.setImageResource(R.mipmap.ic_add_relation_cp)
                iv2?.setOnClickListener {
                    relationType = "cpCard"
                    if (isMySelf) {
                        val intent = Intent(iv2.context, FriendsActivity::class.java)
                        intent.putExtra("JUMP_FRIENDS_CHOOSE", "1")
                        startFriendsActivityLauncher.launch(intent)
                    } else {
                        showRelationOperateDialog("cpCard", currentUser?.userId ?: "", currentUser?.nickName ?: "", currentUser?.headImg ?: "")
                    }
                }
            }
            // The level reads "Lv" plus the first entry's level, or 0 when it is null; for
            // example, level 3 gives "Lv3". With an empty list the text is left unchanged.
            val levelTv = requireView().findViewById<TextView>(R.id.levelTv)
            levelTv?.also { tv ->
                if (cpList.isNotEmpty()) {
                    tv.text = "Lv" + (cpList[0].level ?: 0)
                }
            }
            // The day count reads "<keepDay> <days>", for example "12 days", or "0 days" when
            // there is no partner.
            val dayTv = requireView().findViewById<TextView>(R.id.dayTv)
            dayTv?.also { tv ->
                if (cpList.isNotEmpty()) {
                    tv.text =  "${cpList[0].keepDay} ${tv.context.resources.getString(R.string.days)}"
                } else {
                    tv.text = "0 ${tv.context.resources.getString(R.string.days)}"
                }
            }
        }
    }

    /**
     * Fills relationRecycler as a three-column grid. Entries with a userId open the relation
     * detail page; entries without one are empty slots that open the relation type popup. From
     * there the owner picks a friend through the launcher, while a visitor gets the relation
     * dialog toward the viewed user with the chosen type. Returns early if the recycler is missing
     * or its activity is destroyed.
     */
    private fun setFriendsLayout(multiRelationList: List<RelationInfos>) {
        val recycler = requireView().findViewById<RecyclerView>(R.id.relationRecycler) ?: return
        val context = recycler.context
        if (AppUtil.checkActivityDestroy(context)) {
            return
        }
        recycler.layoutManager =
            GridLayoutManager(context, 3, RecyclerView.VERTICAL, false)
        val mAdapter = ProfileRelationAdapter(multiRelationList)
        mAdapter.setOnItemClickListener { _, view, position ->
            if (multiRelationList.size > position) {
                if (isMySelf) {
                    //自己
                    if (!multiRelationList[position].userId.isNullOrBlank()) {
                        Navigator.navToHtmlFullScreen(context, CommonInfoProvider.relationInfo?.relationDetailJumpUrl ?: "", null,  currentUser?.userId ?: "", multiRelationList[position].userId ?: "")
                    } else {
                        showCustomPopup(view){
                            // Stored before launching so the launcher callback reads the chosen
                            // type when the result comes back.
                            relationType = it
                            AppApi.uploadBehavior("自己主页", null, "点击", "添加挚友")
                            val intent = Intent(recycler.context, FriendsActivity::class.java)
                            intent.putExtra("JUMP_FRIENDS_CHOOSE", "1")
                            startFriendsActivityLauncher.launch(intent)
                        }
                    }
                } else {
                    //其他用户
                    if (!multiRelationList[position].userId.isNullOrBlank()) {
                        Navigator.navToHtmlFullScreen(context, CommonInfoProvider.relationInfo?.relationDetailJumpUrl ?: "", null,  currentUser?.userId ?: "", multiRelationList[position].userId ?: "")
                    } else {
                        showCustomPopup(view){
                            relationType = it
                            showRelationOperateDialog(relationType, currentUser?.userId ?: "", currentUser?.nickName ?: "", currentUser?.headImg ?: "")
                        }
                    }
                }
            }
        }
        recycler.adapter = mAdapter
        // The spacing decoration is added only when the recycler has none, so rebinding does not
        // stack extra 11.5dp gaps.
        if ((requireView().findViewById<RecyclerView>(R.id.relationRecycler))?.itemDecorationCount!! <= 0) {
            val decoration =
                GridLayoutItemDecoration(context, ScreenUtil.dip2px(11.5f), 0, 0, 0)
            requireView().findViewById<RecyclerView>(R.id.relationRecycler).addItemDecoration(decoration)
        }
    }

    /**
     * Pads the relation list with empty RelationInfos, which render as add slots. The owner always
     * sees at least friendCellSize cells; for example, friendCellSize 6 with 2 relations adds 4
     * empty cells. Visitors see only real relations padded to a full row of three, and the grid is
     * hidden when there are none.
     */
    private fun setRelationLayout(multiRelationList: List<RelationInfos>?, friendCellSize: Int, maxFriendCellSize: Int) {
        if (isMySelf) {
            requireView().findViewById<RecyclerView>(R.id.relationRecycler)?.visible()
            val paddedRelationList = ArrayList<RelationInfos>()
            var needCellSize = friendCellSize
            if (!multiRelationList.isNullOrEmpty()){
                paddedRelationList.addAll(multiRelationList)
                needCellSize -= multiRelationList.size
            }
            // When there are more relations than friendCellSize, nothing is added and all
            // relations are shown.
            if (needCellSize > 0) {
                for (index in 0 until needCellSize) {
                    paddedRelationList.add(RelationInfos())
                }
            }
            setFriendsLayout(paddedRelationList)
        } else {
            //别人的主页
            if (multiRelationList.isNullOrEmpty()) {
                requireView().findViewById<RecyclerView>(R.id.relationRecycler)?.gone()
            } else {
                requireView().findViewById<RecyclerView>(R.id.relationRecycler)?.visible()
                val paddedRelationList = ArrayList<RelationInfos>()
                paddedRelationList.addAll(multiRelationList)
                // Remainder padding: 4 relations give 4 % 3 = 1, so 2 empty cells are added for 6
                // in total; 3 or 6 relations add none.
                val needAddCount = multiRelationList.size % 3
                if (needAddCount != 0) {
                    val remaining = 3 - needAddCount
                    if (remaining > 0) {
                        for (index in 0 until remaining) {
                            paddedRelationList.add(RelationInfos())
                        }
                    }
                }
                setFriendsLayout(paddedRelationList)
            }
        }
    }

    /**
     * SVIP means svipLevel is above 0; with no bound user the result is false.
     */
    private fun isSVip() : Boolean {
        return (currentUser?.svipLevel ?: 0 ) > 0
    }

    /**
     * Entry point for the host's profile response. It stores the user first, because isSVip and
     * everything after it depend on that, then sets userId and isMySelf before building the
     * ranking, relation, family and medal sections. It returns at once when the fragment has no
     * context and does nothing without userInfo. isCache turns off the hide-rank flag and adds
     * MMKV writes of family data and an additional behavior record.
     */
    fun bindData(value: RespProfile, isCache: Boolean) {
        if (context == null) {
            return
        }
        value.userInfo?.also { userInfo ->
            currentUser = userInfo
            // The SVIP branch shows decorative icons and count labels and swaps in SVIP
            // backgrounds; the other branch hides them and restores the default backgrounds. Both
            // branches must set the same views so that rebinding with a different user leaves
            // nothing stale.
            if (isSVip()) {
                requireView().findViewById<AppCompatImageView>(R.id.familyLayBg)?.visible()
                requireView().findViewById<AppCompatImageView>(R.id.relationIv)?.visible()
                requireView().findViewById<AppCompatImageView>(R.id.contributionIv)?.visible()
                requireView().findViewById<AppCompatImageView>(R.id.medalIv)?.visible()
                requireView().findViewById<AppCompatImageView>(R.id.garageIv)?.visible()
                requireView().findViewById<AppCompatImageView>(R.id.avatarIv)?.visible()
                requireView().findViewById<AppCompatImageView>(R.id.giftsIv)?.visible()
                requireView().findViewById<TouchDownImageView>(R.id.relationShop)?.also{
                    // as wide as its word, Store, which lies over the picture
                    it.layoutParams?.also { pa ->
                        pa.width = getDpInt(44)
                        pa.height = getDpInt(25)
                    }
                    it.setImageResource(R.mipmap.ic_relation_shop_s_vip)
                }
                //s vip改造
                requireView().findViewById<RecyclerView>(R.id.medalRecycler)?.setBackgroundResource(R.drawable.bg_s_vip_dress_10)
                requireView().findViewById<AppCompatTextView>(R.id.garageSVipNumTV)?.visible()
                requireView().findViewById<RecyclerView>(R.id.garageRecycler)?.setBackgroundResource(R.drawable.bg_s_vip_dress_10)
                requireView().findViewById<AppCompatTextView>(R.id.avatarSVipNumTV)?.visible()
                requireView().findViewById<RecyclerView>(R.id.avatarRecycler)?.setBackgroundResource(R.drawable.bg_s_vip_dress_10)
                requireView().findViewById<RecyclerView>(R.id.giftsRecycler)?.setBackgroundResource(R.drawable.bg_s_vip_dress_10)
            } else {
                requireView().findViewById<AppCompatImageView>(R.id.familyLayBg)?.gone()
                requireView().findViewById<AppCompatImageView>(R.id.relationIv)?.gone()
                requireView().findViewById<AppCompatImageView>(R.id.contributionIv)?.gone()
                requireView().findViewById<AppCompatImageView>(R.id.medalIv)?.gone()
                requireView().findViewById<AppCompatImageView>(R.id.garageIv)?.gone()
                requireView().findViewById<AppCompatImageView>(R.id.avatarIv)?.gone()
                requireView().findViewById<AppCompatImageView>(R.id.giftsIv)?.gone()
                requireView().findViewById<TouchDownImageView>(R.id.relationShop)?.also{
                    // as wide as its word, Store, which lies over the picture
                    it.layoutParams?.also { pa ->
                        pa.width = getDpInt(44)
                        pa.height = getDpInt(18)
                    }
                    it.setImageResource(R.mipmap.ic_relation_shop)
                }
                //s vip改造
                requireView().findViewById<RecyclerView>(R.id.medalRecycler)?.setBackgroundResource(R.drawable.bg_15_1b1a1d_737373)
                requireView().findViewById<TextView>(R.id.medalMoreTv)?.text = resources.getString(R.string.see_all)
                requireView().findViewById<TextView>(R.id.medalMoreTv)?.setTextSize(TypedValue.COMPLEX_UNIT_DIP,13f)
                requireView().findViewById<TextView>(R.id.medalMoreTv)?.paint?.isFakeBoldText = false
                requireView().findViewById<AppCompatTextView>(R.id.garageSVipNumTV)?.gone()
                requireView().findViewById<RecyclerView>(R.id.garageRecycler)?.setBackgroundResource(R.drawable.bg_15_1b1a1d_737373)
                requireView().findViewById<AppCompatTextView>(R.id.avatarSVipNumTV)?.gone()
                requireView().findViewById<RecyclerView>(R.id.avatarRecycler)?.setBackgroundResource(R.drawable.bg_15_1b1a1d_737373)
                requireView().findViewById<RecyclerView>(R.id.giftsRecycler)?.setBackgroundResource(R.drawable.bg_15_1b1a1d_737373)
            }

            userId = userInfo.userId ?: ""
            isMySelf =
                userInfo.userId == UserAccountProvider.instance().userId
            // An empty ranking becomes three blank users, which are later padded to six so the row
            // always has six cells.
            if (value.topList.isNullOrEmpty()) {
                value.topList = arrayListOf(MinitypeUser(), MinitypeUser(), MinitypeUser())
            }
            // Hidden ranks apply only when isCache is false; in that case the grid and group are
            // hidden and the notice is shown.
            if (!isCache && value.isHideProfileRank){
                requireView().findViewById<RecyclerView>(R.id.contributionRecycler)?.gone()
                requireView().findViewById<TextView>(R.id.contributionHide)?.visible()
                requireView().findViewById<Group>(R.id.contribution_group)?.gone()
            }else{
                requireView().findViewById<TextView>(R.id.contributionHide)?.gone()
                requireView().findViewById<Group>(R.id.contribution_group)?.visible()
                requireView().findViewById<RecyclerView>(R.id.contributionRecycler)?.visible()
                value.topList?.let {
                    // Lists shorter than six are padded in place with blank users (for example, 2
                    // entries get 4 more), so topList must be mutable. The adapter always receives
                    // the first six entries in a six-column grid.
                    if (it.size < 6){
                        for (i in 0 until 6-it.size){
                            it.add(MinitypeUser())
                        }
                    }else{
                        it.subList(0,6)
                    }
                    val mAdapter = ContributionAdapter(it.subList(0,6))
                    mAdapter.isSVip = isSVip()
                    requireView().findViewById<RecyclerView>(R.id.contributionRecycler).layoutManager= GridLayoutManager(
                        context,
                        6,
                        RecyclerView.VERTICAL,
                        false
                    )
                    requireView().findViewById<RecyclerView>(R.id.contributionRecycler).adapter = mAdapter
                }
                // The ranking tap opens contributionUrl if it is present and records the behavior;
                // the additional record is sent only when isCache is true.
                requireView().findViewById<View>(R.id.contributionClickView)
                    ?.setOnClickListener {
                        /**个人主页-点击-我的贡献榜 */
                        if (isCache) {
                            AppApi.uploadBehavior("自己主页", null, "点击", "我的贡献榜")
                        }
                        value.contributionUrl?.let { it1 ->
                            Navigator.navToHtmlFullScreen(
                                context, it1,""
                            )
                        }
                        AppApi.uploadBehavior("个人页面", null, "点击", "贡献榜")
                    }
            }

            requireView().findViewById<TouchDownImageView>(R.id.relationShop)?.setOnClickListener {
                /**个人主页-点击-关系商城 */
                AppApi.uploadBehavior("自己主页", null, "点击", "关系商城")
                Navigator.navToDressUp(context, "relation")
            }
            // On one's own profile the relation data is saved to CommonInfoProvider and drawn
            // through onEvent, the same path later refresh events take. For other users it is
            // drawn straight from the response, with a missing cpRelationInfo treated as empty.
            value.relationInfo?.also {
                if (isMySelf) {
                    CommonInfoProvider.saveRelationInfo(it)
                    onEvent(EventRefreshRelationInfo())
                } else {
                    setCPLayout(it.cpRelationInfo ?: arrayListOf())
                    setRelationLayout(it.multiRelationList, it.friendCellSize, it.maxFriendCellSize)
                }
            }
            // Family data goes to MMKV under keys that end with the logged-in account's id. On
            // one's own profile the image URL is written every time; with isCache, the name, level
            // and image URL are also written, whichever profile is bound.
            requireView().findViewById<FamilyWidget>(R.id.familyLay)?.apply {
                if (isMySelf) {
                    MMKVUtil.instance.encodePrimitive(
                        "familyImgUrl" + (UserAccountProvider.instance()?.getUser()?.userId ?: ""), value.blackHole?.achAnimationUrl ?: ""
                    )
                }
                if (isCache) {
                    MMKVUtil.instance.encodePrimitive(
                        "familyName" + (UserAccountProvider.instance()?.getUser()?.userId ?: ""),
                        value.blackHoleAchievementName ?: ""
                    )
                    MMKVUtil.instance.encodePrimitive(
                        "familyLevel" + (UserAccountProvider.instance()?.getUser()?.userId ?: ""),
                        value.blackHoleLevel ?: ""
                    )
                    MMKVUtil.instance.encodePrimitive(
                        "familyImgUrl" + (UserAccountProvider.instance()?.getUser()?.userId
                            ?: ""), value.blackHole?.achAnimationUrl ?: ""
                    )
                }
                setFamilyLevel(
                    value.blackHoleAchievementUrl ?: "",
                    value.blackHoleLevel,
                    value.blackHoleAchievementName,
                    value.blackHoleMembersNum
                )
                // The family widget gets a click handler only when a detail URL is present.
                if (!value.blackHoleDetailJumpUrl.isNullOrBlank()) {
                    this.setOnClickListener {
                        Navigator.navToHtmlFullScreen(
                            this.context,
                            value.blackHoleDetailJumpUrl ?: "",
                            ""
                        )
                    }
                }
            }
            // Medals, mounts and head dresses are requested on every bind.
            getProfileMedals()
            val medalGroup = requireView().findViewById<Group>(R.id.medalGroup)
            val garageGroup = requireView().findViewById<Group>(R.id.garageGroup)
            val avatarGroup = requireView().findViewById<Group>(R.id.avatarGroup)
            // The groups' visibility is read as it stands when this line runs. If any of the three
            // groups is gone, the gift grid has no adapter and no request is pending, the gift
            // list is requested now instead of waiting for a scroll.
            if((medalGroup.visibility == View.GONE) || (garageGroup.visibility == View.GONE) || (avatarGroup.visibility == View.GONE)){
                if((requireView().findViewById<RecyclerView>(R.id.giftsRecycler)?.adapter == null) && (!isStart)){
                    getProfileGiftList()
                }
            }
            // Lazy gift load: on each scroll, if any part of the gifts header is visible and the
            // gift grid is still empty with no request pending, the gift list is fetched.
            requireView().findViewById<NestedScrollView>(R.id.root)
                ?.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { _, _, _, _, _ ->
                    val scrollBounds = Rect()
                    requireView().findViewById<NestedScrollView>(R.id.root).getHitRect(scrollBounds)
                    if (requireView().findViewById<AppCompatTextView>(R.id.gifts).getLocalVisibleRect(scrollBounds)) {
                        //View is visible
                        if((requireView().findViewById<RecyclerView>(R.id.giftsRecycler)?.adapter == null) && (!isStart)){
                            getProfileGiftList()
                        }
                    }
                })
        }
    }
    override fun onDestroyView() {
        super.onDestroyView()
        // Pairs with the registration in initView so that a destroyed view stops receiving events.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }
    /**
     * Redraws the CP card and relation grid from CommonInfoProvider, but only on one's own
     * profile. bindData calls it directly after saving relation info, and any other sender of
     * EventRefreshRelationInfo triggers the same redraw.
     */
    @Subscribe
    fun onEvent(@Suppress("UNUSED_PARAMETER") event: EventRefreshRelationInfo) {
        if (isMySelf) {
            CommonInfoProvider.relationInfo?.also {
                setCPLayout(CommonInfoProvider.relationInfo.cpRelationInfo)
                setRelationLayout(CommonInfoProvider.relationInfo.multiRelationList, CommonInfoProvider.relationInfo.friendCellSize, CommonInfoProvider.relationInfo.maxFriendCellSize)
            }
        }
    }

    /**
     * Opens RelationOperateDialog for a relation of the given type toward the given user. The
     * invite, flagged true, is stored in NativeDataHolder under the dialog's relationInvite key
     * before the dialog is shown, and a null avatar becomes an empty string.
     */
    private fun showRelationOperateDialog(type: String, touserId :String?, tousernickName:String?, touserHeadImg:String?){
        // The dialog opens only when id and nickname are non-blank; otherwise the tap does
        // nothing. The avatar may be empty.
        if (!touserId.isNullOrBlank() && !tousernickName.isNullOrBlank()){
            NativeDataHolder.saveData(RelationOperateDialog.relationInvite, RelationOperateDialog.RelationInvite(
                type, true, touserId
                , tousernickName, touserHeadImg ?: ""
            )
            )
            val dialog= RelationOperateDialog()
            dialog.show(this.childFragmentManager,"RelationOperateDialog",activity)
        }

    }
    /**
     * Shows the relation type menu next to anchorView, centered horizontally, below the anchor
     * when there is room and above it otherwise. Each of the three buttons passes its type string
     * to callback and then closes the popup.
     */
    fun showCustomPopup(anchorView: View,callback : (String) -> Unit) {
        val inflater = LayoutInflater.from(anchorView.context)
        val popupView = inflater.inflate(R.layout.layout_popup_relation_menu, null)
        // Because the popup is focusable, has a transparent background and accepts outside
        // touches, it closes when the user taps outside it.
        val popupWindow = PopupWindow(
            popupView,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            true
        )

        // 设置弹出窗口的属性
        popupWindow.elevation = 8f
        popupWindow.isOutsideTouchable = true
        popupWindow.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        // 获取宽度和高度
        popupView.measure(
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )
        // The view is measured with UNSPECIFIED specs before it is shown so its natural size is
        // known for positioning. offsetX centers it: an anchor 300 px wide and a popup 200 px wide
        // give (300 - 200) / 2 = 50.
        val popupWidth = popupView.measuredWidth
        val popupHeight = popupView.measuredHeight

        // 计算居中位置
        val offsetX = (anchorView.width - popupWidth) / 2

        // 设置点击事件
        popupView.findViewById<MaterialButton>(R.id.friend_menu).setOnClickListener {
            callback("friendCard")
            popupWindow.dismiss()
        }

        popupView.findViewById<MaterialButton>(R.id.brother_menu).setOnClickListener {
            callback("brotherCard")
            popupWindow.dismiss()
        }

        popupView.findViewById<MaterialButton>(R.id.sister_menu).setOnClickListener {
            callback("sistersCard")
            popupWindow.dismiss()
        }

        // 显示弹出窗口
        val location = IntArray(2)
        anchorView.getLocationOnScreen(location)
        val anchorY = location[1]
        val anchorHeight = anchorView.height

        // Space below is measured from the anchor's bottom on screen to the full system display
        // height; for example, a 2000 px screen with an anchor top at 1800 and height 100 leaves
        // 100 px.
        val screenHeight = Resources.getSystem().displayMetrics.heightPixels
        val spaceBelow = screenHeight - (anchorY + anchorHeight)

        // 检查是否有足够空间显示在下方
        if (spaceBelow >= popupHeight) {
            // With enough room, the popup drops down but is shifted up 40 px so it overlaps the
            // anchor's bottom edge.
            popupWindow.showAsDropDown(anchorView, offsetX, -40)
        } else {
            // Without enough room, the offset raises the popup by the anchor height plus the popup
            // height so its bottom lines up with the anchor's top; for example, an anchor of 100
            // and a popup of 150 give -250.
            popupWindow.showAsDropDown(anchorView, offsetX, -(anchorHeight + popupHeight))
        }
    }
}
