/*
 * Shows the dress-up store. A catalogue request fills an optional banner and a pager of item
 * fragments, one for each page type the server lists, and picks the opening page from an intent
 * extra or from the server's default. An EventPreviewMount event asks for a mount preview. The
 * activity then either queues the animation for download or plays it over the page in mountLay;
 * when the animation type is "2", it loads the user's avatar first. The last requested preview is
 * kept in dressEntity so that an EventDownloadAnimationSuccess can replay it once the file
 * arrives. Event registration, the current animation view and the cached avatar are cleared when
 * the window detaches.
 */
package com.bribemex.kisslive.ui.activity

import android.animation.Animator
import android.animation.ObjectAnimator
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout

import androidx.lifecycle.lifecycleScope
import androidx.viewpager.widget.ViewPager

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.bribemex.kisslive.R
import com.bribemex.kisslive.engine.provider.UserAccountProvider
import com.bribemex.kisslive.eventbus.EventDownloadAnimationSuccess
import com.bribemex.kisslive.eventbus.EventPreviewMount
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.model.BannerEntity
import com.bribemex.kisslive.model.DressEntity
import com.bribemex.kisslive.navigate.NavUtil
import com.bribemex.kisslive.navigate.Navigator
import com.bribemex.kisslive.net.apis.AppApi
import com.bribemex.kisslive.net.apis.UserApi
import com.bribemex.kisslive.net.bean.resp.RespDressUp
import com.bribemex.kisslive.net.download.AnimationDownloader
import com.bribemex.kisslive.net.okhttp.def.DefaultSubscriber
import com.bribemex.kisslive.net.util.TouchUtil
import com.bribemex.kisslive.room.ui.base.BaseAnimationView
import com.bribemex.kisslive.svga.SVGADispatcher
import com.bribemex.kisslive.ui.activity.base.BaseActivity
import com.bribemex.kisslive.ui.adapter.BaseFragmentPagerAdapter
import com.bribemex.kisslive.ui.fragment.HeadDressFragment
import com.bribemex.kisslive.ui.fragment.HorseDressFragment
import com.bribemex.kisslive.ui.fragment.PopDressFragment
import com.bribemex.kisslive.ui.fragment.ProfileDressFragment
import com.bribemex.kisslive.ui.fragment.PropDressFragment
import com.bribemex.kisslive.ui.fragment.RelationFragment
import com.bribemex.kisslive.ui.fragment.RoomBgDressFragment
import com.bribemex.kisslive.ui.fragment.base.BaseFragment
import com.bribemex.kisslive.ui.view.GlideImageLoader
import com.bribemex.kisslive.ui.view.ImageTextView
import com.bribemex.kisslive.ui.view.SystemBarPlaceHolder
import com.bribemex.kisslive.ui.widget.TouchDownImageView
import com.bribemex.kisslive.util.CollectionUtil
import com.bribemex.kisslive.util.getCpHeadMap
import com.bribemex.kisslive.util.parseNick
import com.bribemex.kisslive.util.StringUtil
import com.bribemex.kisslive.util.toast
import com.bribemex.kisslive.util.ViewUtil
import com.bribemex.kisslive.util.coroutines.CoroutinesUtil
import com.bribemex.kisslive.util.mmkv.MMKVUtil
import com.linkdev.rtlviewpager.views.RtlViewPager
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import com.youth.oldbanner.OldBanner

import net.lucode.hackware.magicindicator.MagicIndicator

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The layout resource comes from the Layout annotation; no view inflation appears in this class.
 */
@Layout(R.layout.activity_dress_up_list)
class DressUpActivity : BaseActivity() {

    /**
     * Pages in the order of the server's pageList. An index here is the pager position that
     * onPageSelected receives, and it must stay aligned with the title list and shownTypes.
     * Entries are only ever appended, so a second bindData call would add to the existing pages.
     */
    private val fragmentList = arrayListOf<BaseFragment>()

    /**
     * The most recent preview request, rebuilt by every playUserInMountAnim call. onEvent for a
     * finished download compares its animationName with the downloaded one and replays it. It is
     * null until the first preview.
     */
    private var dressEntity: DressEntity? = null
    /**
     * Avatar bitmap from the last completed Glide load in getUserInHeadImage. It is passed to the
     * replay after a download and cleared on detach.
     */
    private var tempHeadImg: Bitmap? = null

    /**
     * Page type requested through the defaultFlagDressUp extra. While it is empty, the server's
     * defaultIndex decides the opening page.
     */
    private var defaultIndexDressUp = ""

    /**
     * Builds the whole page from one catalogue response. Any exception is caught and printed,
     * which leaves whatever views were already set up in place.
     */
    private fun bindData(data: RespDressUp) {
        try {
            val dressBannerList = data.dressBannerList
            // The banner is made visible only when the response has banner entries; otherwise it
            // keeps its layout visibility.
            if (!dressBannerList.isNullOrEmpty()) {
                val banner = findViewById<OldBanner>(R.id.banner)
                banner?.visibility = View.VISIBLE
                // srcList is built in the same order as dressBannerList, so the click position
                // passed to the listener indexes the matching banner entity.
                val srcList = ArrayList<String>().apply {
                    for (item in dressBannerList) {
                        add(StringUtil.getImageUrl(item.imageUrl, ""))
                    }
                }
                findViewById<OldBanner>(R.id.banner)?.setOnBannerListener {
                    NavUtil.nav(mContext, dressBannerList[it])
                }
                // Slides change every 5000 ms, and corners are rounded by 8 dp converted to
                // pixels.
                findViewById<OldBanner>(R.id.banner)?.setImageLoader(GlideImageLoader())
                    ?.setRoundCorner(ViewUtil.convertDIP2PX(mContext, 8))
                    ?.setImages(srcList)
                    ?.setDelayTime(5000)
                    ?.start()
            }

            // title and shownTypes grow only for the page types handled below; an unknown type
            // adds no fragment and no title.
            val title = ArrayList<String>()
            val pageList = data.pageList
            val shownTypes = ArrayList<String>()
            for (type in pageList) {
                when (type) {
                    "profile" -> {
                        fragmentList.add(ProfileDressFragment())
                        title.add(resources.getString(R.string.dress_profile))
                    }

                    "pop" -> {
                        fragmentList.add(PopDressFragment())
                        title.add(resources.getString(R.string.dress_pop))
                    }

                    "head" -> {
                        fragmentList.add(HeadDressFragment())
                        title.add(resources.getString(R.string.frames))
                    }

                    "room" -> {
                        fragmentList.add(RoomBgDressFragment())
                        title.add(resources.getString(R.string.dress_room_bg))
                    }

                    "horse" -> {
                        fragmentList.add(HorseDressFragment())
                        title.add(resources.getString(R.string.cars))
                    }

                    "props" -> {
                        fragmentList.add(PropDressFragment())
                        title.add(resources.getString(R.string.prop))
                    }

                    "relation" -> {
                        fragmentList.add(RelationFragment())
                        title.add(resources.getString(R.string.special))
                    }
                }
                // Records the type only if this pass added a title, which keeps shownTypes
                // index-aligned with the pages. For pageList [profile, x, head]: profile makes the
                // sizes 1 and 0 and is added, x leaves them at 1 and 1 and is skipped, and head
                // makes them 2 and 1 and is added, giving [profile, head].
                if (title.size > shownTypes.size) shownTypes.add(type)
            }

            val adapter = BaseFragmentPagerAdapter(supportFragmentManager, fragmentList)
            findViewById<RtlViewPager>(R.id.viewPager)?.adapter = adapter
            findViewById<MagicIndicator>(R.id.indicator)?.setTitles(
                title.toTypedArray(),
                resources.getColor(R.color.app_black),
                resources.getColor(R.color.gray3),
                18, 14, true,
                R.drawable.shape_primary_24dp,
                ViewUtil.convertDIP2PX(mContext, 24),
                ViewUtil.convertDIP2PX(mContext, 3),
                false
            )
            findViewById<MagicIndicator>(R.id.indicator)?.bindViewPager(findViewById<RtlViewPager>(R.id.viewPager))
            // Every page except the relation page hides roleTv. Each selection also reports its
            // own click label through uploadBehavior.
            findViewById<RtlViewPager>(R.id.viewPager)?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                }

                override fun onPageSelected(select: Int) {
                    val fragment = fragmentList[select]
                    when (fragment) {
                        is HeadDressFragment -> {
                            val roleTv = findViewById<ImageTextView>(R.id.roleTv)
                            roleTv?.visibility = View.GONE
                            AppApi.uploadBehavior("个性装扮页面", null, "点击", "头饰")
                        }
                        is HorseDressFragment -> {
                            val roleTv = findViewById<ImageTextView>(R.id.roleTv)
                            roleTv?.visibility = View.GONE
                            AppApi.uploadBehavior("个性装扮页面", null, "点击", "坐骑")
                        }
                        is PropDressFragment -> {
                            val roleTv = findViewById<ImageTextView>(R.id.roleTv)
                            roleTv?.visibility = View.GONE
                            AppApi.uploadBehavior("个性装扮页面", null, "点击", "道具")
                        }
                        is ProfileDressFragment -> {
                            val roleTv = findViewById<ImageTextView>(R.id.roleTv)
                            roleTv?.visibility = View.GONE
                            AppApi.uploadBehavior("个性装扮页面", null, "点击", "资料卡")
                        }
                        is RoomBgDressFragment -> {
                            val roleTv = findViewById<ImageTextView>(R.id.roleTv)
                            roleTv?.visibility = View.GONE
                            AppApi.uploadBehavior("个性装扮页面", null, "点击", "聊天室背景")
                        }
                        is PopDressFragment -> {
                            val roleTv = findViewById<ImageTextView>(R.id.roleTv)
                            roleTv?.visibility = View.GONE
                            AppApi.uploadBehavior("个性装扮页面", null, "点击", "聊天气泡")
                        }
                        is RelationFragment -> {
                            // The relation page shows roleTv and binds it to open the rule page,
                            // whose URL is read from MMKV under relationRuleWebUrl. When that URL
                            // is missing or blank, a click only reports the behavior.
                            val roleTv = findViewById<ImageTextView>(R.id.roleTv)
                            roleTv?.let {
                                it.visibility = View.VISIBLE
                                it.setOnClickListener {
                                    AppApi.uploadBehavior("个性装扮页面", null, "点击", "关系卡", "关系卡规则")
                                    val relationRuleWebUrl = MMKVUtil.getInstance().decodePrimitive("relationRuleWebUrl", String::class.java)
                                    if (!relationRuleWebUrl.isNullOrBlank()) {
                                        Navigator.navToHtml(it.context, relationRuleWebUrl, "")
                                    }
                                }
                            }
                            AppApi.uploadBehavior("个性装扮页面", null, "点击", "关系卡")
                        }
                    }
                }

                override fun onPageScrollStateChanged(state: Int) {
                }
            })
            // Setting the limit to the page count means the pager keeps every page's fragment
            // instead of destroying those that leave the screen.
            findViewById<RtlViewPager>(R.id.viewPager)?.offscreenPageLimit = title.size
            // Hands each fragment the list from the response that matches its type. The order of
            // this loop does not matter, because each fragment receives only its own list.
            for (fragment in fragmentList) {
                when (fragment) {
                    is HeadDressFragment -> {
                        (fragment as HeadDressFragment).setData(data.headList)
                    }
                    is HorseDressFragment -> {
                        (fragment as HorseDressFragment).setData(data.horseList)
                    }
                    is PropDressFragment -> {
                        (fragment as PropDressFragment).setData(data.propsList)
                    }
                    is ProfileDressFragment -> {
                        (fragment as ProfileDressFragment).setData(data.profileBgList)
                    }
                    is RoomBgDressFragment -> {
                        (fragment as RoomBgDressFragment).setData(data.roomBgList)
                    }
                    is PopDressFragment -> {
                        (fragment as PopDressFragment).setData(data.popList)
                    }
                    is RelationFragment -> {
                        (fragment as RelationFragment).setData(data.relationList)
                    }
                    else -> {}
                }
            }
            // Set after the adapter and the page listener are attached, using the index chosen by
            // filterDefaultIndex from the aligned shownTypes.
            findViewById<RtlViewPager>(R.id.viewPager)?.currentItem =
                filterDefaultIndex(shownTypes, data.defaultIndex)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Returns the position of the requested page type in pageList. It returns the server's
     * defaultIndex instead when no type was requested, when the list is empty, or when the type is
     * not among the shown pages. For pageList [profile, head] and defaultIndexDressUp head it
     * returns 1; with room it returns defaultIndex unchanged.
     */
    private fun filterDefaultIndex(pageList: ArrayList<String>, defaultIndex: Int): Int {
        if (defaultIndexDressUp.isNotBlank() && !CollectionUtil.isEmpty(pageList)) {
            if (pageList.contains(defaultIndexDressUp)) {
                for (i in pageList.indices) {
                    val pageTypeItem = pageList[i]
                    if (pageTypeItem == defaultIndexDressUp) {
                        return i
                    }
                }
            }
        }
        return defaultIndex
    }


    /**
     * Starts the catalogue request; the pages are built later, in its success callback.
     */
    override fun initData() {
        loadData()
    }

    /**
     * Loads the user's avatar as a bitmap with a 60 s timeout. Only when the bitmap is ready does
     * it cache it in tempHeadImg and start the preview with it. onLoadFailed is not overridden, so
     * a failed load plays no preview for that request.
     */
    private fun getUserInHeadImage(animationName: String, animationUrl: String, animationType: String, inRoomColor: String, nickNameColor: String, nickName: String, vipLevel: Int, headImg: String) {
        try {
            Glide.with(mContext)
                .asBitmap()
                .load(
                    StringUtil.getImageUrl(
                        headImg,
                        "_100x100_50_100", false
                    )
                )
                .timeout(60 * 1000)
                .into(object : CustomTarget<Bitmap?>() {
                    override fun onLoadCleared(placeholder: Drawable?) {}
                    override fun onResourceReady(
                        resource: Bitmap,
                        transition: Transition<in Bitmap?>?
                    ) {
                        // Both Exception and Error from the preview setup are caught, so neither
                        // escapes the Glide callback.
                        try {
                            tempHeadImg = resource
                            playUserInMountAnim(
                                animationName,
                                animationUrl,
                                animationType,
                                inRoomColor,
                                nickNameColor,
                                nickName,
                                vipLevel,
                                resource,
                                headImg
                            )
                        } catch (e: java.lang.Exception) {
                            e.printStackTrace()
                        } catch (e: java.lang.Error) {
                            e.printStackTrace()
                        }
                    }
                })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Synchronized on the activity, so preview requests arriving from the posting thread and from
     * the main thread do not interleave while mountView is swapped.
     */
    @Synchronized
    private fun playUserInMountAnim(animationName: String, animationUrl: String, animationType: String, inRoomColor: String, nickNameColor: String, nickName: String, vipLevel: Int, userHeadImageBitmap: Bitmap?, headImg: String) {
        // Stored before the download check so that a later download-success event can find and
        // replay this request.
        dressEntity = DressEntity().apply {
            this.animationName = animationName
            this.horseDressAnimation = animationUrl
            this.animationType = animationType
            this.inRoomColor = inRoomColor
            this.nickNameColor = nickNameColor
        }
        // When checkDownloadMerge reports false, the animation is only queued for download. The
        // preview then plays later from onEvent(EventDownloadAnimationSuccess).
        if (!AnimationDownloader.checkDownloadMerge(animationName)) {
            AnimationDownloader.getInstance().addToDownloadList(animationName, animationUrl)
        } else {
            // Releases the previous animation view before creating the next, so mountView holds at
            // most one preview at a time.
            mountView?.release()
            mountView = null
            mountView = SVGADispatcher.getInstance().loadMountView(
                "商城",
                mContext,
                animationName,
                animationType,
                inRoomColor,
                nickNameColor,
                nickName,
                vipLevel,
                userHeadImageBitmap,
                headImg,
                getCpHeadMap(true)
            )
            // A null result from loadMountView sets no callback and leaves mountLay unchanged.
            if (null != mountView) {
                setMountAnimListener(mountView)
                findViewById<FrameLayout>(R.id.mountLay).addView(mountView?.animView)
            }
        }
    }

    override fun initView() {
        // Registration is guarded because EventBus rejects registering the same subscriber twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }

        setupSystemBar()
        findViewById<SystemBarPlaceHolder>(R.id.systemHolder).initHeight()

        AppApi.uploadBehavior("个性装扮页面", null, "浏览")

        val intent = intent
        if (intent != null) {
            // A blank or missing extra keeps defaultIndexDressUp empty, which leaves the choice of
            // opening page to the server.
            val defaultFlagDressUp = intent.getStringExtra("defaultFlagDressUp")
            if (!defaultFlagDressUp.isNullOrBlank()) {
                defaultIndexDressUp = defaultFlagDressUp
            }
        }

        findViewById<TouchDownImageView>(R.id.backIv)?.setOnClickListener {
            finish()
        }

        findViewById<ImageTextView>(R.id.mineTv)?.setOnClickListener {
            AppApi.uploadBehavior("个性装扮页面", null, "点击", "我的")
            Navigator.navToMyDressUp(mContext, "")
        }
    }

    fun loadData() {
        showLoading()
        // AutoDispose disposes the subscription with the activity lifecycle, so the callbacks
        // below stop once that scope ends.
        UserApi.getDressUp()
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
            .subscribe(object : DefaultSubscriber<RespDressUp?>() {
                override fun onSuccess(data: RespDressUp?) {
                    // A successful response with no body is handled like a network failure and
                    // shows the net_error toast.
                    if (data != null) {
                        bindData(data)
                    } else {
                        onNetError(null)
                    }
                    hideLoading()
                }

                override fun onApiError(code: Int, msg: String?, data: Any?) {
                    toast(msg)
                    hideLoading()
                }

                override fun onNetError(msg: String?) {
                    toast(R.string.net_error)
                    hideLoading()
                }
            })
    }

    /**
     * Cleanup runs on window detach: the cached avatar is dropped, the preview view is released,
     * and the EventBus registration made in initView is removed.
     */
    override fun onDetachedFromWindow() {
        tempHeadImg = null
        mountView?.release()
        mountView = null
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        super.onDetachedFromWindow()
    }

    /**
     * 资源下载完成后播放预览的坐骑动画
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventDownloadAnimationSuccess) {
        // Nothing plays unless a preview was requested first. The match uses contains, so any
        // event name that includes the stored animationName counts as this preview. Nickname,
        // level and avatar URL are read again from UserAccountProvider, and the bitmap is whatever
        // tempHeadImg currently holds.
        dressEntity?.let {
            if (event.animationName!!.contains(it.animationName)) {
                playUserInMountAnim(
                    it.animationName,
                    event.animationUrl ?: "",
                    it.animationType,
                    it.inRoomColor,
                    it.nickNameColor,
                    UserAccountProvider.instance().nickName.parseNick() ?: "",
                    UserAccountProvider.instance().costLevel,
                    tempHeadImg,
                    UserAccountProvider.instance().headImg ?: ""
                )
            }
        }
    }

    fun showLoading() {
        showLoadingDialog()
    }

    fun hideLoading() {
        dismissLoadingDialog()
    }

    /**
     * With no threadMode given, this runs on the posting thread. A request that
     * TouchUtil.isFastClick flags is dropped. Type "2" loads the avatar bitmap before playing; any
     * other type plays at once with no bitmap.
     */
    @Subscribe
    fun onEvent(event: EventPreviewMount) {
        if (TouchUtil.isFastClick()) {
            return
        }
        val entity = event.entity
        if (entity != null) {
            if (TextUtils.equals(entity.animationType, "2")) {
                getUserInHeadImage(
                    entity.animationName ?: "",
                    entity.horseDressAnimation ?: "",
                    entity.animationType,
                    entity.inRoomColor,
                    entity.nickNameColor,
                    UserAccountProvider.instance().nickName.parseNick() ?: "",
                    UserAccountProvider.instance().costLevel,
                    UserAccountProvider.instance().headImg ?: ""
                )
            } else {
                playUserInMountAnim(
                    entity.animationName ?: "",
                    entity.horseDressAnimation ?: "",
                    entity.animationType,
                    entity.inRoomColor,
                    entity.nickNameColor,
                    UserAccountProvider.instance().nickName.parseNick() ?: "",
                    UserAccountProvider.instance().costLevel,
                    null,
                    UserAccountProvider.instance().headImg ?: ""
                )
            }
        }
    }

    /**
     * 坐骑进出场动画监听
     */
    private fun setMountAnimListener(view: BaseAnimationView?) {
        // view cannot be null inside the callback, because setCallBack is reached only through
        // view?.; this lets the animator use view.animView directly.
        view?.setCallBack(object : BaseAnimationView.AnimCallBack {
            override fun onAnimStarted() {}

            // When the mount animation ends, its view fades from alpha 1 to 0 over 300 ms on the
            // UI thread, and when the fade ends every child of mountLay is removed. mountView
            // itself stays set until the next preview or the detach releases it.
            override fun onAnimFinished() {
                runOnUiThread {
                    val animator = ObjectAnimator.ofFloat(view.animView, "alpha", 1f, 0f)
                    animator.setDuration(300)
                    animator.addListener(object : Animator.AnimatorListener {
                        override fun onAnimationStart(animation: Animator) {}
                        override fun onAnimationEnd(animation: Animator) {
                            CoroutinesUtil.launchMain(lifecycleScope) {
                                val mountLay = findViewById<FrameLayout?>(R.id.mountLay)
                                mountLay?.removeAllViews()
                            }
                        }

                        override fun onAnimationCancel(animation: Animator) {}
                        override fun onAnimationRepeat(animation: Animator) {}
                    })
                    animator.start()
                }
            }
        })
    }

    /**
     * Current preview animation view. playUserInMountAnim replaces it after releasing the old one,
     * and it is released on detach.
     */
    private var mountView: BaseAnimationView? = null

}
