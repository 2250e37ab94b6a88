/*
 * Shows the user's bag of props as tabs, with one pager fragment per prop category, and previews
 * mount entry animations over the page. initView fills the type-id-to-title map and registers with
 * EventBus. initData sets up the pager and calls loadData, whose result goes through bindData to
 * rebuild the fragments and indicator titles, opening the tab that holds the prop id from the
 * intent. Preview events either load the avatar with Glide first (animation type "2") or go
 * straight to playUserInMountAnim, which queues a download when the animation is missing and
 * replays it when EventDownloadAnimationSuccess arrives. dressEntity and tempHeadImg carry the
 * last preview request between those steps.
 */
package com.bribemex.kisslive.ui.activity

import android.animation.Animator
import android.animation.ObjectAnimator
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.TextUtils
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.lifecycle.lifecycleScope
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.bribemex.kisslive.R
import com.bribemex.kisslive.engine.provider.UserAccountProvider
import com.bribemex.kisslive.eventbus.EventDownloadAnimationSuccess
import com.bribemex.kisslive.eventbus.EventPreviewMount
import com.bribemex.kisslive.eventbus.EventRefreshMyBag
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.model.DressEntity
import com.bribemex.kisslive.model.PropEntity
import com.bribemex.kisslive.navigate.Navigator
import com.bribemex.kisslive.net.apis.AppApi
import com.bribemex.kisslive.net.apis.UserApi
import com.bribemex.kisslive.net.bean.resp.RespMyPack
import com.bribemex.kisslive.net.download.AnimationDownloader
import com.bribemex.kisslive.net.okhttp.def.DefaultSubscriber
import com.bribemex.kisslive.net.util.TouchUtil
import com.bribemex.kisslive.room.ui.base.BaseAnimationView
import com.bribemex.kisslive.svga.SVGADispatcher
import com.bribemex.kisslive.ui.activity.base.BaseActivity
import com.bribemex.kisslive.ui.adapter.BaseFragmentPagerAdapter
import com.bribemex.kisslive.ui.fragment.MyBagFragment
import com.bribemex.kisslive.ui.fragment.base.BaseFragment
import com.bribemex.kisslive.ui.view.ImageTextView
import com.bribemex.kisslive.ui.view.SystemBarPlaceHolder
import com.bribemex.kisslive.ui.widget.TouchDownImageView
import com.bribemex.kisslive.util.StringUtil
import com.bribemex.kisslive.util.ViewUtil
import com.bribemex.kisslive.util.coroutines.CoroutinesUtil
import com.bribemex.kisslive.util.getCpHeadMap
import com.bribemex.kisslive.util.dpInt
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.parseNick
import com.bribemex.kisslive.util.toJson
import com.bribemex.kisslive.util.toast
import com.bribemex.kisslive.util.visible
import com.linkdev.rtlviewpager.views.RtlViewPager
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@Layout(R.layout.activity_my_bag)
class MyBagActivity : BaseActivity() {
    /**
     * Tab to select; set by page selection and recomputed by bindData from the intent's prop id.
     */
    private var defaultIndex = 0
    /**
     * Last preview request, kept so the download-success event can match it by animation name and
     * replay it.
     */
    private var dressEntity: DressEntity? = null
    /**
     * Animation view currently shown; released before it is replaced and in onDestroy.
     */
    private var mountView: BaseAnimationView? = null
    /**
     * Avatar bitmap from the last Glide load, reused when a preview is replayed after its download
     * finishes.
     */
    private var tempHeadImg: Bitmap? = null
    // Prop type id -> tab title
    private val localTitle: MutableMap<String, String> = mutableMapOf()
    /**
     * Replaced by a new list in bindData, and each adapter is built on whichever list is current
     * at that moment.
     */
    private var fragmentList: MutableList<BaseFragment> = mutableListOf()
    private var titleList: MutableList<String> = mutableListOf()

    /**
     * Loads the user's avatar as a bitmap and only then starts the preview, so the animation
     * starts from onResourceReady alone; the load is asynchronous and this method returns at once.
     */
    private fun getUserInHeadImage(
        animationName: String,
        animationUrl: String,
        animationType: String,
        inRoomColor: String,
        nickNameColor: String,
        nickName: String,
        costLevel: Int,
        headImg: String
    ) {
        try {
            val imageUrl = StringUtil.getImageUrl(headImg, "_100x100_50_100", false)
            Glide.with(mContext)
                .asBitmap()
                .load(imageUrl)
                .timeout(1000 * 60)
                .into(object : CustomTarget<Bitmap>() {
                    override fun onResourceReady(
                        resource: Bitmap,
                        transition: Transition<in Bitmap>?
                    ) {
                        // Cached so the replay in onEvent(EventDownloadAnimationSuccess) can reuse
                        // the same avatar without loading it again.
                        tempHeadImg = resource
                        playUserInMountAnim(
                            animationName,
                            animationUrl,
                            animationType,
                            inRoomColor,
                            nickNameColor,
                            nickName,
                            costLevel,
                            resource,
                            headImg
                        )
                    }

                    // Nothing to clear here; the bitmap is still referenced by tempHeadImg until
                    // onDestroy.
                    override fun onLoadCleared(placeholder: Drawable?) {}
                })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun initViewPager() {
        // Keeps up to four pages on each side of the current one alive, so their fragments are not
        // rebuilt when the user swipes between nearby tabs.
        findViewById<RtlViewPager>(R.id.bag_viewPager)?.offscreenPageLimit = 4
        findViewById<RtlViewPager>(R.id.bag_viewPager)?.adapter =
            BaseFragmentPagerAdapter(this.supportFragmentManager, fragmentList)
        findViewById<RtlViewPager>(R.id.bag_viewPager)?.addOnPageChangeListener(object :
            ViewPager.OnPageChangeListener {
            // Forwards pager movement to the indicator; scroll and selection go to badgeNavigator,
            // while scroll-state changes go to navigator.
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                findViewById<MagicIndicator>(R.id.bag_indicator)?.badgeNavigator?.onPageScrolled(
                    position,
                    positionOffset,
                    positionOffsetPixels
                )
            }

            override fun onPageSelected(position: Int) {
                // Keeps defaultIndex inside the fragment list even if the pager reports a position
                // past its end.
                if (position < fragmentList.size) {
                    defaultIndex = position
                }
                findViewById<MagicIndicator>(R.id.bag_indicator)?.badgeNavigator?.onPageSelected(position)
            }

            override fun onPageScrollStateChanged(state: Int) {
                findViewById<MagicIndicator>(R.id.bag_indicator)?.navigator?.onPageScrollStateChanged(state)
            }

        })
    }

    /**
     * Locks on the activity instance. dressEntity is recorded before the download check, so an
     * early return still leaves the request in place for the download-success event to match.
     */
    @Synchronized
    private fun playUserInMountAnim(
        animationName: String,
        animationUrl: String?,
        animationType: String,
        inRoomColor: String,
        nickNameColor: String,
        nickName: String?,
        costLevel: Int,
        bitmap: Bitmap?,
        headImg: String
    ) {
        dressEntity = DressEntity().apply {
            this.animationName = animationName
            this.animationType = animationType
            this.inRoomColor = inRoomColor
            this.nickNameColor = nickNameColor
        }
        // When the animation is not ready locally, it is queued for download and nothing plays
        // now; onEvent(EventDownloadAnimationSuccess) calls back into this method once the
        // download is done.
        if (!AnimationDownloader.checkDownloadMerge(animationName)) {
            AnimationDownloader.getInstance().addToDownloadList(
                animationName,
                animationUrl
            )
            return
        }
        // The previous view is released first so that only one mount animation is held at a time.
        mountView?.release()
        mountView = null
        mountView = SVGADispatcher.getInstance().loadMountView(
            "我的背包",
            mContext,
            animationName,
            animationType,
            inRoomColor,
            nickNameColor,
            nickName,
            costLevel,
            bitmap,
            headImg,
            getCpHeadMap(true)
        )
        // loadMountView may return null, in which case no view is added and no listener is set.
        if (mountView != null) {
            setMountAnimListener(mountView!!)
            // The view stays in mountLayView until the fade in setMountAnimListener ends and
            // clears the container.
            findViewById<FrameLayout>(R.id.mountLayView).addView(mountView?.animView)
        }
    }

    /**
     * Rebuilds all tabs from the pack. It returns without change when there are no items or when
     * localTitle is still empty. Items are grouped by tab title rather than by type id: an item
     * with propType "120" and one with "121" both map to the same treasure_chest string, so they
     * share one tab. Items whose propType is not in localTitle are dropped.
     */
    fun bindData(value: RespMyPack) {
        try {
            val list = value.infoList
            if (list.isNullOrEmpty() || localTitle.isEmpty()) {
                return
            }
            // The pager and indicator are first reset to an empty adapter before the new fragments
            // are built.
            fragmentList = mutableListOf()
            titleList = mutableListOf()
            findViewById<RtlViewPager>(R.id.bag_viewPager)?.adapter =
                BaseFragmentPagerAdapter(this.supportFragmentManager, fragmentList)
            findViewById<MagicIndicator>(R.id.bag_indicator)?.badgeNavigator?.adapter?.notifyDataSetChanged()
            val data: MutableMap<String, MutableList<PropEntity>> = mutableMapOf()
            list.forEach { entity ->
                for (it in localTitle) {
                    val typeId = it.key
                    val typeName = it.value
                    if (typeId == entity.propType) {
                        if (data.containsKey(typeName)) {
                            data[typeName]?.add(entity)
                        } else {
                            data[typeName] = mutableListOf(entity)
                        }
                    }
                }
            }
            // mutableMapOf keeps insertion order, so tabs appear in the order each category is
            // first met in the server list.
            val fragments: MutableList<BaseFragment> = mutableListOf()
            val titles: MutableList<String> = mutableListOf()
            var propType = ""
            for (it in data) {
                val name = it.key
                val propList = it.value
                val typeFragment = MyBagFragment()
                val bundle = Bundle()
                bundle.putString(MyBagFragment.intentData, toJson(propList))
                typeFragment.arguments = bundle
                fragments.add(typeFragment)
                titles.add(name)
                // The intent's propId is checked against both pid and propId. When several
                // categories match, the last one iterated wins.
                if (propList.any { item -> item.pid == intent.getStringExtra("propId") || item.propId == intent.getStringExtra("propId") }) {
                    propType = name
                }
            }
            // indexOf gives -1 when propType is still "" or unmatched, and that falls back to the
            // first tab.
            defaultIndex = titles.indexOf(propType)
            if (defaultIndex == -1) {
                defaultIndex = 0
            }
            fragmentList.addAll(fragments)
            titleList.addAll(titles)
            findViewById<RtlViewPager>(R.id.bag_viewPager)?.adapter =
                BaseFragmentPagerAdapter(this.supportFragmentManager, fragmentList)
            findViewById<MagicIndicator>(R.id.bag_indicator)?.badgeNavigator?.adapter?.notifyDataSetChanged()

            // Clamped so the index passed to the indicator never exceeds the number of built
            // fragments.
            val currentActivity =
                if (defaultIndex < fragmentList.size) {
                    defaultIndex
                } else {
                    0
                }

            // The titles must be set before setViewPager below; the last argument is the initially
            // selected tab.
            findViewById<MagicIndicator>(R.id.bag_indicator)?.setBadgeTitles(
                titleList.toTypedArray(),
                resources.getColor(R.color.app_black),
                resources.getColor(R.color.gray3),
                18,
                14,
                true,
                resources?.getDrawable(R.drawable.shape_primary_24dp, null),
                ViewUtil.convertDIP2PX(mContext, 24),
                ViewUtil.convertDIP2PX(mContext, 3),
                false,
                6.dpInt,
                null, currentActivity
            )

            findViewById<MagicIndicator>(R.id.bag_indicator)?.setViewPager(findViewById<RtlViewPager>(R.id.bag_viewPager))
            findViewById<MagicIndicator>(R.id.bag_indicator)?.badgeNavigator?.adapter?.notifyDataSetChanged()

            // Selecting the pager item after the indicator is bound lets the indicator follow the
            // preselected tab.
            findViewById<RtlViewPager>(R.id.bag_viewPager)?.setCurrentItem(
                if (currentActivity < fragmentList.size) {
                    currentActivity
                } else {
                    0
                }
            )

        } catch (e: Exception) {
            // Any failure while building the tabs closes the screen instead of leaving a
            // half-built pager.
            e.printStackTrace()
            finishActivity()
        }
    }

    override fun initData() {
        // The pager and its listener are set up before loadData, so bindData finds them in place
        // when the response arrives.
        initViewPager()
        loadData()
        findViewById<TouchDownImageView>(R.id.backIv)?.setOnClickListener {
            finish()
        }
        findViewById<ImageTextView>(R.id.mineTv)?.setOnClickListener {
            Navigator.navToMyDressUp(mContext, "")
        }
    }

    /**
     * Maps prop type ids, compared with PropEntity.propType in bindData, to tab titles. Ids "120"
     * and "121" get the same title and so merge into one tab.
     */
    fun initLocalTitle() {
        localTitle.clear()
        val nameIdentity = resources.getString(R.string.name_identity_id)
        localTitle["127"] = nameIdentity
        val frames: String = resources.getString(R.string.frames)
        localTitle["1"] = frames
        val cars = resources.getString(R.string.cars)
        localTitle["2"] = cars
        val gifts = resources.getString(R.string.gifts)
        localTitle["3"] = gifts
        val ripple = resources.getString(R.string.ripple)
        localTitle["505"] = ripple
        val dress_profile = resources.getString(R.string.dress_profile)
        localTitle["507"] = dress_profile
        val dress_pop = resources.getString(R.string.dress_pop)
        localTitle["509"] = dress_pop
        val treasure_chest = resources.getString(R.string.treasure_chest)
        localTitle["120"] = treasure_chest
        val treasure_chest121 = resources.getString(R.string.treasure_chest)
        localTitle["121"] = treasure_chest121
    }

    override fun initView() {
        overridePendingTransition(0, 0)
        setupSystemBar()
        findViewById<SystemBarPlaceHolder>(R.id.systemHolder)?.initHeight()
        // This must run before any bindData call, because bindData returns early while localTitle
        // is empty.
        initLocalTitle()
        // Reports a page-view behavior for this screen.
        AppApi.uploadBehavior("背包页面", null, "浏览")
        // The guard keeps a second registration from throwing if initView runs again while still
        // registered.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    /**
     * Fetches the pack, and the subscription is disposed with the activity lifecycle. Every path,
     * whether API error, network error or success, dismisses the loading dialog it opens.
     * EventRefreshMyBag calls this again to reload.
     */
    fun loadData() {
        showLoadingDialog()
        UserApi.getMyPack().`as`(
            AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this))
        ).subscribe(object : DefaultSubscriber<RespMyPack>() {
            override fun onApiError(code: Int, msg: String?, content: Any?) {
                toast(msg)
                dismissLoadingDialog()
            }

            override fun onNetError(msg: String?) {
                toast(R.string.net_error)
                dismissLoadingDialog()
            }

            override fun onSuccess(pack: RespMyPack?) {
                try {
                    val list = pack?.infoList
                    // A null or empty pack shows the empty layout and hides the tabs and pager,
                    // leaving the previous fragments in the adapter.
                    if (pack == null || list.isNullOrEmpty()) {
                        findViewById<LinearLayout>(R.id.emptyLay)?.visible()
                        findViewById<MagicIndicator>(R.id.bag_indicator)?.gone()
                        findViewById<RtlViewPager>(R.id.bag_viewPager)?.gone()
                    } else {
                        findViewById<LinearLayout>(R.id.emptyLay)?.gone()
                        findViewById<MagicIndicator>(R.id.bag_indicator)?.visible()
                        findViewById<RtlViewPager>(R.id.bag_viewPager)?.visible()
                        bindData(pack)
                    }
                } catch (e: Exception) {
                    // This catches failures in the view toggling; bindData handles its own
                    // exceptions and finishes the activity.
                    e.printStackTrace()
                }
                dismissLoadingDialog()
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the animation and drops the cached bitmap so neither outlives the activity.
        mountView?.release()
        mountView = null
        tempHeadImg = null
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    /**
     * Delivered on the main thread. It replays the stored preview only when the finished download
     * has exactly the same animation name, compared case-sensitively.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventDownloadAnimationSuccess) {
        dressEntity?.apply {
            if (event.animationName.equals(dressEntity?.animationName, ignoreCase = false)) {
                playUserInMountAnim(
                    animationName = animationName ?: "",
                    animationUrl = horseDressAnimationUrl ?: "",
                    animationType = animationType,
                    inRoomColor = inRoomColor,
                    nickNameColor = nickNameColor,
                    nickName = parseNick(UserAccountProvider.instance().nickName),
                    costLevel = UserAccountProvider.instance().costLevel,
                    tempHeadImg,
                    UserAccountProvider.instance().headImg ?: "",
                )
            }
        }
    }

    /**
     * Uses the default thread mode, so the reload starts on whichever thread posts the event.
     */
    @Subscribe
    fun onEvent(event: EventRefreshMyBag) {
        loadData()
    }

    @Subscribe
    fun onEvent(event: EventPreviewMount) {
        // Previews that arrive in quick succession are dropped, which keeps rapid taps from
        // stacking animation loads.
        if (TouchUtil.isFastClick()) return
        event.entity?.apply {
            // Type "2" needs the avatar bitmap drawn into the animation, so the avatar is loaded
            // first. Other types play at once with no bitmap.
            if (TextUtils.equals(animationType, "2")) {
                getUserInHeadImage(
                    animationName = animationName ?: "",
                    animationUrl = horseDressAnimationUrl ?: "",
                    animationType = animationType,
                    inRoomColor = inRoomColor,
                    nickNameColor = nickNameColor,
                    nickName = parseNick(UserAccountProvider.instance().nickName),
                    costLevel = UserAccountProvider.instance().costLevel,
                    UserAccountProvider.instance().headImg ?: ""
                )
            } else {
                playUserInMountAnim(
                    animationName = animationName ?: "",
                    animationUrl = horseDressAnimationUrl ?: "",
                    animationType = animationType,
                    inRoomColor = inRoomColor,
                    nickNameColor = nickNameColor,
                    nickName = parseNick(UserAccountProvider.instance().nickName),
                    costLevel = UserAccountProvider.instance().costLevel,
                    bitmap = null,
                    UserAccountProvider.instance().headImg ?: ""
                )
            }
        }
    }

    /**
     * When the animation finishes, the view fades from alpha 1 to 0 over 300 ms. The mount
     * container is then emptied in lifecycleScope, so a finish after destroy does not touch the
     * views.
     */
    private fun setMountAnimListener(animView: BaseAnimationView) {
        animView.setCallBack(object : BaseAnimationView.AnimCallBack {
            override fun onAnimStarted() {}

            override fun onAnimFinished() {
                runOnUiThread {
                    // The fade is built and started inside runOnUiThread, since it animates a
                    // view.
                    val alphaAnimator = ObjectAnimator.ofFloat(animView.animView, "alpha", 1f, 0f)
                    alphaAnimator.duration = 300
                    alphaAnimator.addListener(object : Animator.AnimatorListener {
                        override fun onAnimationStart(animation: Animator) {}
                        override fun onAnimationEnd(animation: Animator) {
                            CoroutinesUtil.launchMain(lifecycleScope) {
                                // This removes every child of mountLayView, not only this
                                // animation's view.
                                findViewById<FrameLayout>(R.id.mountLayView).removeAllViews()
                            }
                        }

                        override fun onAnimationCancel(animation: Animator) {}
                        override fun onAnimationRepeat(animation: Animator) {}
                    })
                    alphaAnimator.start()
                }
            }
        })
    }
}
