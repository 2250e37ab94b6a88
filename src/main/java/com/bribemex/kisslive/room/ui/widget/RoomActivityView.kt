/*
 * Shows the room's activity entrances (banners, chest animation, lucky and parking icons, game
 * wheel, ludo, game entrances, lottery and guide) as an overlay that slides up into place once
 * inflated. After inflation it registers itself with RoomDataObserver, which calls the overridden
 * methods as room data changes, and while attached it also receives match-game events from
 * EventBus. Most of these callbacks do nothing once RoomDataCenter reports the room destroyed.
 * Taps are routed to RoomDataCenter's controller, NavUtil with the tapped BannerEntity, or
 * EventBus posts.
 */
package com.bribemex.kisslive.room.ui.widget

import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import cn.dranovel.other.utils.SimpleFastDoubleClick
import com.bribemex.kisslive.R
import com.bribemex.kisslive.app.AppApplication
import com.bribemex.kisslive.eventbus.EventGuidePopup
import com.bribemex.kisslive.eventbus.EventMatchGame
import com.bribemex.kisslive.eventbus.EventShowLotteryDialog
import com.bribemex.kisslive.model.BannerEntity
import com.bribemex.kisslive.model.RoomWheelQueueEntity
import com.bribemex.kisslive.navigate.NativeDataHolder
import com.bribemex.kisslive.navigate.NavUtil
import com.bribemex.kisslive.net.apis.AppApi
import com.bribemex.kisslive.net.bean.resp.RespRoomOtherData
import com.bribemex.kisslive.net.util.TouchUtil
import com.bribemex.kisslive.nim.ImageLoaderKit
import com.bribemex.kisslive.nim.common.util.sys.ScreenUtil
import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.room.observer.RoomDataObserver
import com.bribemex.kisslive.room.observer.RoomGameWheelListener
import com.bribemex.kisslive.room.video_room.VCRVideoModeManage
import com.bribemex.kisslive.svga.SVGADispatcher
import com.bribemex.kisslive.ui.view.CountDownViewC
import com.bribemex.kisslive.ui.view.GlideImageLoader
import com.bribemex.kisslive.ui.widget.MatchRoomRightBarView
import com.bribemex.kisslive.ui.widget.TouchDownImageView
import com.bribemex.kisslive.util.AppUtil
import com.bribemex.kisslive.util.Constants
import com.bribemex.kisslive.util.Loader
import com.bribemex.kisslive.util.StringUtil
import com.bribemex.kisslive.util.ViewUtil
import com.bribemex.kisslive.util.behavior
import com.bribemex.kisslive.util.clear
import com.bribemex.kisslive.util.sudGameType
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.withUrl
import com.opensource.mysvgaex.SimpleSVGAManage
import com.opensource.svgaplayer.SVGAImageView
import com.youth.oldbanner.OldBanner
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import com.bribemex.kisslive.util.visible

class RoomActivityView @JvmOverloads constructor(
	context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : ConstraintLayout(context, attrs, defStyle), com.bribemex.kisslive.room.observer.RoomActivityView {

	/**
	 * Holds the slide-in animator started from onFinishInflate, so that onDetachedFromWindow can
	 * cancel it.
	 */
	private var animation: ObjectAnimator? = null

	/**
	 * Nulling after cancel makes a repeated call a no-op.
	 */
	private fun cancelAnimation() {
		animation?.cancel()
		animation = null
	}

	/**
	 * Delivered only while attached, because registration happens in onAttachedToWindow. finish
	 * wins over gameInfo, and an unfinished event with null gameInfo changes nothing.
	 */
	@Subscribe
	fun onEvent(it: EventMatchGame) {
		if (it.finish) {
			finishMatchGame()
		} else it.gameInfo?.let { it1 -> showMatchGame(it1) }
	}

	/**
	 * Both lookups are null-safe, so a layout without match_game ignores the call.
	 */
	fun showMatchGame(gameMatchInfo: RespRoomOtherData.GameMatchInfo) {
		findViewById<MatchRoomRightBarView>(R.id.match_game)?.visibility = VISIBLE
		findViewById<MatchRoomRightBarView>(R.id.match_game)?.setData(gameMatchInfo)
	}

	fun finishMatchGame() {
		findViewById<MatchRoomRightBarView>(R.id.match_game)?.visibility = GONE
	}

	override fun addBannerList(banners: ArrayList<BannerEntity>?) {
		// Callbacks can still arrive from RoomDataObserver after the room ends, so this and the
		// other guarded methods drop them when isNotDestroy is false.
		if (!RoomDataCenter.getInstance().isNotDestroy) {
			return
		}
		// A null or empty list hides the banner instead of leaving stale pages.
		if (!banners.isNullOrEmpty()) {
			showChatRoomParty(banners)
		} else {
			findViewById<OldBanner?>(R.id.banner)?.gone()
		}
	}

	override fun showBombChest(svgBanner: BannerEntity?) {
		if (!RoomDataCenter.getInstance().isNotDestroy) {
			return
		}
		// Exceptions from loading are printed rather than thrown, so bad chest data cannot crash
		// the room screen.
		try {
			val url = svgBanner?.imageUrl
			// The old SVGA item is released first, so a blank URL hides the view with no animation
			// left on it, and a new URL starts from an empty view.
			findViewById<SVGAImageView?>(R.id.bombChest)?.run {
				this.setVideoItem(null, null) // 释放
				if (url.isNullOrBlank()) {
					this.gone()
				} else {
					visible(this)
					if (url.startsWith("")) {
						SVGADispatcher.getInstance().setSVGA(this, StringUtil.getImageUrl(url, ""))
					} else {
						Loader.load(StringUtil.getImageUrl(url, ""), this, ImageLoaderKit.getDefaultImage())
					}
					// Each call replaces the listener, so a tap always navigates with the latest
					// banner.
					setOnClickListener {
						NavUtil.nav(context, svgBanner)
					}
				}
			}
		} catch (e: Exception) {
			e.printStackTrace()
		}
	}

	/**
	 * A null banner hides the icon; otherwise the image is loaded and tapping navigates with that
	 * banner.
	 */
	override fun addLuckyBanner(realuri: BannerEntity?) {
		if (!RoomDataCenter.getInstance().isNotDestroy) {
			return
		}
		if (realuri != null) {
			findViewById<TouchDownImageView>(R.id.fdIv)?.run {
				this.withUrl(StringUtil.getImageUrl(realuri.imageUrl, ""))
				setOnClickListener { NavUtil.nav(context, realuri) }
				visible(this)
			}
		} else {
			findViewById<TouchDownImageView?>(R.id.fdIv)?.gone()
		}
	}

	override fun addParkingLot(realuri: BannerEntity?) {
		if (!RoomDataCenter.getInstance().isNotDestroy) {
			return
		}
		// A null banner leaves the parking icon's current visibility unchanged; only non-null
		// banners make it visible.
		if (realuri != null) {
			findViewById<TouchDownImageView?>(R.id.parkingLot)?.run {
				visible(this)
				setOnClickListener {
					NavUtil.nav(this.context, realuri)
				}
			}
		}
	}

	/**
	 * Only visibility changes here; the tap handler is installed by updateRoomInfo.
	 */
	override fun showGameWheel(show: Boolean) {
		if (!RoomDataCenter.getInstance().isNotDestroy) {
			return
		}
		findViewById<TouchDownImageView?>(R.id.gameWheelIv)?.run {
			visibility = if (show) VISIBLE else GONE
		}
	}

	override fun hideLudo() {
		if (!RoomDataCenter.getInstance().isNotDestroy) {
			return
		}
		findViewById<TouchDownImageView?>(R.id.ludoIv)?.gone()
	}

	override fun showLudo(playing: Boolean) {
		if (!RoomDataCenter.getInstance().isNotDestroy) {
			return
		}
		if (playing) {
			findViewById<AppCompatImageView?>(R.id.ludoIv)?.setImageResource(R.mipmap.ic_ludo_entry_playing)
			behavior("", false, "ludoIcon", "")
		} else {
			findViewById<AppCompatImageView?>(R.id.ludoIv)?.setImageResource(R.mipmap.ic_ludo_entry)
			behavior("", false, "ludoIcon", "")
		}
		// The listener captures playing at call time, so calling again replaces it with the
		// current state.
		findViewById<TouchDownImageView?>(R.id.ludoIv)?.run {
			visible(this)
			setOnClickListener {
				RoomDataCenter.getInstance().controller.showLudo()
				behavior("", true, "ludoIcon", if (playing) "" else "")
			}
		}
	}

	override fun showRoomMessageDialogEntrance(isShow: Boolean) {
		if (!RoomDataCenter.getInstance().isNotDestroy) {
			return
		}
		// The guard is checked before posting, and the posted block runs later on the main thread,
		// so the visibility changes happen on the UI thread.
		ViewUtil.getMainHandler().post {
			if (isShow) {
				// In video mode the normal entrance list stays visible and the message button is
				// hidden; outside video mode the reverse holds.
				if (VCRVideoModeManage.isVideoModeOpen) {
					findViewById<NestedScrollView>(R.id.normalRoomActivityViews)?.run {
						visible(this)
					}
					findViewById<TouchDownImageView>(R.id.showRoomMessageDialog)?.run {
						this.gone()
					}
					findViewById<TouchDownImageView>(R.id.showRoomMessageDialog)?.run {
						setOnClickListener {
							RoomDataCenter.getInstance().controller.showRoomMessageDialog()
						}
					}
				} else {
					findViewById<NestedScrollView>(R.id.normalRoomActivityViews)?.run {
						this.gone()
					}
					findViewById<TouchDownImageView>(R.id.showRoomMessageDialog)?.run {
						visible(this)
					}
					findViewById<TouchDownImageView>(R.id.showRoomMessageDialog)?.run {
						setOnClickListener {
							RoomDataCenter.getInstance().controller.showRoomMessageDialog()
						}
					}
				}
			} else {
				findViewById<TouchDownImageView>(R.id.showRoomMessageDialog)?.gone()
				findViewById<NestedScrollView>(R.id.normalRoomActivityViews)?.run {
					visible(this)
				}
			}
		}
	}

	/**
	 * sudGameType picks the icon and BI label; an unrecognized type leaves the resource id at -1,
	 * which hides the entrance.
	 */
	override fun showPlayingGameEntrance(isShow: Boolean) {
		if (!RoomDataCenter.getInstance().isNotDestroy) {
			return
		}
		if (isShow) {
			var game = ""
			var gameIconResId = -1
			when (sudGameType) {
				"domino" -> {
					gameIconResId = R.mipmap.ic_domino_p2p
					game = "domino"
				}
				"billiards" -> {
					gameIconResId = R.mipmap.ic_billiards_p2p
					game = "billiards"
				}
				"cheaterbar" -> {
					gameIconResId = R.mipmap.ic_liars_master_p2p
					game = "cheaterbar"
				}
				"baloot" -> {
					gameIconResId = R.mipmap.ic_baloot_p2p
					game = "baloot"
				}
				"umo" -> {
					gameIconResId = R.mipmap.ic_umo_p2p
					game = ""
				}
				"carrom" -> {
					gameIconResId = R.mipmap.ic_clobber_p2p
					game = "carrom"
				}
				"snakeladder" -> {
					gameIconResId = R.mipmap.ic_snakes_p2p
					game = "snakeladder"
				}
				"ludo" -> {
					gameIconResId = R.mipmap.ic_new_ludo_p2p
					game = "ludo"
				}
				"matcher" -> {
					gameIconResId = R.mipmap.ic_monster_p2p
					game = "matcher"
				}
				else -> {
					game = ""
					gameIconResId = -1
				}
			}
			findViewById<TouchDownImageView>(R.id.playingGame)?.run {
				// Resource ids are positive, so the -1 set for unknown types fails this check.
				if (gameIconResId > 0) {
					visible(this)
					setBackgroundResource(gameIconResId)
					behavior("", false, "对战游戏最小化图标", game)
					setOnClickListener {
						// Ignores a rapid second tap so the game layout is not opened twice.
						if (SimpleFastDoubleClick.isFastDoubleClick()) {
							return@setOnClickListener
						}

						// Every registered mute listener gets onMute(true) before the game layout
						// opens.
						RoomDataObserver.getInstance().roomMuteListener.forEach {
							it.onMute(true)
						}
						RoomDataCenter.getInstance().controller.showSudGameLayout("RoomActivityView : showPlayingGameEntrance", true)
						//BI Spm埋点
						behavior("", true, "对战游戏最小化图标", game)
					}
				} else {
					this.gone()
				}
			}
		} else {
			findViewById<TouchDownImageView>(R.id.playingGame)?.run {
				// The entrance is cleared before hiding, so no old game icon remains when it is
				// shown again.
				this.clear()
				this.gone()
			}
		}
	}

	override fun showPlayingGameListSvg(isShow: Boolean) {
		if (!RoomDataCenter.getInstance().isNotDestroy) {
			return
		}
		// Showing decodes the bundled SVGA asset and plays it; hiding releases the item with
		// setVideoItem(null, null).
		if (isShow) {
			val playingGameListSvg = findViewById<SVGAImageView>(R.id.playingGameListSvg)
			playingGameListSvg?.let { svg ->
				visible(svg)
				behavior("", false, "对战游戏大厅入口")
				SimpleSVGAManage.decodeFromAssetsAndAutoPlay(svg, "ic_playing_game_entrance.svga")
				svg.setOnClickListener {
					if (SimpleFastDoubleClick.isFastDoubleClick()) {
						return@setOnClickListener
					}
					//BI Spm埋点
					behavior("", true, "对战游戏大厅入口")
					RoomDataCenter.getInstance().controller.showRoomPlayingGameDialog()
				}
			}
		} else {
			findViewById<SVGAImageView>(R.id.playingGameListSvg)?.run {
				this.setVideoItem(null, null)
				this.gone()
			}
		}
	}

	/**
	 * Checked first because greenrobot EventBus throws when an already registered subscriber
	 * registers again, and a view can be attached more than once.
	 */
	override fun onAttachedToWindow() {
		super.onAttachedToWindow()
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this)
		}
	}

	/**
	 * The observer registration is removed only when RoomDataCenter's roomId is null or blank or
	 * equals AppApplication.currentRoomId; for example roomId "A" with currentRoomId "B" keeps
	 * this view registered.
	 */
	override fun onDetachedFromWindow() {
		cancelAnimation()
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this)
		}
		super.onDetachedFromWindow()
		val roomId: String? = RoomDataCenter.getInstance().roomId
		if (roomId.isNullOrBlank() || RoomDataCenter.getInstance().roomId == AppApplication.currentRoomId) {
			RoomDataObserver.getInstance().registerRoomActivityViewListenerObserver(this, false)
		}
	}

	/**
	 * Registration and the slide-in both start here, once the child views exist for the
	 * findViewById lookups.
	 */
	override fun onFinishInflate() {
		super.onFinishInflate()
		RoomDataObserver.getInstance().registerRoomActivityViewListenerObserver(this, true)
		initView()
	}

	fun initView() {
		startAnimation()
	}

	/**
	 * The tap reads the queue at click time, so it uses the current queue rather than the one seen
	 * now. The wheel shows only for a non-creator with a queue whose wheelStatus is not 0; for
	 * example a non-creator with wheelStatus 0 sees it hidden, and a creator never sees it.
	 */
	override fun updateRoomInfo() {
		findViewById<TouchDownImageView>(R.id.gameWheelIv)?.setOnClickListener {
			val queue = RoomDataCenter.getInstance().gameWheelQueueEntity
			if (queue != null) {
				val listener: RoomGameWheelListener? = RoomDataObserver.getInstance().roomGameWheelListener
				listener?.showCommon(queue)
				AppApi.uploadBehavior("", "", "", "", RoomDataCenter.getInstance().roomId)
			}
		}
		val isCreator = RoomDataCenter.getInstance().isRoomCreator
		var show = !isCreator && RoomDataCenter.getInstance().gameWheelQueueEntity != null
		if (show) {
			val queue: RoomWheelQueueEntity? = RoomDataCenter.getInstance().gameWheelQueueEntity
			show = !(queue != null && queue.wheelStatus == 0)
		}
		showGameWheel(show)
	}

	/**
	 * imageList is filled in banner order, so the clicked position indexes banners directly; taps
	 * rejected by TouchUtil.isFastClick do nothing. Pages change every 5000 ms with a 2 dp margin.
	 */
	private fun showChatRoomParty(banners: List<BannerEntity>) {
		val imageList = ArrayList<String>()
		banners.map {
			imageList.add(StringUtil.getImageUrl(it.imageUrl, ""))
		}
		findViewById<OldBanner?>(R.id.banner)?.let { visible(it) }
		findViewById<OldBanner?>(R.id.banner)?.run {
			this.setOnBannerListener { position ->
				if (!TouchUtil.isFastClick()) {
					NavUtil.nav(context, banners[position]);
				}
			}
			this.setImageLoader(GlideImageLoader())?.setPageMargin(ViewUtil.convertDIP2PX(context, 2))
					?.setDelayTime(5000)
					?.update(imageList)
		}
	}

	/**
	 * Starts one full screen height below its final place and moves to translation 0 over 1000 ms,
	 * easing in and out.
	 */
	private fun startAnimation() {
		animation = ObjectAnimator.ofFloat(this, View.TRANSLATION_Y, ScreenUtil.screenHeight.toFloat(), 0F)
			.apply {
				duration = 1000
				interpolator = AccelerateDecelerateInterpolator()
				start()
			}
	}

	/**
	 * When AppUtil.isChuanYin() is false the entrance is hidden and no BI behavior is sent. A tap
	 * posts EventShowLotteryDialog marked to record behavior, with the room source.
	 */
	override fun showLotteryEntrance() {
		if (!AppUtil.isChuanYin()) {
			findViewById<CountDownViewC>(R.id.lotteryEntrance)?.gone()
			return
		}

		findViewById<CountDownViewC>(R.id.lotteryEntrance)?.run {
			visible(this)
			this.setOnClickListener {
				EventBus.getDefault().post(EventShowLotteryDialog().apply {
					shouldBehavior = true
					behavior = Constants.LotteryDialogBehavior.room
				})
			}
		}
		behavior("", false, "")
	}

	override fun showGuideEntrance(show: Boolean) {
		// The entrance shows only when the stored flag is exactly false; a non-Boolean value casts
		// to null, null is not false, so it stays hidden.
		if (!AppUtil.isChuanYin() || NativeDataHolder.getData("hideLotteryGuideEntrance", false) as? Boolean != false) {
			findViewById<CountDownViewC>(R.id.guideEntrance)?.gone()
			return
		}
		if (show) {
			// The countdown is set before the view is made visible and styled.
			findViewById<CountDownViewC>(R.id.guideEntrance)?.run {
				//倒计时
				setCountDownTime()
			}
			findViewById<CountDownViewC?>(R.id.guideEntrance)?.run {
				visible(this)
				//设置样式
				this.setStyle(Constants.CountDownViewCStyle.guide)
				//事件
				this.setOnClickListener {
					EventBus.getDefault().post(EventGuidePopup().apply {
						behavior = Constants.LotteryDialogBehavior.room
					})
				}
			}
		} else {
			findViewById<CountDownViewC?>(R.id.guideEntrance)?.gone()
		}
	}
}
