/*
 * Shows a full-screen bottom dialog about the current chat room: three swipeable pages (room info,
 * members, warm-up) tied to a titled indicator, a header drawn from RoomDataCenter's cached room
 * info, and a banner filled by a network request. init sets up the EventBus subscription, the
 * pager, the indicator and the header, then starts the request; onDismiss removes the
 * subscription. Page changes send a behavior log for the members page, toggle the admin-only
 * warm-up edit button, and post a page-changed event once scrolling settles.
 */
package com.bribemex.kisslive.ui.widget.dialog

import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.ViewPager
import com.bribemex.kisslive.R
import com.bribemex.kisslive.eventbus.EventBusRoomInfoPageChanged
import com.bribemex.kisslive.eventbus.EventDismissRoomInfoDialog
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.model.BannerEntity
import com.bribemex.kisslive.navigate.NavUtil
import com.bribemex.kisslive.navigate.Navigator
import com.bribemex.kisslive.net.apis.AppApi
import com.bribemex.kisslive.net.apis.ChatRoomApi
import com.bribemex.kisslive.net.bean.resp.RespRoomInfo
import com.bribemex.kisslive.net.okhttp.def.DefaultSubscriber
import com.bribemex.kisslive.net.util.TouchUtil
import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.ui.adapter.BaseFragmentPagerAdapter
import com.bribemex.kisslive.ui.fragment.RoomClubMemberFragment
import com.bribemex.kisslive.ui.fragment.RoomInfoFragment
import com.bribemex.kisslive.ui.fragment.WarmUpFragment
import com.bribemex.kisslive.ui.fragment.base.BaseFragment
import com.bribemex.kisslive.ui.view.GlideImageLoader
import com.bribemex.kisslive.util.CollectionUtil
import com.bribemex.kisslive.util.StringUtil
import com.bribemex.kisslive.util.clear
import com.bribemex.kisslive.util.getDpInt
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.load
import com.bribemex.kisslive.util.toastNow
import com.bribemex.kisslive.util.ViewUtil
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import kotlinx.android.synthetic.main.dialog_room_info.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import com.github.penfeizhou.animation.loader.AssetStreamLoader
import com.github.penfeizhou.animation.webp.WebPDrawable
import com.bribemex.kisslive.util.visible

/**
 * 聊天室信息对话框
 */
@Layout(R.layout.dialog_room_info)
class RoomInfoDialog : BaseBottomAnimDialog() {

    override fun init() {
        // The guard keeps a repeated init on the same instance from registering twice; onDismiss
        // unregisters, so the bus stops holding the dismissed dialog.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        root?.setOnClickListener {
            dismissAllowingStateLoss()
        }
        // Drawn here dark at 18sp, but bindData(null) at the end of init redraws it white at 16sp,
        // so that later call decides what is shown.
        nameTv?.setName(RoomDataCenter.instance.roomInfo?.roomName ?: "", RoomDataCenter.instance.roomInfo?.svipLevel ?: 0, Color.parseColor("#222426"), 18F)
        val warmUpFragment = WarmUpFragment()
        // The warm-up page gets the "all" type and the room id, or an empty string when
        // RoomDataCenter has none.
        warmUpFragment.arguments = Bundle().apply {
            putString(WarmUpFragment.intentType, "all")
            putString(WarmUpFragment.warmUpFragmentRoomId, RoomDataCenter.instance.roomId ?: "")
        }
        // List order is page order: index 1 is the members page the log checks for, and the three
        // indicator titles must follow the same order.
        val fragmentList = arrayListOf<BaseFragment>(
            RoomInfoFragment(),
            RoomClubMemberFragment(),
            warmUpFragment
        )
        viewPager?.adapter = BaseFragmentPagerAdapter(childFragmentManager, fragmentList)
        viewPager?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
                // Only selecting the members page sends the behavior log, tagged as the manager
                // side when the user created the room and the user side otherwise.
                if (position == 1) {
                    AppApi.uploadBehavior(
                            "聊天室信息",
                            null,
                            "点击",
                            "房间信息页面",
                            "房间成员",
                            if (RoomDataCenter.instance.isRoomCreator()) "管理端" else "用户端"
                    )
                }
                // For non-admins the edit button is never touched here and stays as the layout
                // sets it; for admins it shows only on the warm-up page, and its click opens the
                // upload screen with the room id and identity id, empty when missing.
                if (RoomDataCenter.instance.isRoomAdmin()) {
                    if (fragmentList[position] is WarmUpFragment) {
                        jumpWarmUpEditBtn?.run {
                            setOnClickListener {
                                Navigator.nav2UploadWrapUp(context,RoomDataCenter.instance.roomId.orEmpty(),RoomDataCenter.instance.roomInfo?.identityId.orEmpty())
                            }
                            visible()
                        }
                    }else{
                        jumpWarmUpEditBtn?.gone()
                    }

                }
            }

            override fun onPageScrollStateChanged(state: Int) {
                // Posting only at IDLE sends one event per settled swipe, not one per drag or
                // settling step.
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    EventBus.getDefault().post(EventBusRoomInfoPageChanged())
                }
            }
        })
        indicator?.setTitles(
                arrayOf(
                        resources.getString(R.string.room_infomation),
                        resources.getString(R.string.room_member),
                        resources.getString(R.string.title_room_warm_up)
                ), resources.getColor(R.color.white), resources.getColor(R.color.gray4), 14, 13, true,
                R.drawable.shape_white_point_indicator,
                getDpInt(4), getDpInt(4), true
        )
        indicator?.bindViewPager(viewPager)
        // A limit equal to the page count (3) keeps every page's fragment alive once created, so
        // swiping back does not rebuild it.
        viewPager?.offscreenPageLimit = fragmentList.size
        loadData()
        bindData(null)
    }

    /**
     * The request is bound to this dialog's lifecycle through AutoDispose, so its callbacks stop
     * once that lifecycle ends. A success with a null body gets the same generic toast as a
     * network error, and API errors show the server's message.
     */
    private fun loadData() {
        ChatRoomApi.getChatRoomInfo(RoomDataCenter.instance.roomId)
                .`as`(AutoDispose.autoDisposable<RespRoomInfo>(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(object : DefaultSubscriber<RespRoomInfo>() {
                    override fun onSuccess(data: RespRoomInfo?) {
                        data?.run {
                            bindData(this)
                        } ?: onNetError(null)
                        // The banner becomes visible only when the list has at least one item;
                        // otherwise it keeps its layout visibility.
                        if (!CollectionUtil.isEmpty(data?.roomInfoBannerList)) {
                            showChatRoomParty(data?.roomInfoBannerList!!)
                        }
                    }

                    override fun onApiError(code: Int, message: String?, obj: Any?) {
                        toastNow(message)
                    }

                    override fun onNetError(message: String?) {
                        toastNow(R.string.net_error)
                    }

                })
    }

    private fun showChatRoomParty(mDataList: List<BannerEntity>) {
        roomInfoBanner?.visibility = View.VISIBLE
        // URLs are added in mDataList order, so the position the banner passes to its click
        // listener indexes the matching BannerEntity.
        val list = ArrayList<String>()
        mDataList.forEach {
            list.add(StringUtil.getImageUrl(it.imageUrl, ""))
        }
        roomInfoBanner?.setOnBannerListener {
            if (TouchUtil.isFastClick()) {
                return@setOnBannerListener
            }
            NavUtil.nav(context, mDataList[it])
        }
        // Pages advance every 5000 ms with a 2dp margin between them.
        roomInfoBanner?.setImageLoader(GlideImageLoader())?.setPageMargin(ViewUtil.convertDIP2PX(context, 2))?.setDelayTime(5000)?.update(list)
    }

    /**
     * Reads only RoomDataCenter's cached roomInfo and ignores its argument, so a call with null
     * (as in init) draws the same cover, name and identity id as a call with the fresh response.
     */
    private fun bindData(roomInfo: RespRoomInfo?) {
        load(coverIv, RoomDataCenter.instance.roomInfo?.roomCover)
        nameTv?.setName(RoomDataCenter.instance.roomInfo?.roomName ?: "", RoomDataCenter.instance.roomInfo?.svipLevel ?: 0, Color.parseColor("#ffffff"), 16F)
        roomIdV?.setName(RoomDataCenter.instance.roomInfo?.identityId ?: "", RoomDataCenter.instance.roomInfo?.svipLevel ?: 0, Color.parseColor("#ffffff"), 11F)
    }

    override fun onStart() {
        super.onStart()
        val dialog = dialog
        dialog?.window?.run {
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
    }

    /**
     * Any post of EventDismissRoomInfoDialog closes this dialog while it is registered.
     */
    @Subscribe
    fun onEvent(event: EventDismissRoomInfoDialog) {
        dismissAllowingStateLoss()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    private fun showLoading() {
        // Shows nothing when the controller's context reference is null or cleared; otherwise it
        // plays the animated loading.webp asset in loadingView.
        RoomDataCenter.instance.controller.mContext?.get()?.let { activity ->
            val loadingWebpDrawable = AssetStreamLoader(activity,"loading.webp").let {
                WebPDrawable(it)
            }
            loadingView?.setImageDrawable(loadingWebpDrawable)
            loadingView?.visible()
        }
    }

    private fun hideLoading() {
        loadingView?.clear()
        loadingView?.gone()
    }
}
