/*
 * A bottom dialog for a room's video mode that shows the room's play list and hot list in two tabs
 * and offers a form for adding a video by link. init wires the click handlers, calls
 * changeUIType(PLAY_LIST) and registers for EventBus events. changeUIType is the single switch for
 * the three modes: it toggles the views and, using the per-list request status fields, either
 * starts a fetch, shows the loading view or builds the list. Fetch callbacks write those status
 * fields, store the play list in VCRVideoModeManage and then rebuild the RecyclerViews. EventBus
 * events (delete, list changed, add-link, role change, playback switch, YouTube pick) start more
 * requests and refreshes. A video picked through EventPlayYouTubeVideo is carried in mVideoId
 * through the add request and the play-list refetch, and is played once the refreshed list
 * contains it.
 */
package com.bribemex.kisslive.room.video_room.dialog

import android.graphics.Typeface
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.dranovel.other.utils.SimpleFastDoubleClick
import cn.dranovel.other.utils.SimpleSoftKeyboardTools
import cn.dranovel.simple_network_engine.other.DebugLog
import com.bribemex.kisslive.NetworkInterfaceRequestStatus
import com.bribemex.kisslive.R
import com.bribemex.kisslive.eventbus.EventLoginUserRoomRoleChanged
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.net.apis.ChatRoomApi
import com.bribemex.kisslive.net.bean.resp.RespChatRoomVideoList
import com.bribemex.kisslive.net.bean.resp.RespChatRoomVideoManage
import com.bribemex.kisslive.net.bean.resp.VideoModel
import com.bribemex.kisslive.net.okhttp.def.DefaultSubscriber
import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.room.video_room.VCRVideoModeManage
import com.bribemex.kisslive.room.video_room.VCRVideoPlayingStatusChangedReasonEnum
import com.bribemex.kisslive.room.video_room.adapter.VCRVideoListAdapter
import com.bribemex.kisslive.room.video_room.event.EventDelVideo
import com.bribemex.kisslive.room.video_room.event.EventGotoAddVideoLinkDialog
import com.bribemex.kisslive.room.video_room.event.EventPlayYouTubeVideo
import com.bribemex.kisslive.room.video_room.event.EventVCRVideoPlayingStatusChanged
import com.bribemex.kisslive.room.video_room.event.EventVideoPlayListChanged
import com.bribemex.kisslive.room.video_room.view.VCRVideoListFootView
import com.bribemex.kisslive.ui.widget.dialog.BaseBottomAnimDialog
import com.bribemex.kisslive.ui.widget.dialog.VCRVideoModeHelpDialog
import com.bribemex.kisslive.util.clear
import com.bribemex.kisslive.util.toast
import com.bribemex.kisslive.util.toastNow
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import com.github.penfeizhou.animation.loader.AssetStreamLoader
import com.github.penfeizhou.animation.webp.WebPDrawable
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.visible

/**
 * 房间视频列表弹窗
 */
@Layout(R.layout.dialog_room_video_list)
class RoomVideoListDialog : BaseBottomAnimDialog() {
    companion object {
        private const val CACHE_GAME_LIST_KEY = "ROOM_GAME_LIST"

        /**
         * Each mode decides which of the tab bar, the two lists and the add-link form are visible.
         * Only changeUIType writes uiType.
         */
        private enum class UIType {
            PLAY_LIST,//播放列表
            HOT_LIST,//热播列表
            COPY_VIDEO_LINK//复制视频链接
        }
    }

    /**
     * Holds the last search dialog opened from the empty-list search button. Each tap dismisses
     * the previous one before showing a new one, so at most one is kept here.
     */
    private var searchDialog: YouTubeSearchDialog? = null
    /**
     * Starts at PLAY_LIST to match the initial changeUIType call in init. Network callbacks read
     * it to decide whether to hide the one loadingView that all modes share.
     */
    private var uiType: UIType = UIType.PLAY_LIST

    /**
     * changeUIType reads this: IDLE starts a fetch, DOING only shows loading, SUCCESS rebuilds
     * from the list cached in VCRVideoModeManage. Error callbacks and a successful add set it back
     * to IDLE, so the next switch to PLAY_LIST fetches again.
     */
    private var playListRequestStatus: NetworkInterfaceRequestStatus = NetworkInterfaceRequestStatus.IDLE

    /**
     * SUCCESS means hotVideoList holds a fetched result, so switching back to the hot tab reuses
     * it without a request. Errors reset it to IDLE so the next switch retries.
     */
    private var hotListRequestStatus: NetworkInterfaceRequestStatus = NetworkInterfaceRequestStatus.IDLE
    /**
     * Filled only by the hot-list success callback, which clears it and refills it with the
     * server's list.
     */
    private val hotVideoList: MutableList<VideoModel> = mutableListOf()

    /**
     * DOING while an add-link request is in flight. requestAddVideoLink returns early in that
     * state, so repeated taps or events send nothing more, and every callback puts it back to
     * IDLE.
     */
    private var addVideoLinkRequestStatus: NetworkInterfaceRequestStatus = NetworkInterfaceRequestStatus.IDLE

    /**
     * Id of a video to start playing once it shows up in a refreshed play list. Set by
     * EventPlayYouTubeVideo, cleared after it is played; blank means nothing is pending.
     */
    private var mVideoId: String = ""

    /**
     * 切换UI
     * @param uiType UI类型
     */
    private fun changeUIType(uiType: UIType) {
        // Stored before any view work so that callbacks arriving later compare against the new
        // mode.
        this.uiType = uiType
        // Clearing the input on every switch stops a half-typed link from carrying over. It also
        // fires the TextWatcher from init, which disables the add button because the text is now
        // blank.
        requireView().findViewById<AppCompatEditText>(R.id.addVideoDialogVideoLinkInput).setText(null)
        //关闭软键盘
        SimpleSoftKeyboardTools.closeSoftKeyboard(
            context,
            requireView().findViewById<AppCompatEditText>(R.id.addVideoDialogVideoLinkInput)
        )
        // Hidden first in every mode. The branch below shows it again only when a request is
        // started or still running.
        hideLoading()
        when (uiType) {
            UIType.PLAY_LIST -> {
                //顶部Tab类型切换
                requireView().findViewById<RelativeLayout>(R.id.tabLayout).visible()
                //播放列表
                requireView().findViewById<RecyclerView>(R.id.playListRV).visible()
                //热播列表
                requireView().findViewById<RecyclerView>(R.id.hotListRV).gone()
                //播放列表为空
                requireView().findViewById<LinearLayout>(R.id.videoListEmptyLayout).gone()
                requireView().findViewById<AppCompatTextView>(R.id.videoListEmptyAddVideoBtn).gone()
                // For non-admins the search button is left in whatever state it already had.
                if (RoomDataCenter.instance.isRoomAdmin) {
                    requireView().findViewById<AppCompatTextView>(R.id.videoListEmptySearchVideoBtn).visible()
                }
                //添加视频布局
                requireView().findViewById<LinearLayout>(R.id.addVideoDialogLayout).gone()
                //播放列表Tab样式切换
                requireView().findViewById<AppCompatTextView>(R.id.playListTab).let {
                    it.setTextColor(it.resources.getColor(R.color.text_primary))
                    // The selected tab is text_primary and bold, and the other is text_hint and normal. The
                    // selection indicator is switched in the tab click handlers in init.
                    it.setTypeface(null, Typeface.BOLD)
                }
                //热播列表Tab样式切换
                requireView().findViewById<AppCompatTextView>(R.id.hotListTab).let {
                    it.setTextColor(it.resources.getColor(R.color.text_hint))
                    it.setTypeface(null, Typeface.NORMAL)
                }


                // Example: on first open the status is IDLE, so requestPlayList runs and its
                // callback builds the list. On a later tab switch after success, the list is
                // rebuilt from cached data with no request.
                when (playListRequestStatus) {
                    NetworkInterfaceRequestStatus.IDLE -> {
                        requestPlayList()
                    }

                    NetworkInterfaceRequestStatus.DOING -> {
                        showLoading()
                    }

                    NetworkInterfaceRequestStatus.SUCCESS -> {
                        // Passing false means an adapter that already exists keeps its current
                        // rows. Only the empty-list view, the footer and any pending mVideoId are
                        // handled.
                        initPlayListView(false)
                    }

                    else -> {
                    }
                }
            }

            UIType.HOT_LIST -> {
                //顶部Tab类型切换
                requireView().findViewById<RelativeLayout>(R.id.tabLayout).visible()
                //播放列表
                requireView().findViewById<RecyclerView>(R.id.playListRV).gone()
                //热播列表
                requireView().findViewById<RecyclerView>(R.id.hotListRV).visible()
                //播放列表为空
                requireView().findViewById<LinearLayout>(R.id.videoListEmptyLayout).gone()
                requireView().findViewById<AppCompatTextView>(R.id.videoListEmptyAddVideoBtn).gone()
                requireView().findViewById<AppCompatTextView>(R.id.videoListEmptySearchVideoBtn).gone()
                //添加视频布局
                requireView().findViewById<LinearLayout>(R.id.addVideoDialogLayout).gone()
                //热播列表Tab样式切换
                requireView().findViewById<AppCompatTextView>(R.id.hotListTab).let {
                    it.setTextColor(it.resources.getColor(R.color.text_primary))
                    it.setTypeface(null, Typeface.BOLD)
                }
                //播放列表Tab样式切换
                requireView().findViewById<AppCompatTextView>(R.id.playListTab).let {
                    it.setTextColor(it.resources.getColor(R.color.text_hint))
                    it.setTypeface(null, Typeface.NORMAL)
                }

                // Once the hot list has loaded, returning to this tab only calls initHotListView
                // with the stored hotVideoList.
                when (hotListRequestStatus) {
                    NetworkInterfaceRequestStatus.IDLE -> {
                        requestHotList()
                    }

                    NetworkInterfaceRequestStatus.SUCCESS -> {
                        initHotListView()
                    }

                    else -> {
                        // In any other hot-list state, the loading view is shown only while the
                        // play-list request is DOING.
                        if (playListRequestStatus == NetworkInterfaceRequestStatus.DOING) {
                            showLoading()
                        }
                    }
                }
            }

            // Link-entry mode hides the tab bar and both lists, so the back key, a tap outside the
            // body or a successful add is needed to return to the play list.
            UIType.COPY_VIDEO_LINK -> {
                //顶部Tab类型切换
                requireView().findViewById<RelativeLayout>(R.id.tabLayout).gone()
                //播放列表
                requireView().findViewById<RecyclerView>(R.id.playListRV).gone()
                //热播列表
                requireView().findViewById<RecyclerView>(R.id.hotListRV).gone()
                //播放列表为空
                requireView().findViewById<LinearLayout>(R.id.videoListEmptyLayout).gone()
                requireView().findViewById<AppCompatTextView>(R.id.videoListEmptyAddVideoBtn).gone()
                requireView().findViewById<AppCompatTextView>(R.id.videoListEmptySearchVideoBtn).gone()
                //添加视频布局
                requireView().findViewById<LinearLayout>(R.id.addVideoDialogLayout).visible()
                // Only the focus is moved here; the soft keyboard is not opened by this code.
                requireView().findViewById<AppCompatEditText>(R.id.addVideoDialogVideoLinkInput).requestFocus()
            }
        }
    }

    /**
     * 隐藏Loading
     */
    private fun hideLoading() {
        // Every request callback and every mode switch ends up here. The same view id is looked up
        // once per call.
        requireView().findViewById<AppCompatImageView>(R.id.loadingView)?.clear()
        requireView().findViewById<AppCompatImageView>(R.id.loadingView)?.gone()
    }

    /**
     * 初始化热播列表
     */
    private fun initHotListView() {
        // An empty hot list leaves the RecyclerView as it was, with no empty-state layout. Once
        // the adapter exists, later calls change nothing on screen, and the rows stay those sorted
        // when it was first built.
        if (hotVideoList.isNotEmpty()) {
            if (requireView().findViewById<RecyclerView>(R.id.hotListRV).adapter == null) {
                requireView().findViewById<RecyclerView>(R.id.hotListRV).layoutManager =
                    LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
                // This sorts a new copy by videoCreateTimestamp, largest first, so hotVideoList
                // keeps the server order. For example, timestamps 5, 9 and 7 show as 9, 7, 5.
                // Equal timestamps compare as equal.
                requireView().findViewById<RecyclerView>(R.id.hotListRV)
                    .adapter = VCRVideoListAdapter(false, hotVideoList.sortedWith { t1, t2 ->
                    t2.videoCreateTimestamp.compareTo(t1.videoCreateTimestamp)
                }.toMutableList()).also {
                    // Only admins get a click listener, so for other users the rows are
                    // display-only. Hot-list taps pass true where play-list taps pass false.
                    if (RoomDataCenter.instance.isRoomAdmin) {
                        it.setOnItemClickListener { _, _, t ->
                            //点击播放视频
                            VCRVideoModeManage.playNewVideoFromVideoListDialog(t, true)
                        }
                    }
                }
            }
        }
    }

    /**
     * 初始化播放列表
     * @param isRefreshList 是否只需要刷新视频列表的数据源
     */
    private fun initPlayListView(isRefreshList: Boolean) {
        DebugLog.e("QKMZOMDUUOXX", "_")
        DebugLog.e(
            "QKMZOMDUUOXX",
            "RoomVideoListDialog : initPlayListView --> isRefreshList = $isRefreshList"
        )
        // In the empty case a new adapter replaces any existing one on each call, and the empty
        // layout with its add button is shown instead of rows.
        if (VCRVideoModeManage.videoPlayList.isEmpty()) {
            DebugLog.e("QKMZOMDUUOXX", "播放列表为空 -->")
            //播放列表为空
            requireView().findViewById<LinearLayout>(R.id.videoListEmptyLayout).visible()
            requireView().findViewById<AppCompatTextView>(R.id.videoListEmptyAddVideoBtn).visible()
            if (RoomDataCenter.instance.isRoomAdmin) {
                requireView().findViewById<AppCompatTextView>(R.id.videoListEmptySearchVideoBtn)
                    .visible()
            }
            //刷新视频列表的数据源
            requireView().findViewById<RecyclerView>(R.id.playListRV).layoutManager =
                LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            requireView().findViewById<RecyclerView>(R.id.playListRV)
                .adapter = VCRVideoListAdapter(true, VCRVideoModeManage.getSortedVideoPlayList()).also {
                if (RoomDataCenter.instance.isRoomAdmin) {
                    it.setFootView(VCRVideoListFootView(requireContext()))
                    it.isShowDelVideoBtn = true
                    it.setOnItemClickListener { _, _, t ->
                        //点击播放视频
                        VCRVideoModeManage.playNewVideoFromVideoListDialog(t, false)
                    }
                }
            }
            (requireView().findViewById<RecyclerView>(R.id.playListRV).adapter as? VCRVideoListAdapter)?.refreshItems(
                listOf()
            )
            //隐藏Foot
            (requireView().findViewById<RecyclerView>(R.id.playListRV).adapter as? VCRVideoListAdapter)?.footView?.let {
                if (it is VCRVideoListFootView) {
                    it.gone()
                }
            }
        } else {
            DebugLog.e("QKMZOMDUUOXX", "播放列表不为空 -->")
            //播放列表不为空
            requireView().findViewById<LinearLayout>(R.id.videoListEmptyLayout).gone()
            requireView().findViewById<AppCompatTextView>(R.id.videoListEmptyAddVideoBtn).gone()
            if (RoomDataCenter.instance.isRoomAdmin) {
                requireView().findViewById<AppCompatTextView>(R.id.videoListEmptySearchVideoBtn)
                    .visible()
            }
            // An existing adapter is reused. With isRefreshList true its rows are replaced by a
            // fresh sorted copy; with false the rows are left as they are.
            if (requireView().findViewById<RecyclerView>(R.id.playListRV).adapter is VCRVideoListAdapter) {
                DebugLog.e("QKMZOMDUUOXX", "播放列表已经初始化完成 -->")
                if (isRefreshList) {
                    DebugLog.e("QKMZOMDUUOXX", "刷新播放列表数据源 -->")
                    (requireView().findViewById<RecyclerView>(R.id.playListRV).adapter as VCRVideoListAdapter).refreshItems(
                        VCRVideoModeManage.getSortedVideoPlayList()
                    )
                }
                (requireView().findViewById<RecyclerView>(R.id.playListRV).adapter as? VCRVideoListAdapter)?.footView?.let {
                    if (it is VCRVideoListFootView) {
                        it.visible()
                    }
                }
                // Pending pick: the first sorted item whose videoId equals mVideoId is played,
                // mVideoId is cleared and return ends the method. Example: after adding id "abc",
                // the refetched list contains "abc", so it plays and the id is cleared. With no
                // match, the id stays pending for the next refresh. This check runs only when an
                // adapter already existed.
                if (mVideoId.isNotBlank()) {
                    VCRVideoModeManage.getSortedVideoPlayList().forEach {
                        if (it.videoId == mVideoId) {
                            //点击播放视频
                            VCRVideoModeManage.playNewVideoFromVideoListDialog(it, false)
                            mVideoId = ""
                            return
                        }
                    }
                }
            } else {
                // First build of a non-empty list. Non-admins get plain rows with no footer, no
                // delete button and no click listener.
                DebugLog.e("QKMZOMDUUOXX", "初始化播放列表 -->")
                requireView().findViewById<RecyclerView>(R.id.playListRV).layoutManager =
                    LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
                requireView().findViewById<RecyclerView>(R.id.playListRV)
                    .adapter =
                    VCRVideoListAdapter(true, VCRVideoModeManage.getSortedVideoPlayList()).also {
                        if (RoomDataCenter.instance.isRoomAdmin) {
                            it.setFootView(VCRVideoListFootView(requireContext()))
                            it.isShowDelVideoBtn = true
                            it.setOnItemClickListener { _, _, t ->
                                //点击播放视频
                                VCRVideoModeManage.playNewVideoFromVideoListDialog(t, false)
                            }
                        }
                    }
            }
        }
    }

    /**
     * Blank links return silently with no toast. Loading is shown before the request and hidden in
     * each callback.
     */
    private fun requestAddVideoLink(videoLink: String?) {
        if (videoLink.isNullOrBlank()) {
            return
        }
        if (addVideoLinkRequestStatus == NetworkInterfaceRequestStatus.DOING) {
            return
        }
        addVideoLinkRequestStatus = NetworkInterfaceRequestStatus.DOING
        showLoading()
        DebugLog.e("QKMZOMDUUOXX", "调用【chatRoomVideo/manage】接口 （ 添加视频链接）--> being --> ")
        // This call passes 1 with the link and an empty video id, while the delete handler passes
        // 2 with an empty link and the video id.
        ChatRoomApi.chatRoomVideoManage(
            RoomDataCenter.instance.roomId,
            1,
            videoLink,
            "",
            false
        ).`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this@RoomVideoListDialog)))
            .subscribe(object : DefaultSubscriber<RespChatRoomVideoManage>() {
                // Errors leave mVideoId as it was, so a pending pick can still be played by a
                // later refresh that contains it.
                override fun onApiError(code: Int, message: String?, data: Any?) {
                    hideLoading()
                    DebugLog.e(
                        "QKMZOMDUUOXX",
                        "调用【chatRoomVideo/manage】接口 --> onApiError : code = $code , message = $message"
                    )
                    addVideoLinkRequestStatus = NetworkInterfaceRequestStatus.IDLE
                    toast(message)
                }

                override fun onNetError(message: String?) {
                    DebugLog.e(
                        "QKMZOMDUUOXX",
                        "调用【chatRoomVideo/manage】接口 （ 添加视频链接） --> onNetError : message = $message"
                    )
                    hideLoading()
                    addVideoLinkRequestStatus = NetworkInterfaceRequestStatus.IDLE
                    toast(R.string.net_error)
                }

                // hideLoading runs before the null check; a null body is then handled by
                // onNetError, which hides loading again, resets the status and shows the
                // network-error toast.
                override fun onSuccess(data: RespChatRoomVideoManage?) {
                    hideLoading()
                    data ?: return onNetError("data exception")
                    DebugLog.e("QKMZOMDUUOXX", "调用【chatRoomVideo/manage】接口（ 添加视频链接） --> onSuccess")
                    //更新添加视频的请求状态
                    addVideoLinkRequestStatus = NetworkInterfaceRequestStatus.IDLE
                    //刷新播放列表
                    playListRequestStatus = NetworkInterfaceRequestStatus.IDLE
                    //显示已添加
                    toastNow(context?.resources?.getString(R.string.added))
                    //切换播放列表
                    changeUIType(UIType.PLAY_LIST)
                }
            })
    }

    /**
     * 请求热播列表
     */
    private fun requestHotList() {
        // Loading is shown whatever the current mode, but the callbacks hide it only when the hot
        // tab is still showing.
        if (hotListRequestStatus == NetworkInterfaceRequestStatus.DOING) {
            // 如果正在请求中，忽略之后的更新请求
            return
        }
        showLoading()
        ChatRoomApi.chatRoomVideoHotList(RoomDataCenter.instance.roomId)
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this@RoomVideoListDialog)))
            .subscribe(object : DefaultSubscriber<RespChatRoomVideoList>() {

                override fun onSuccess(data: RespChatRoomVideoList?) {
                    data ?: return onNetError("data exception")
                    //更新热播列表的请求状态
                    hotListRequestStatus = NetworkInterfaceRequestStatus.SUCCESS
                    // If the user has moved to another mode, this hide is skipped, because
                    // changeUIType already hid this loader and the view may now show a spinner for
                    // a different request.
                    if (uiType == UIType.HOT_LIST) {
                        hideLoading()
                    }
                    //清空数据源
                    hotVideoList.clear()
                    hotVideoList.addAll(data.videoList.toList())
                    //初始化视频列表
                    initHotListView()
                }

                override fun onNetError(message: String?) {
                    //更新热播列表的请求状态
                    hotListRequestStatus = NetworkInterfaceRequestStatus.IDLE
                    toast(R.string.net_error)
                    if (uiType == UIType.HOT_LIST) {
                        hideLoading()
                    }
                }

                override fun onApiError(code: Int, message: String?, data: Any?) {
                    //更新热播列表的请求状态
                    hotListRequestStatus = NetworkInterfaceRequestStatus.IDLE
                    toast(message)
                    if (uiType == UIType.HOT_LIST) {
                        hideLoading()
                    }
                }
            })
    }

    /**
     * 请求播放列表
     */
    private fun requestPlayList() {
        // While loading, the empty layout and its add button are hidden so they do not flash
        // before the result arrives. Admins keep the search button.
        if (playListRequestStatus == NetworkInterfaceRequestStatus.DOING) {
            // 如果正在请求中，忽略之后的更新请求
            return
        }
        showLoading()
        //播放列表为空
        requireView().findViewById<LinearLayout>(R.id.videoListEmptyLayout).gone()
        requireView().findViewById<AppCompatTextView>(R.id.videoListEmptyAddVideoBtn).gone()
        if (RoomDataCenter.instance.isRoomAdmin) {
            requireView().findViewById<AppCompatTextView>(R.id.videoListEmptySearchVideoBtn).visible()
        }
        ChatRoomApi.chatRoomVideoPlayList(
            RoomDataCenter.instance.roomId
        ).`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this@RoomVideoListDialog)))
            .subscribe(object : DefaultSubscriber<RespChatRoomVideoList>() {
                override fun onApiError(code: Int, message: String?, data: Any?) {
                    hideLoading()
                    playListRequestStatus = NetworkInterfaceRequestStatus.IDLE
                    toast(message)
                }

                override fun onNetError(message: String?) {
                    hideLoading()
                    playListRequestStatus = NetworkInterfaceRequestStatus.IDLE
                    toast(R.string.net_error)
                }

                // Unlike the hot list, loading is hidden here whatever the current mode.
                override fun onSuccess(data: RespChatRoomVideoList?) {
                    hideLoading()
                    data ?: return onNetError("data exception")
                    //更新播放列表的请求状态
                    playListRequestStatus = NetworkInterfaceRequestStatus.SUCCESS
                    //更新视频播放列表
                    VCRVideoModeManage.updatePlayList(data)
                    //初始化视频列表
                    this@RoomVideoListDialog.initPlayListView(true)
                }
            })
    }

    /**
     * 显示Loading
     */
    private fun showLoading() {
        // The loader is set only while the controller's context reference is still alive;
        // otherwise nothing is shown. Each call creates a new WebPDrawable from the loading.webp
        // asset.
        RoomDataCenter.instance.controller.mContext?.get()?.let {
            requireView()?.findViewById<AppCompatImageView>(R.id.loadingView)
                ?.setImageDrawable(WebPDrawable(AssetStreamLoader(it, "loading.webp")))
            requireView().findViewById<AppCompatImageView>(R.id.loadingView)?.visible()
        }
    }

    override fun init() {
        DebugLog.e("QKMZOMDUUOXX", "_")
        DebugLog.e("QKMZOMDUUOXX", "RoomVideoListDialog : init --> ")
        // In link-entry mode the back key returns to the play list and is consumed by returning
        // true; in other modes it is passed on and the dialog handles it as usual.
        dialog?.setOnKeyListener { _, keyCode, _ ->
            if (keyCode == KeyEvent.KEYCODE_BACK && uiType == UIType.COPY_VIDEO_LINK) {
                changeUIType(UIType.PLAY_LIST)
                true
            } else {
                false
            }
        }
        // A tap outside the body steps back from link-entry mode to the play list; in the list
        // modes it closes the dialog.
        requireView().findViewById<RelativeLayout>(R.id.rootView)?.setOnClickListener {
            if (SimpleFastDoubleClick.isFastDoubleClick()) {
                return@setOnClickListener
            }
            if (uiType == UIType.COPY_VIDEO_LINK) {
                changeUIType(UIType.PLAY_LIST)
            } else {
                dismissAllowingStateLoss()
            }
        }
        // Giving the body its own click listener makes it clickable, so taps inside it are handled
        // here and do not reach rootView's close handler.
        requireView().findViewById<RelativeLayout>(R.id.bodyLayout)?.setOnClickListener {
            if (SimpleFastDoubleClick.isFastDoubleClick()) {
                return@setOnClickListener
            }
        }
        //帮助
        requireView().findViewById<AppCompatImageView>(R.id.helpBtn)?.setOnClickListener {
            if (SimpleFastDoubleClick.isFastDoubleClick()) {
                return@setOnClickListener
            }
            VCRVideoModeHelpDialog().show(
                childFragmentManager, "vcr_video_mode_help_dialog", activity
            )
        }

        // The selection indicator starts on the play-list tab, matching the initial PLAY_LIST mode
        // set at the end of init.
        requireView().findViewById<AppCompatImageView>(R.id.play_list_select)?.visible()
        requireView().findViewById<AppCompatImageView>(R.id.hot_list_select)?.gone()

        requireView().findViewById<AppCompatTextView>(R.id.playListTab)?.setOnClickListener {
            // Tapping the tab that is already selected returns early, so the input is not cleared
            // and no reload is started.
            if (uiType == UIType.PLAY_LIST) return@setOnClickListener
            changeUIType(UIType.PLAY_LIST)
            requireView().findViewById<AppCompatImageView>(R.id.play_list_select)?.visible()
            requireView().findViewById<AppCompatImageView>(R.id.hot_list_select)?.gone()
        }
        requireView().findViewById<AppCompatTextView>(R.id.hotListTab)?.setOnClickListener {
            // The indicator images are switched here after changeUIType, because changeUIType only
            // changes the tab text styles.
            if (uiType == UIType.HOT_LIST) return@setOnClickListener
            changeUIType(UIType.HOT_LIST)
            requireView().findViewById<AppCompatImageView>(R.id.play_list_select)?.gone()
            requireView().findViewById<AppCompatImageView>(R.id.hot_list_select)?.visible()
        }
        //播放列表布局的添加视频按钮
        requireView().findViewById<AppCompatTextView>(R.id.videoListEmptyAddVideoBtn)
            ?.setOnClickListener {
                if (SimpleFastDoubleClick.isFastDoubleClick()) {
                    return@setOnClickListener
                }
                changeUIType(UIType.COPY_VIDEO_LINK)
            }
        requireView().findViewById<AppCompatTextView>(R.id.videoListEmptySearchVideoBtn)
            ?.setOnClickListener {
                if (SimpleFastDoubleClick.isFastDoubleClick()) {
                    return@setOnClickListener
                }
                // The previous search dialog is dismissed and dropped before a new one is created,
                // so stacked taps do not leave several open.
                searchDialog?.dismissAllowingStateLoss()
                searchDialog = null
                searchDialog = YouTubeSearchDialog()
                searchDialog?.show(childFragmentManager, "search_youtube")
            }
        //添加视频的 视频链接输入框
        requireView().findViewById<AppCompatEditText>(R.id.addVideoDialogVideoLinkInput)
            ?.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(
                    s: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int
                ) {
                }

                // The add button stays disabled while the link field is blank, including right
                // after changeUIType clears it.
                override fun afterTextChanged(s: Editable?) {
                    requireView().findViewById<AppCompatTextView>(R.id.addVideoDialogAddVideoBtn)
                        ?.isEnabled = !s.isNullOrBlank()
                }
            })
        //添加视频的 添加按钮
        requireView().findViewById<AppCompatTextView>(R.id.addVideoDialogAddVideoBtn)
            ?.setOnClickListener {
                if (SimpleFastDoubleClick.isFastDoubleClick()) {
                    return@setOnClickListener
                }
                // The keyboard is closed before the request. requestAddVideoLink checks for blank
                // text again, since the click can arrive before the button state catches up.
                requireView().findViewById<AppCompatEditText>(R.id.addVideoDialogVideoLinkInput)
                    .let {
                        //关闭软键盘
                        SimpleSoftKeyboardTools.closeSoftKeyboard(context, it)

                        //请求视频链接
                        requestAddVideoLink(it.text.toString())
                    }

            }
        // The initial mode switch starts the first play-list fetch. The isRegistered check avoids
        // registering twice, which EventBus rejects with an exception.
        changeUIType(UIType.PLAY_LIST)
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    /**
     * Delete has no in-flight guard, so each event sends a request. Its callbacks do not change
     * the list; they only toast on error and hide loading while the play-list tab is showing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventDelVideo) {
        DebugLog.e("QKMZOMDUUOXX", "调用【chatRoomVideo/manage】接口 （删除视频）--> being --> ")
        showLoading()
        ChatRoomApi.chatRoomVideoManage(
            RoomDataCenter.instance.roomId,
            2,
            "",
            event.video.videoId,
            false
        ).`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this@RoomVideoListDialog)))
            .subscribe(object : DefaultSubscriber<RespChatRoomVideoManage>() {
                override fun onApiError(code: Int, message: String?, data: Any?) {
                    DebugLog.e(
                        "QKMZOMDUUOXX",
                        "调用【chatRoomVideo/manage】接口 （删除视频）--> onApiError : code = $code , message = $message"
                    )
                    toast(message)
                    if (uiType == UIType.PLAY_LIST) {
                        hideLoading()
                    }
                }

                override fun onNetError(message: String?) {
                    DebugLog.e(
                        "QKMZOMDUUOXX",
                        "调用【chatRoomVideo/manage】接口 （删除视频） --> onNetError : message = $message"
                    )
                    toast(R.string.net_error)
                    if (uiType == UIType.PLAY_LIST) {
                        hideLoading()
                    }
                }

                override fun onSuccess(data: RespChatRoomVideoManage?) {
                    DebugLog.e("QKMZOMDUUOXX", "调用【chatRoomVideo/manage】接口（删除视频） --> onSuccess")
                    if (uiType == UIType.PLAY_LIST) {
                        hideLoading()
                    }
                }

            })
    }

    /**
     * With loadFromLocal the list is rebuilt from what VCRVideoModeManage already holds, with no
     * request; otherwise it is fetched again from the server.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventVideoPlayListChanged) {
        DebugLog.e("QKMZOMDUUOXX", "_")
        DebugLog.e("QKMZOMDUUOXX", "RoomVideoListDialog : 收到 EventVideoPlayListChanged 事件 -->")
        if (event.loadFromLocal) {
            initPlayListView(true)
        } else {
            //刷新播放列表
            requestPlayList()
        }
    }

    /**
     * Opens the link-entry form from outside, for example from the list's footer, and clears any
     * earlier input.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventGotoAddVideoLinkDialog) {
        DebugLog.e("QKMZOMDUUOXX", "_")
        DebugLog.e("QKMZOMDUUOXX", "RoomVideoListDialog : 收到 EventGotoAddVideoLinkDialog 事件 -->")
        //切换到键入链接页面
        changeUIType(UIType.COPY_VIDEO_LINK)
    }

    /**
     * Lists and editing controls in this dialog depend on admin rights, so losing the admin role
     * closes the dialog.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventLoginUserRoomRoleChanged) {
        DebugLog.e("QKMZOMDUUOXX", "_")
        DebugLog.e(
            "QKMZOMDUUOXX",
            "RoomVideoListDialog : 收到 EventLoginUserRoomRoleChanged 事件 -->"
        )
        if (!RoomDataCenter.instance.isRoomAdmin) {
            DebugLog.e("QKMZOMDUUOXX", "登录用户已经不是管理员了，直接关闭当前弹窗！！！")
            dismissAllowingStateLoss()
        }
    }

    /**
     * Only video switches cause a redraw, so every row can rebind its playing state. Exceptions
     * are swallowed, including the IllegalStateException that requireView throws when the fragment
     * has no view.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventVCRVideoPlayingStatusChanged) {
        DebugLog.e("QKMZOMDUUOXX", "_")
        DebugLog.e(
            "QKMZOMDUUOXX",
            "RoomVideoListDialog : 收到 EventVCRVideoPlayingStatusChanged 事件 -->"
        )
        if (event.changedReason == VCRVideoPlayingStatusChangedReasonEnum.SWITCH_VIDEO) {
            try {
                requireView()?.findViewById<RecyclerView>(R.id.playListRV)
                    ?.let { it.adapter?.notifyDataSetChanged() }
            } catch (e: Exception) {

            }
        }
    }

    /**
     * With no threadMode the event is delivered on the posting thread. The id is stored before the
     * request so the refetch that follows a successful add can find it; a blank URL leaves the id
     * pending with no request sent.
     */
    @Subscribe
    fun onEvent(event: EventPlayYouTubeVideo) {
        mVideoId = event.videoId
        requestAddVideoLink(event.videoUrl)
    }
}
