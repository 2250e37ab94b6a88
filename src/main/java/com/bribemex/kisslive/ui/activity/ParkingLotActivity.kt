/*
 * Shows a two-column grid of parked vehicles and plays a vehicle's entry (mount) animation when an
 * item is tapped. The injected presenter loads the list and bindData builds the adapter, whose
 * play listener resolves the animation URL and either loads the owner's head image first or plays
 * at once. playUserInMountAnim records each request in dressEntity. If the animation is not yet
 * downloaded, it queues the download and returns, and the EventBus download-success event replays
 * the recorded request. mountView, tempHeadImg and dressEntity are shared across these paths, and
 * EventBus is registered in initView and unregistered in onDestroy.
 */
package com.bribemex.kisslive.ui.activity

import android.animation.Animator
import android.animation.ObjectAnimator
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.widget.FrameLayout
import android.widget.TextView

import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

import com.bribemex.kisslive.R
import com.bribemex.kisslive.app.CommonInfoProvider
import com.bribemex.kisslive.eventbus.EventDownloadAnimationSuccess
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.model.DressEntity
import com.bribemex.kisslive.model.ParkingLotEntity
import com.bribemex.kisslive.net.bean.resp.RespParkingLot
import com.bribemex.kisslive.net.download.AnimationDownloader
import com.bribemex.kisslive.net.util.TouchUtil
import com.bribemex.kisslive.presenter.PresenterParkingLot
import com.bribemex.kisslive.presenter.view.ViewParkingLot
import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.room.data.RoomMemberCache
import com.bribemex.kisslive.room.ui.base.BaseAnimationView
import com.bribemex.kisslive.svga.SVGADispatcher
import com.bribemex.kisslive.ui.activity.base.DaggerBaseActivity
import com.bribemex.kisslive.ui.adapter.ParkingLotAdapter
import com.bribemex.kisslive.ui.view.SystemBarPlaceHolder
import com.bribemex.kisslive.ui.widget.TouchDownImageView
import com.bribemex.kisslive.util.StringUtil
import com.bribemex.kisslive.util.coroutines.CoroutinesUtil
import com.bribemex.kisslive.util.getCpHeadMap
import com.bribemex.kisslive.util.parseNick

import javax.inject.Inject

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@Layout(R.layout.activity_parking_lot)
class ParkingLotActivity : DaggerBaseActivity(), ViewParkingLot {
    /**
     * Field injected by Dagger; every use is a null-safe call, so nothing loads while it is null.
     */
    @Inject
    @JvmField
    var presenter: PresenterParkingLot? = null

    /**
     * At most one mount animation view is held; each play releases and replaces it, and onDestroy
     * releases it.
     */
    private var mountView: BaseAnimationView? = null
    /**
     * Last head bitmap delivered by Glide, reused when a download event replays the animation.
     */
    private var tempHeadImg: Bitmap? = null
    /**
     * Parameters of the most recent play request, kept so onEvent can retry it once its animation
     * finishes downloading.
     */
    private var dressEntity: DressEntity? = null

    override fun initData() {
        // Loading is left to the presenter; this activity renders what comes back through the
        // ViewParkingLot callbacks.
        presenter?.loadData()
    }

    override fun initView() {
        setupSystemBar(R.color.transparent)
        findViewById<SystemBarPlaceHolder>(R.id.systemBar)?.initHeight()
        // 注册EventBus
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        findViewById<TextView>(R.id.titleTv)?.text = mContext.getString(R.string.parking_lot_title)

        findViewById<TouchDownImageView>(R.id.backIv)?.setOnClickListener {
            finishActivity()
        }
    }

    override fun showLoading() {
        showLoadingDialog()
    }


    override fun hideLoading() {
        dismissLoadingDialog()
    }

    override fun bindData(data: RespParkingLot) {
        // A new adapter is built on each bindData call, replacing the previous list.
        findViewById<RecyclerView>(R.id.recycler)?.layoutManager = GridLayoutManager(mContext, 2, GridLayoutManager.VERTICAL, false)
        findViewById<RecyclerView>(R.id.recycler)?.adapter = ParkingLotAdapter(data.carList).apply {
            listener = object : ParkingLotAdapter.PlayListener {
                override fun onPlay(item: ParkingLotEntity) {
                    // Taps within the fast-click window are ignored so one tap does not start
                    // several animations.
                    if (TouchUtil.isFastClick()) return
                    // Items without dressData do nothing when played.
                    item.dressData?.apply {
                        val targetUserId = item.userData.userId
                        // The URL cached for this user in the current room wins if non-blank.
                        // Otherwise the attire mount config is scanned by animation name, the last
                        // matching entry wins, and the result is "" when nothing matches or the
                        // config is null.
                        val newMountUrl = RoomMemberCache.getInstance().getMember(
                            RoomDataCenter.getInstance().roomId, targetUserId
                        )?.mountUrl.let {
                            if (it.isNullOrBlank()) {
                                var mountUrl = ""
                                CommonInfoProvider.getAttireMountConfig()?.forEach { item ->
                                    if (item.animationName == animationName) {
                                        mountUrl = item.animationUrl ?: ""
                                    }
                                }
                                mountUrl
                            } else {
                                it
                            }
                        }

                        // Type "2" animations need the user's head bitmap, so it is loaded before
                        // playing. All other types play immediately with no bitmap.
                        if (TextUtils.equals(animationType, "2")) {
                            // 获取用户头像，然后播放
                            getUserInHeadImage(
                                animationName,
                                newMountUrl,
                                animationType,
                                inRoomColor,
                                nickNameColor,
                                item.userData.nickName?.let { parseNick(it) } ?: "",
                                item.userData.costLevel,
                                item.userData.headImg ?: "",
                                targetUserId
                            )
                        } else {
                            // 播放进场坐骑
                            playUserInMountAnim(
                                animationName,
                                newMountUrl,
                                animationType,
                                inRoomColor,
                                nickNameColor,
                                item.userData.nickName?.let { parseNick(it) } ?: "",
                                item.userData.costLevel,
                                null,
                                item.userData.headImg ?: "",
                                targetUserId
                            )
                        }


                    }
                }

            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventDownloadAnimationSuccess) {
        // Nothing happens unless a play request is pending.
        dressEntity?.apply {
            // The event must carry a non-null name. A pending request with a null name compares
            // against "", which every name contains, so any download event replays it.
            if (event.animationName!!.contains(
                    dressEntity?.animationName ?: ""
                )
            ) {
                // Replays with the URL from the event and the stored head bitmap, which may be
                // null or left over from an earlier load.
                playUserInMountAnim(
                    animationName
                        ?: "",
                    event.animationUrl ?: "",
                    animationType,
                    inRoomColor,
                    nickNameColor,
                    name?.let { parseNick(it) } ?: "",
                    costLevel,
                    tempHeadImg,
                    headImg ?: "",
                    userId
                )
            }
        }
    }

    /**
     * 获取进场用户头像
     */
    private fun getUserInHeadImage(
        animationName: String,
        animationUrl: String?,
        animationType: String,
        inRoomColor: String,
        nickNameColor: String,
        name: String,
        costLevel: Int,
        headImg: String,
        userId: String?
    ) {
        // Requests a 100x100 variant of the head image by URL suffix and decodes it at 100px.
        try {
            Glide.with(mContext)
                .asBitmap()
                .load(StringUtil.getImageUrl(headImg, "_100x100_50_100", false))
                .override(100)
                .into(object : CustomTarget<Bitmap?>() {
                    // The bitmap is stored first so a later download-triggered replay of this
                    // request still has the head image.
                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap?>?) {
                        tempHeadImg = resource
                        playUserInMountAnim(
                            animationName = animationName,
                            animationUrl = animationUrl,
                            animationType = animationType,
                            inRoomColor = inRoomColor,
                            nickNameColor = nickNameColor,
                            name = name,
                            costLevel = costLevel,
                            resource,
                            headImg = headImg,
                            userId = userId
                        )
                    }

                    // Nothing to clean up; tempHeadImg keeps its reference after Glide clears the
                    // target.
                    override fun onLoadCleared(placeholder: Drawable?) {}
                })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @Synchronized
    private fun playUserInMountAnim(
        animationName: String,
        animationUrl: String?,
        animationType: String,
        inRoomColor: String,
        nickNameColor: String,
        name: String,
        costLevel: Int,
        resource: Bitmap?,
        headImg: String,
        userId: String?
    ) {
        // The request is recorded before the download check, so an undownloaded animation can be
        // retried from onEvent with the same parameters.
        this.dressEntity = DressEntity().apply {
            this.animationName = animationName
            horseDressAnimationUrl = animationUrl
            this.animationType = animationType
            this.inRoomColor = inRoomColor
            this.nickNameColor = nickNameColor
            this.headImg = headImg
            this.name = name
            this.costLevel = costLevel
            this.userId = userId
        }

        // Only an explicit false queues a download and stops here; true or null go on to play.
        if (AnimationDownloader.checkDownloadMerge(animationName) == false) {
            AnimationDownloader.getInstance().addToDownloadList(animationName, animationUrl)
            return
        }

        // The previous view is released before a new one is created, so only one animation is
        // held.
        mountView?.release()
        mountView = null
        mountView = SVGADispatcher.getInstance().loadMountView(
            "停车场",
            mContext,
            animationName,
            animationType,
            inRoomColor,
            nickNameColor,
            name,
            costLevel,
            resource,
            headImg,
            getCpHeadMap(false, userId ?: "")
        )

        // The finish callback is attached before the view is shown so the fade-out runs for every
        // started animation.
        setMountAnimListener(mountView)
        mountView?.let {
            // The view is added only when the dispatcher returned one.
            findViewById<FrameLayout>(R.id.mountLay)?.addView(mountView?.animView)
        }
    }

    /**
     * 设置坐骑动画监听回调
     */
    private fun setMountAnimListener(animView: BaseAnimationView?) {
        // When an animation finishes, its view fades from alpha 1 to 0 over 300 ms, and then the
        // whole mount container is cleared.
        animView?.setCallBack(object : BaseAnimationView.AnimCallBack {
            override fun onAnimFinished() {
                runOnUiThread {
                    //动画结束后做渐隐处理
                    val alpha = ObjectAnimator.ofFloat(animView.animView, "alpha", 1f, 0f)
                    alpha.duration = 300
                    alpha.addListener(object : Animator.AnimatorListener {
                        override fun onAnimationStart(animation: Animator) {}
                        override fun onAnimationEnd(animation: Animator) {
                            // Removal runs in lifecycleScope, whose work is cancelled once the
                            // activity is destroyed.
                            CoroutinesUtil.launchMain(lifecycleScope) {
                                // 坐骑动画结束
                                findViewById<FrameLayout>(R.id.mountLay)?.removeAllViews()
                            }
                        }

                        override fun onAnimationCancel(animation: Animator) {}
                        override fun onAnimationRepeat(animation: Animator) {}
                    })
                    alpha.start()
                }
            }

            override fun onAnimStarted() {}
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the current animation and drops the cached bitmap.
        mountView?.release()
        mountView = null
        tempHeadImg = null
        // Unregisters only if registered, matching the guarded register in initView.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

}
