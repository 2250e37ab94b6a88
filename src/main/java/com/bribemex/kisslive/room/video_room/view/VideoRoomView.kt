/*
 * Shows a room's shared video area: a YouTube player when the room has a playing video, or a
 * placeholder with an add-video prompt when it does not, plus sync and close buttons. When the
 * view is attached and VCRVideoModeManage reports video mode open, it observes the activity
 * lifecycle taken from RoomDataCenter and initializes the player view once. It then subscribes to
 * EventBus. Player readiness, a loaded playlist, a finished sync, status changes and role changes
 * all lead to refreshUI. refreshUI sets visibility and, once the player exists, loads the room's
 * video at its recorded start second or pauses. On detach it writes the tracker's current second
 * back into the playing video so the next load resumes there, then drops its observers and its
 * subscription.
 */
package com.bribemex.kisslive.room.video_room.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.view.isVisible
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import cn.dranovel.other.utils.SimpleFastDoubleClick
import cn.dranovel.simple_network_engine.other.DebugLog
import com.bribemex.kisslive.R
import com.bribemex.kisslive.eventbus.EventLoginUserRoomRoleChanged
import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.room.video_room.MyCustomYouTubePlayerUIController
import com.bribemex.kisslive.room.video_room.VCRVideoModeManage
import com.bribemex.kisslive.room.video_room.VCRVideoPlayingStatusChangedReasonEnum
import com.bribemex.kisslive.room.video_room.event.EventVCRVideoModeSyncDataSuccess
import com.bribemex.kisslive.room.video_room.event.EventVCRVideoPlayListRequestSuccess
import com.bribemex.kisslive.room.video_room.event.EventVCRVideoPlayingStatusChanged
import com.bribemex.kisslive.util.ViewUtil
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.utils.YouTubePlayerTracker
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.utils.loadOrCueVideo
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants.PlaybackQuality
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants.PlaybackRate
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants.PlayerError
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants.PlayerState
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.YouTubePlayerListener
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.options.IFramePlayerOptions
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.visible

class VideoRoomView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0,
) : RelativeLayout(context, attrs, defStyleAttr) {

    /**
     * 触发视频房视图刷新的原因枚举类
     */
    enum class TriggeringRefreshCauseEnum {
        /**
         * refreshUI branches only on LOGIN_USER_ROOM_ROTE_CHANGED; every other value is used only
         * in the log line.
         */
        VIEW_INIT, VIDEO_LIST_REQUEST_SUCCESS, VIDEO_PLAYER_READY, LOGIN_USER_ROOM_ROTE_CHANGED, VIDEO_PLAYING_STATUS_CHANGED, SYNC_DATA_SUCCESS,
    }

    //UI 控件
    private lateinit var noVideoPlayingLayout: RelativeLayout

    /**
     * The tip text switches between an admin wording and a visitor wording in refreshUI.
     */
    private lateinit var noVideoTipTxt: AppCompatTextView
    private lateinit var addVideoBtn: AppCompatTextView

    /**
     * Both buttons are shown by default in refreshUI but hidden once a video is playing and the
     * player is ready; the close button is also hidden for non-admins.
     */
    private lateinit var syncBtn: AppCompatImageView
    private lateinit var closeBtn: AppCompatImageView

    /**
     * Besides showing video, this view is added as an observer of the activity lifecycle, so the
     * library can react to the activity's state changes.
     */
    private lateinit var youTubePlayerView: YouTubePlayerView

    /**
     * 视频 UI 控制类,用将默认显示的 UI 控件替换
     */
    private var playerUIController: MyCustomYouTubePlayerUIController? = null

    /**
     * Added in initVideoView and removed in onDetachedFromWindow; every callback logs, and only
     * onResume does further work.
     */
    private val lifecycleObserver = object : DefaultLifecycleObserver {

        override fun onCreate(owner: LifecycleOwner) {
            DebugLog.e("QKMZOMDUUOXX", "RoomActivity : onCreate -->")
        }

        override fun onDestroy(owner: LifecycleOwner) {
            DebugLog.e("QKMZOMDUUOXX", "RoomActivity : onDestroy -->")
        }

        override fun onPause(owner: LifecycleOwner) {
            DebugLog.e("QKMZOMDUUOXX", "RoomActivity : onPause -->")
        }

        override fun onResume(owner: LifecycleOwner) {
            DebugLog.e("QKMZOMDUUOXX", "RoomActivity : onResume -->")

            // Returning to the activity requests fresh room video data; its success event reaches
            // onEvent(EventVCRVideoModeSyncDataSuccess), which refreshes and reloads the video.
            VCRVideoModeManage.syncData()
        }

        override fun onStart(owner: LifecycleOwner) {
            DebugLog.e("QKMZOMDUUOXX", "RoomActivity : onStart -->")
        }

        override fun onStop(owner: LifecycleOwner) {
            DebugLog.e("QKMZOMDUUOXX", "RoomActivity : onStop -->")
        }
    }

    /**
     * 初始化视频视图
     */
    private fun initVideoView() {
        DebugLog.e("QKMZOMDUUOXX", "_")
        DebugLog.e("QKMZOMDUUOXX", "VideoRoomView : initVideoView --> ")

        // With video mode closed, nothing is observed or initialized and refreshUI is not called,
        // so the inflated layout stays as it is.
        if (!VCRVideoModeManage.isVideoModeOpen) return

        // A null lifecycle skips player setup entirely, but refreshUI(VIEW_INIT) below still runs
        // and shows the placeholder or an empty player view.
        getLifecycle()?.let { lifecycle ->
            lifecycle.addObserver(lifecycleObserver)
            lifecycle.addObserver(youTubePlayerView)

            // Callbacks come from the player view once initialize has run; only onReady,
            // onStateChange and the logging callbacks act.
            val listener = object : YouTubePlayerListener {
                override fun onApiChange(youTubePlayer: YouTubePlayer) {
                    DebugLog.e("QKMZOMDUUOXX", "YouTubePlayerListener : onApiChange -->")
                }

                override fun onCurrentSecond(youTubePlayer: YouTubePlayer, second: Float) {
                }

                override fun onError(youTubePlayer: YouTubePlayer, error: PlayerError) {
                    DebugLog.e("QKMZOMDUUOXX", "YouTubePlayerListener : onError --> error = $error")
                }

                override fun onPlaybackQualityChange(youTubePlayer: YouTubePlayer, playbackQuality: PlaybackQuality) {
                    //这是个用来获取视频播放画质的监听事件
                    DebugLog.e("QKMZOMDUUOXX", "YouTubePlayerListener : onPlaybackQualityChange --> playbackQuality = $playbackQuality")
                }

                override fun onPlaybackRateChange(youTubePlayer: YouTubePlayer, playbackRate: PlaybackRate) {
                    //这是个用来获取视频播放倍数的监听事件
                    DebugLog.e("QKMZOMDUUOXX", "YouTubePlayerListener : onPlaybackRateChange --> playbackRate = $playbackRate")
                }

                override fun onReady(youTubePlayer: YouTubePlayer) {
                    DebugLog.e(
                        "QKMZOMDUUOXX", "YouTubePlayerListener : onReady --> youTubePlayerView.isVisible = ${youTubePlayerView.isVisible} , isVideoRoomOpen = ${VCRVideoModeManage.isVideoModeOpen}"
                    )
                    // Video mode can be closed between initialize and the player becoming ready,
                    // so the player is left unused in that case.
                    if (!VCRVideoModeManage.isVideoModeOpen) {
                        DebugLog.e("QKMZOMDUUOXX", "当前房间已经不处于视频房模式了!!!")
                        return
                    }
                    // Storing the player is what makes refreshUI, playVideo and the status events
                    // act on it; until then they all see null and skip player work.
                    this@VideoRoomView.youTubePlayer = youTubePlayer
                    // The tracker records the state, video id and current second that the status
                    // event handlers, the pause branch of refreshUI and the progress saved on
                    // detach all read.
                    youTubePlayer.addListener(playerTracker)
                    val customPlayerUIController = MyCustomYouTubePlayerUIController(youTubePlayer, youTubePlayerView)
                    youTubePlayerView.setCustomPlayerUi(customPlayerUIController.getRootView())
                    playerUIController = customPlayerUIController

                    // Any video that arrived before the player was ready gets loaded now.
                    refreshUI(TriggeringRefreshCauseEnum.VIDEO_PLAYER_READY)
                }

                override fun onStateChange(youTubePlayer: YouTubePlayer, state: PlayerState) {
                    DebugLog.e("QKMZOMDUUOXX", "YouTubePlayerListener : onStateChange --> state = $state")
                    // A finished video advances the room's list instead of leaving the player
                    // idle.
                    if (state == PlayerState.ENDED) {
                        DebugLog.e("QKMZOMDUUOXX", "视频播放完成，开始播放下一个视频 -->")
                        VCRVideoModeManage.playNextVideo()
                    } else if (state == PlayerState.PLAYING) {
                        // Loading can start playback on its own, so a video that starts while the
                        // room's status says paused is paused again at once.
                        if (!VCRVideoModeManage.isVideoPlaying()) {
                            DebugLog.e(
                                "QKMZOMDUUOXX", "视频开始播放，最新的房间视频状态为【暂停】，所以暂停视频播放 -->"
                            )
                            youTubePlayer.pause()
                        }
                    }
                }

                override fun onVideoDuration(youTubePlayer: YouTubePlayer, duration: Float) {
                    DebugLog.e("QKMZOMDUUOXX", "YouTubePlayerListener : onVideoDuration --> duration = $duration")
                }

                override fun onVideoId(youTubePlayer: YouTubePlayer, videoId: String) {
                    DebugLog.e("QKMZOMDUUOXX", "YouTubePlayerListener : onVideoId --> videoId = $videoId")
                }

                override fun onVideoLoadedFraction(youTubePlayer: YouTubePlayer, loadedFraction: Float) {
                }
            }

            // disable web ui
            val iFramePlayerOptions = IFramePlayerOptions.Builder().controls(0).build()
            // The flag outlives detach, so a reattached view reuses the already initialized player
            // instead of initializing again.
            if (!isPlayerViewInitialized) {
                isPlayerViewInitialized = true
                youTubePlayerView.initialize(listener, iFramePlayerOptions)
            }
        }

        refreshUI(TriggeringRefreshCauseEnum.VIEW_INIT)
    }

    /**
     * 播放器用于播放视频的工具
     */
    private var youTubePlayer: YouTubePlayer? = null

    /**
     * youtube 播放器相关数据跟踪对象
     */
    private val playerTracker = YouTubePlayerTracker()

    /**
     * The player view accepts initialize only once, while attach can repeat.
     */
    private var isPlayerViewInitialized = false

    /**
     * 重新播放视频
     * @param videoId           视频id
     * @param startSeconds      视频进度
     * @param isPlayNow         是否需要立即播放
     */
    private fun playVideo(videoId: String?, startSeconds: Float, isPlayNow: Boolean) {
        // Loads videoId at startSeconds into the ready player; isPlayNow is only logged, and
        // whether playback then runs is left to the PLAYING check in onStateChange.
        DebugLog.e("QKMZOMDUUOXX", "_")
        DebugLog.e(
            "QKMZOMDUUOXX", "VideoRoomView : playVideo（重新播放视频） --> videoId = $videoId ， startSeconds = $startSeconds ， isPlayNow = $isPlayNow"
        )

        val lifecycle: Lifecycle? = getLifecycle()
        // A blank id, a missing lifecycle or a player not yet ready means nothing is loaded.
        if (videoId.isNullOrBlank() || lifecycle == null || youTubePlayer == null) {
            DebugLog.e("QKMZOMDUUOXX", "异常了！！！")
            return
        }
        // Any exception from loading is printed and swallowed, leaving the player showing whatever
        // it had before.
        try {
            // load video
            youTubePlayer!!.loadOrCueVideo(
                lifecycle,
                videoId,
                startSeconds
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Visibility is decided first from hasPlayingVideo, the admin flag and player readiness; then,
     * unless the role changed, the player is reloaded or paused.
     */
    private fun refreshUI(causeEnum: TriggeringRefreshCauseEnum) {
        DebugLog.e("QKMZOMDUUOXX", "_")
        DebugLog.e("QKMZOMDUUOXX", "VideoRoomView : refreshUI --> causeEnum = $causeEnum")
        // For example, with hasPlayingVideo true but the player not yet ready, the player view is
        // visible but empty until onReady refreshes again.
        if (VCRVideoModeManage.hasPlayingVideo) {
            //有正在播放的视频
            noVideoPlayingLayout.gone()
            youTubePlayerView.visible()
        } else {
            //没有正在播放的视频
            noVideoPlayingLayout.visible()
            youTubePlayerView.gone()
        }

        syncBtn.visible()

        // The close and add buttons appear only for room admins, and the tip text changes to
        // match.
        if (RoomDataCenter.instance.isRoomAdmin) {
            closeBtn.visible()
            addVideoBtn.visible()
            noVideoTipTxt.text = context.getString(R.string.video_room_no_video_tip)
        } else {
            closeBtn.gone()
            addVideoBtn.gone()
            noVideoTipTxt.text = context.getString(R.string.video_room_no_video_tip_for_visitor)
        }

        // Runs after the admin branch, so it overrides a visible close button while a video is
        // actually playing.
        if (VCRVideoModeManage.hasPlayingVideo && youTubePlayer != null) {
            //当前正在播放视频
            syncBtn.gone()
            closeBtn.gone()
        }

        // A role change updates only buttons and text; skipping the player part avoids reloading
        // the current video.
        if (causeEnum == TriggeringRefreshCauseEnum.LOGIN_USER_ROOM_ROTE_CHANGED) {
            //登录用户的角色发生了改变
        } else {
            val currentYouTubePlayer = youTubePlayer
            if (currentYouTubePlayer != null) {
                DebugLog.e("QKMZOMDUUOXX", "视频播放器 【已经就绪】 -->")
                //播放器已准备好了
                if (VCRVideoModeManage.hasPlayingVideo) {
                    //有正在播放的视频
                    DebugLog.e("QKMZOMDUUOXX", "【有】正在播放的视频存在 -->")
                    // An empty list means the request is still pending;
                    // EventVCRVideoPlayListRequestSuccess triggers this refresh again once it
                    // arrives.
                    if (VCRVideoModeManage.videoPlayList.isEmpty()) {
                        DebugLog.e("QKMZOMDUUOXX", "正在请求视频列表中,列表请求成功才可以播放 -->")
                    } else {
                        // Each refresh that gets here reloads from the stored start second; for
                        // example, a videoStartDuration of 75 loads the video at 75.0 seconds.
                        playVideo(
                            VCRVideoModeManage.videoRoomPlayingVideo.videoId,
                            VCRVideoModeManage.videoRoomPlayingVideo.videoStartDuration.toFloat(),
                            VCRVideoModeManage.isVideoPlaying()
                        )
                    }
                } else {
                    //没有正在播放的视频
                    DebugLog.e("QKMZOMDUUOXX", "【没有】正在播放的视频存在 -->")
                    // The tracker's video id stays blank until the player has loaded something, so
                    // an idle player is not paused needlessly.
                    val currentVideoId = playerTracker.videoId
                    if (!currentVideoId.isNullOrBlank()) {
                        // 播放器中已加载过视频，暂停它
                        currentYouTubePlayer.pause()
                    }
                }
            } else {
                DebugLog.e("QKMZOMDUUOXX", "视频播放器 【还未就绪】 -->")
            }
        }
    }

    /**
     * Initialization runs before registering, so the first refresh comes from initVideoView rather
     * than from an event.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        DebugLog.e("QKMZOMDUUOXX", "_")
        DebugLog.e("QKMZOMDUUOXX", "VideoRoomView : onAttachedToWindow --> ")
        //初始化视频播放 View
        initVideoView()

        // EventBus throws when the same subscriber registers twice, so the check keeps repeated
        // attaches harmless.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        DebugLog.e("QKMZOMDUUOXX", "_")
        DebugLog.e("QKMZOMDUUOXX", "VideoRoomView : onDetachedFromWindow -->  ")

        // Progress is saved only when a player exists and the room is still in video mode with a
        // playing video.
        if (VCRVideoModeManage.isVideoModeOpen && VCRVideoModeManage.hasPlayingVideo && youTubePlayer != null) {
            //当前是视频房模式，且有正在播放的视频，且视频列表 View 还活着，才进行视频播放进度的记录
            if (VCRVideoModeManage.videoRoomPlayingVideo.videoId == playerTracker.videoId) {
                // Saved only if the tracker is on the room's current video; for example,
                // currentSecond 93.7 is stored as 93 and the next playVideo starts at 93.0.
                DebugLog.e("QKMZOMDUUOXX", "记录用户最后播放的视频进度信息 = ${playerTracker.currentSecond.toLong()}")
                VCRVideoModeManage.videoRoomPlayingVideo.videoStartDuration = playerTracker.currentSecond.toLong()
            }
        }

        // These removals pair with the additions in initVideoView.
        getLifecycle()?.let {
            it.removeObserver(lifecycleObserver)
            it.removeObserver(youTubePlayerView)
        }

        // After this, room events no longer reach the handlers until the next attach.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    /**
     * Returns null when the controller's mContext or the object it refers to is null, and then all
     * lifecycle-dependent steps are skipped.
     */
    private fun getFragmentActivity() = RoomDataCenter.instance.controller.mContext?.get()

    private fun getLifecycle() = getFragmentActivity()?.lifecycle

    /**
     * Inflates the layout into this view, binds the controls and wires the three buttons before
     * any attach or refresh can touch them.
     */
    init {
        DebugLog.e("QKMZOMDUUOXX", "_")
        DebugLog.e("QKMZOMDUUOXX", "VideoRoomView : init -->")
        val contentView = inflate(context, R.layout.video_room_view, this)

        noVideoPlayingLayout = contentView.findViewById(R.id.noVideoPlayingLayout)

        noVideoTipTxt = contentView.findViewById(R.id.noVideoTipTxt)
        addVideoBtn = contentView.findViewById(R.id.addVideoBtn)

        syncBtn = contentView.findViewById(R.id.syncBtn)
        closeBtn = contentView.findViewById(R.id.closeBtn)

        youTubePlayerView = contentView.findViewById(R.id.youTubePlayerView)

        syncBtn.setOnClickListener {
            // Taps that come too quickly after the previous one are ignored, so one quick double
            // tap cannot send two requests.
            if (SimpleFastDoubleClick.isFastDoubleClick()) {
                return@setOnClickListener
            }
            VCRVideoModeManage.syncData()
        }

        closeBtn.setOnClickListener {
            if (SimpleFastDoubleClick.isFastDoubleClick()) {
                return@setOnClickListener
            }
            // Closing video mode makes later onReady and detach checks see isVideoModeOpen false.
            VCRVideoModeManage.setVideoMode(false);
        }

        addVideoBtn.setOnClickListener {
            if (SimpleFastDoubleClick.isFastDoubleClick()) {
                return@setOnClickListener
            }
            VCRVideoModeManage.showVideoListDialog()
        }

        // The icons are mirrored in right-to-left layouts, and the else branch resets the scale
        // explicitly.
        if (ViewUtil.isRtl()) {
            closeBtn.scaleX = -1F
            syncBtn.scaleX = -1F
        } else {
            closeBtn.scaleX = 1F
            syncBtn.scaleX = 1F
        }
    }

    /**
     * The playlist loaded, so a refresh can now load the playing video if the player is ready.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventVCRVideoPlayListRequestSuccess) {
        //视频列表请求成功了
        refreshUI(TriggeringRefreshCauseEnum.VIDEO_LIST_REQUEST_SUCCESS)
    }

    /**
     * The role changed, so buttons and tip text are updated without reloading the video.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventLoginUserRoomRoleChanged) {
        //登录用户的角色发生了改变
        refreshUI(TriggeringRefreshCauseEnum.LOGIN_USER_ROOM_ROTE_CHANGED)
        // Does nothing before onReady has created the custom controller.
        playerUIController?.refreshControlUIByLoginUserRote()
    }

    /**
     * PLAY and PAUSE only toggle the current player; any other reason refreshes, which can reload
     * the video.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventVCRVideoPlayingStatusChanged) {
        //控制视频的播放/暂停
        if (event.changedReason == VCRVideoPlayingStatusChangedReasonEnum.PLAY) {
            //播放
            if (youTubePlayer != null && playerTracker.state != PlayerState.PLAYING) {
                // Checking the tracker state first avoids a redundant play call; with no player
                // the request is dropped, and onReady's refresh plus the PLAYING check apply the
                // room status later.
                youTubePlayer!!.play()
            }
        } else if (event.changedReason == VCRVideoPlayingStatusChangedReasonEnum.PAUSE) {
            //暂停
            if (youTubePlayer != null && playerTracker.state != PlayerState.PAUSED) {
                // Mirrors the PLAY branch: the player is paused only when it is not already
                // paused.
                youTubePlayer!!.pause()
            }
        } else {
            //其他因素导致的播放状态改变，统一刷新 UI
            refreshUI(TriggeringRefreshCauseEnum.VIDEO_PLAYING_STATUS_CHANGED)
        }
    }

    /**
     * Sync results may change the video or its start second, so the refresh reloads from the new
     * data.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventVCRVideoModeSyncDataSuccess) {
        //数据同步成功
        refreshUI(TriggeringRefreshCauseEnum.SYNC_DATA_SUCCESS)
    }

}
