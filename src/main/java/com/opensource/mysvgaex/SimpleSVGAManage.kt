/*
 * Decodes SVGA animations from assets, local files or URLs and keeps the decoded entities in a
 * size-bounded memory cache. Concurrent requests for the same key are merged, so only the first
 * one starts a parser call. Every public decode returns an SVGAFeatureTask at once. Results arrive
 * in one of two ways: cache hits and invalid input are posted to the main-thread handler, while
 * finished decodes pass through decodeCompleted, which answers every waiter whose task is not
 * idle. init must run first, because it initialises the shared parser and subscribes to the
 * cleared-entity events that evict cache entries. The SVGAImageView helpers store an autoplay flag
 * in a view tag, which the RecyclerView reattach path reads later.
 */
package com.opensource.mysvgaex

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Handler
import android.os.Looper
import cn.dranovel.other.utils.OtherTools
import cn.dranovel.simple_network_engine.other.DebugLog
import com.bribemex.kisslive.R
import com.bribemex.kisslive.util.StringUtil
import com.opensource.mysvgaex.featuretask.ISVGAFeatureTask
import com.opensource.mysvgaex.featuretask.SVGAFeatureTask
import com.opensource.svgaplayer.SVGACache
import com.opensource.svgaplayer.SVGADrawable
import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity
import com.opensource.svgaplayer.utils.log.SVGALogger
import java.io.File
import java.io.FileInputStream
import java.net.URL
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import com.bribemex.kisslive.util.visible

/**
 * 简单的SVGA类(适合无复杂逻辑的业务场景)
 */
object SimpleSVGAManage {

	private const val TAG = "OASEWPGDTORI"

	/**
	 * Cache hits and invalid-input failures are posted here rather than invoked directly, so the
	 * callback always runs after the decode method has returned its task to the caller.
	 */
	private val handler = Handler(Looper.getMainLooper())

	/**
	 * Pairs a waiting callback with the task its caller can use to withdraw; the callback is
	 * skipped once that task reports idle.
	 */
	class NotCompletedDecodeModel(val callback:SVGAParser.ParseCompletion, val featureTaskHandler:ISVGAFeatureTask)

	/**
	 * A key is present only while a decode for it is in flight; its list holds every caller
	 * waiting on that key, the first requester included.
	 */
	private val notCompletedDecodeCache = HashMap<String, ArrayList<SimpleSVGAManage.NotCompletedDecodeModel>>()

	/**
	 * Successful results are cached first. Then the whole waiter list is removed, so the next
	 * request for this key starts a fresh decode. Each non-idle waiter has cancel() called on its
	 * task and then receives onComplete or onError. For example, three requests for the same asset
	 * made before decoding ends cause one parser call and three callbacks.
	 */
	private fun decodeCompleted(cacheKey:String, isSuccess:Boolean, SVGAVideoEntity:SVGAVideoEntity?){
		DebugLog.e(TAG, "_")
		DebugLog.e(TAG, "decodeCompleted --> cacheKey = $cacheKey , isSuccess = $isSuccess")
		// A failure is not cached, so a later request for the same key retries the decode.
		if(isSuccess && SVGAVideoEntity != null){//缓存解析成功的缓存
			putMemoryCache(cacheKey, SVGAVideoEntity)
		}
		notCompletedDecodeCache.remove(cacheKey)?.forEach {
			try {
				// An idle task means the caller withdrew, so its callback is dropped.
				if(it.featureTaskHandler.isIdle()){
					DebugLog.e(TAG, "外部调用者已经取消了本次异步任务 !!!")
				}else{
					it.featureTaskHandler.cancel()
					if (!isSuccess || SVGAVideoEntity == null) {
						it.callback.onError()
					} else {
						it.callback.onComplete(SVGAVideoEntity)
					}
				}
			}catch (e:Exception){
			}
		}
	}

	//内存缓存上限 100MB
	val memoryCache = SVGALruCache(104857600L)

	/**
	 * 初始化
	 */
	fun init(context: Context){
		DebugLog.e(TAG, "_")
		DebugLog.e(TAG, "init -->")
		SVGALogger.setLogEnabled(DebugLog.logIsOpen)
		SVGAParser.shareParser().init(context)
		// Registering the same subscriber twice makes EventBus throw, so a repeated init only
		// re-initialises the logger and parser.
		if(!EventBus.getDefault().isRegistered(this@SimpleSVGAManage)) {
			EventBus.getDefault().register(this@SimpleSVGAManage)
		}
	}

	/**
	 * An entity that has been cleared reports the key stamped on it by putMemoryCache, and its
	 * entry is dropped here on the main thread. The decode methods also check isCleared, as a
	 * guard for entries whose event has not yet been handled.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	fun onEvent(event:SVGAVideoEntityClearedEvent){
		DebugLog.e(TAG, "_")
		DebugLog.e(TAG, "onSVGAVideoEntityClearedEvent --> memoryCacheKey = ${event.memoryCacheKey}")
		memoryCache.remove(event.memoryCacheKey).also {
			DebugLog.e(TAG, "removeCache = ${if(it == null) "移除失败" else "移除成功"}")
		}
	}

	fun printMemoryCacheInfo(){
		DebugLog.e(TAG, "_")
		DebugLog.e(TAG, "printMemoryCacheInfo -->")
		DebugLog.e(TAG, "maxSize =  ${memoryCache.maxSize}")
		DebugLog.e(TAG, "currentSize =  ${memoryCache.currentSize}")
	}

	/**
	 * The key is written onto the entity so that its cleared event can name the cache entry that
	 * onEvent must remove.
	 */
	private fun putMemoryCache(cacheKey:String, SVGAVideoEntity: SVGAVideoEntity){
		SVGAVideoEntity.memoryCacheKey = cacheKey
		memoryCache.put(cacheKey, SVGAVideoEntity)
	}

	/**
	 * 是否需要执行解码请求
	 *
	 * @return true 立刻执行解码请求, false 暂缓执行解码请求
	 */
	private fun isNeedRequestDecode(cacheKey:String, model:NotCompletedDecodeModel):Boolean{
		// Presence is tested before the list is created, so only the first caller receives true
		// and starts decoding. For example, a second call for the same key during an active decode
		// is appended to the list and returns false.
		val isFirstRequest = !notCompletedDecodeCache.containsKey(cacheKey)
		val array = notCompletedDecodeCache[cacheKey] ?: ArrayList<NotCompletedDecodeModel>().also {
			notCompletedDecodeCache[cacheKey] = it
		}
		array.add(model)
		DebugLog.e(TAG, if(isFirstRequest) "首次请求该资源, 发起异步解码请求 -->" else  "该资源已在请求中, 直接返回 !!!" )
		return isFirstRequest
	}

	/** Gets the first frame of a decoded movie as a picture of the movie's size, or the failure. */
	interface SvgaLoadCallback {
		/**
		 * Receives null when the movie's width or height is not positive.
		 */
		fun loadBitmap(bitmap: Bitmap?)
		fun error(e: Exception)
	}

	/** Decodes the asset like the form below and hands on its first frame as a picture. */
	fun decodeFromAssets(name: String, callback: SvgaLoadCallback): ISVGAFeatureTask =
		decodeFromAssets(name, object : SVGAParser.ParseCompletion {
			override fun onComplete(videoItem: SVGAVideoEntity) {
				// The sizes are truncated to Int, so a 300.6 by 200 movie gives a 300 by 200
				// bitmap. A zero or negative size returns null, because Bitmap.createBitmap would
				// otherwise throw.
				val width = videoItem.videoSize.width.toInt()
				val height = videoItem.videoSize.height.toInt()
				if (width <= 0 || height <= 0) return callback.loadBitmap(null)
				val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
				SVGADrawable(videoItem).apply { setBounds(0, 0, width, height) }.draw(Canvas(bitmap))
				callback.loadBitmap(bitmap)
			}

			override fun onError() {
				// ParseCompletion.onError carries no cause, so the exception can only name the
				// asset.
				callback.error(IllegalStateException("SVGA asset $name could not be decoded"))
			}
		})

	/**
	 * 从assets文件中读取动画
	 */
	fun decodeFromAssets(name:String, callback: SVGAParser.ParseCompletion):ISVGAFeatureTask{
		DebugLog.e(TAG, "_")
		DebugLog.e(TAG, "decodeFromAssets --> name = $name")
		val featureTask = SVGAFeatureTask()
		// A blank name fails through a posted onError, so the caller still receives its task
		// first.
		if(name.isBlank()){
			DebugLog.e(TAG, "入参无效 !!!")
			handler.post {
				handleFeatureTaskResult(featureTask){
					cancel()
					callback.onError()
				}
			}
		}else {
			// The asset name itself is the cache key, whereas the file and URL forms derive their
			// keys through SVGACache.buildCacheKey.
			val memoryCacheItem = memoryCache[name] as? SVGAVideoEntity
			if (memoryCacheItem != null && !memoryCacheItem.isCleared) {//内存中存在缓存
				DebugLog.e(TAG, "目标文件已经在内存中, 直接返回 !!!")
				handler.post {
					handleFeatureTaskResult(featureTask){
						cancel()
						callback.onComplete(memoryCacheItem)
					}
				}
			} else {
				// An entity that is still cached but already cleared is removed, and the name is
				// decoded again.
				if (memoryCacheItem != null && memoryCacheItem.isCleared) {//内存中的缓存已经无效了
					DebugLog.e(TAG, "内存中的目标缓存已经无效了, 直接移除 !!!")
					memoryCache.remove(name)
				}
				// Only the first concurrent request calls the parser; both outcomes funnel into
				// decodeCompleted under the same name key.
				if(isNeedRequestDecode(name, NotCompletedDecodeModel(callback, featureTask))) {
					SVGAParser.shareParser().decodeFromAssets(name, object : SVGAParser.ParseCompletion {

						override fun onComplete(videoItem: SVGAVideoEntity) {
							DebugLog.e(TAG, "_")
							DebugLog.e(TAG, "decodeFromAssets : onComplete(${OtherTools.isMainThreadString()}) --> name = $name , featureTask.isIdle() = ${featureTask.isIdle()}")
							decodeCompleted(name, true, videoItem)
						}

						override fun onError() {
							DebugLog.e(TAG, "_")
							DebugLog.e(TAG, "decodeFromAssets : onError(${OtherTools.isMainThreadString()}) --> name = $name , featureTask.isIdle() = ${featureTask.isIdle()}")
							decodeCompleted(name, false, null)
						}
					})
				}
			}
		}
		return featureTask
	}

	/**
	 * This flag is what resumeAnimationPlaybackForRecyclerView later reads to decide whether
	 * playback resumes.
	 */
	private fun setAutoPlayAnimation(view:SVGAImageView, isAutoPlay:Boolean){
		view.setTag(R.id.tag_simple_svga_manage_auto_play, isAutoPlay)
	}

	private fun isAutoPlayAnimation(view:SVGAImageView):Boolean{
		// A missing tag, or one that is not a Boolean, counts as false.
		return try {
			view.getTag(R.id.tag_simple_svga_manage_auto_play) as? Boolean
		}catch (e:Exception){
			e.printStackTrace()
			null
		} ?: false
	}

	/**
	 * 从assets文件中对SVGAImageView进行动画赋值处理(根据是否自动播放进行相应的动画设置)
	 */
	fun decodeFromAssetsAndAutoPlay(svgaImageView:SVGAImageView, svgaFileName:String, isAutoPlay:Boolean = true):ISVGAFeatureTask{
		// The flag is set before decoding, so a reattachment that happens while the decode is
		// still pending already sees the caller's choice. On error the view is left unchanged.
		setAutoPlayAnimation(svgaImageView, isAutoPlay)
		return decodeFromAssets(svgaFileName, object : SVGAParser.ParseCompletion{
			override fun onComplete(videoItem: SVGAVideoEntity) {
				svgaImageView.videoItem = videoItem
				if(isAutoPlay) {
					svgaImageView.visible()
					svgaImageView.startAnimation()
				}
			}

			override fun onError() {
			}
		})
	}

	/**
	 * 从assets文件中对SVGAImageView进行动画赋值处理(根据是否自动播放进行相应的动画设置)(适合于RecyclerView的onViewAttachedToWindow调用)
	 */
	fun decodeFromAssetsAndAutoPlayForRecyclerViewOnAttachedToWindow(svgaImageView:SVGAImageView, svgaFileName:String, isAutoPlay:Boolean = true) {
		// A view that already holds an SVGADrawable keeps its animation. Both paths then call the
		// resume step, which does nothing while the view has no SVGADrawable yet.
		if(svgaImageView.drawable !is SVGADrawable){
			//只处理空动画, 已经绑定SVGA矢量图的不再继续往下处理
			decodeFromAssetsAndAutoPlay(svgaImageView, svgaFileName, isAutoPlay)
		}
		resumeAnimationPlaybackForRecyclerView(svgaImageView)
	}

	/**
	 * 从本地自定义缓存中读取SVGA矢量图
	 */
	fun decodeFromLocalCustomCache(localSVGAFilePath:String, callback: SVGAParser.ParseCompletion):ISVGAFeatureTask{
		val featureTask = SVGAFeatureTask()
		// An empty path or a missing file fails through a posted onError before any cache key is
		// built.
		if(localSVGAFilePath.isBlank() || !File(localSVGAFilePath).exists()){
			DebugLog.e(TAG, "入参无效 !!!")
			handler.post {
				handleFeatureTaskResult(featureTask){
					cancel()
					callback.onError()
				}
			}
			return featureTask
		}
		// The key is derived from the file path, so the same file reached through the same path
		// string shares one cache entry and one in-flight decode.
		val cacheKey = SVGACache.buildCacheKey(localSVGAFilePath)
		DebugLog.e(TAG, "_")
		DebugLog.e(TAG, "decodeFromLocalCustomCache --> cacheKey = $cacheKey, localSVGAFilePath = $localSVGAFilePath")
		val memoryCacheItem = memoryCache[cacheKey] as? SVGAVideoEntity
		if (memoryCacheItem != null && !memoryCacheItem.isCleared) {//内存中存在缓存
			DebugLog.e(TAG, "目标文件已经在内存中, 直接返回 !!!")
			handler.post {
				handleFeatureTaskResult(featureTask){
					cancel()
					callback.onComplete(memoryCacheItem)
				}
			}
		} else {
			if (memoryCacheItem != null && memoryCacheItem.isCleared) {//内存中的缓存已经无效了
				DebugLog.e(TAG, "内存中的目标缓存已经无效了, 直接移除 !!!")
				memoryCache.remove(cacheKey)
			}
			if(isNeedRequestDecode(cacheKey, NotCompletedDecodeModel(callback, featureTask))) {
				val fileInputStream = FileInputStream(localSVGAFilePath)
				SVGAParser.shareParser().decodeFromInputStream(fileInputStream, "", object : SVGAParser.ParseCompletion {
					override fun onComplete(videoItem: SVGAVideoEntity) {
						DebugLog.e(TAG, "_")
						DebugLog.e(TAG, "decodeFromLocalCustomCache : onComplete(${OtherTools.isMainThreadString()}) --> cacheKey = $cacheKey, localSVGAFilePath = $localSVGAFilePath")
						decodeCompleted(cacheKey, true, videoItem)
					}

					override fun onError() {
						DebugLog.e(TAG, "_")
						DebugLog.e(TAG, "decodeFromLocalCustomCache : onError(${OtherTools.isMainThreadString()}) --> cacheKey = $cacheKey, localSVGAFilePath = $localSVGAFilePath")
						decodeCompleted(cacheKey, false, null)
					}
				})
			}
		}
		return featureTask
	}

	/**
	 * 从本地自定义缓存中读取SVGA矢量图
	 */
	fun decodeFromLocalCustomCacheAndAutoPlay(svgaImageView:SVGAImageView, localSVGAFilePath:String, isAutoPlay:Boolean = true):ISVGAFeatureTask{
		setAutoPlayAnimation(svgaImageView, isAutoPlay)
		return decodeFromLocalCustomCache(localSVGAFilePath, object : SVGAParser.ParseCompletion{
			override fun onComplete(videoItem: SVGAVideoEntity) {
				svgaImageView.videoItem = videoItem
				if(isAutoPlay) {
					svgaImageView.visible()
					svgaImageView.startAnimation()
				}
			}

			override fun onError() {
			}
		})
	}

	/**
	 * 从本地自定义缓存中读取SVGA矢量图并跳到指定的帧
	 */
	fun decodeFromLocalCustomCacheAndStepToFrame(svgaImageView:SVGAImageView, localSVGAFilePath: String, frameIndex:Int = 0):ISVGAFeatureTask{
		// The flag is set to false so that a RecyclerView reattachment does not start playback on
		// a view that is meant to hold a still frame.
		setAutoPlayAnimation(svgaImageView, false)
		return decodeFromLocalCustomCache(localSVGAFilePath, object : SVGAParser.ParseCompletion{
			override fun onComplete(videoItem: SVGAVideoEntity) {
				svgaImageView.videoItem = videoItem
				val drawable = svgaImageView.drawable
				if(drawable is SVGADrawable){
					svgaImageView.visible()
					// An out-of-range index leaves the view on its current frame; for example,
					// with 30 frames, an index of 30 is skipped.
					if (frameIndex in 0 until drawable.videoItem.frames) {
						svgaImageView.stepToFrame(frameIndex, false)
					}
				}
			}

			override fun onError() {
			}
		})
	}

	/**
	 * 从服务器读取SVGA矢量图
	 *
	 * @param urlStr 资源地址(isFullUrl 为 false 时通过 StringUtil.getImageUrl 拼接成完整地址)
	 */
	fun decodeFromURL(urlStr:String, callback: SVGAParser.ParseCompletion, isFullUrl:Boolean = false):ISVGAFeatureTask{
		DebugLog.e(TAG, "_")
		DebugLog.e(TAG, "decodeFromURL --> urlStr = $urlStr, isFullUrl = $isFullUrl")
		val featureTask = SVGAFeatureTask()
		if(urlStr.isBlank()){
			DebugLog.e(TAG, "入参无效 !!!")
			handler.post {
				handleFeatureTaskResult(featureTask){
					cancel()
					callback.onError()
				}
			}
		}else {
			// A relative path is expanded through StringUtil.getImageUrl. A malformed result makes
			// the URL constructor throw here in the caller's thread, not through the callback.
			val fullUrl = URL(if (!isFullUrl) StringUtil.getImageUrl(urlStr, "") else urlStr)
			val cacheKey = SVGACache.buildCacheKey(fullUrl)
			DebugLog.e(TAG, "cacheKey = $cacheKey , fullUrl = $fullUrl")
			val memoryCacheItem = memoryCache[cacheKey] as? SVGAVideoEntity
			if (memoryCacheItem != null && !memoryCacheItem.isCleared) {//内存中存在缓存
				DebugLog.e(TAG, "目标文件已经在内存中, 直接返回 !!!")
				handler.post {
					handleFeatureTaskResult(featureTask){
						cancel()
						callback.onComplete(memoryCacheItem)
					}
				}
			} else {
				if (memoryCacheItem != null && memoryCacheItem.isCleared) {//内存中的缓存已经无效了
					DebugLog.e(TAG, "内存中的目标缓存已经无效了, 直接移除 !!!")
					memoryCache.remove(cacheKey)
				}
				// Requests for the same resolved URL share one download and decode, regardless of
				// whether the caller passed a full or a relative address.
				if(isNeedRequestDecode(cacheKey, NotCompletedDecodeModel(callback, featureTask))) {
					SVGAParser.shareParser().decodeFromURL(fullUrl, object : SVGAParser.ParseCompletion {
						override fun onComplete(videoItem: SVGAVideoEntity) {
							DebugLog.e(TAG, "_")
							DebugLog.e(TAG, "decodeFromURL : onComplete (${OtherTools.isMainThreadString()}) --> cacheKey = $cacheKey, fullUrl = $fullUrl")
							decodeCompleted(cacheKey, true, videoItem)
						}

						override fun onError() {
							DebugLog.e(TAG, "_")
							DebugLog.e(TAG, "decodeFromURL : onError(${OtherTools.isMainThreadString()}) --> cacheKey = $cacheKey, fullUrl = $fullUrl")
							decodeCompleted(cacheKey, false, null)
						}
					})
				}
			}
		}
		return featureTask
	}

	/**
	 * 从服务器读取SVGA矢量图并进行自动播放赋值处理
	 */
	fun decodeFromURLAndAutoPlay(svgaImageView:SVGAImageView, svgaUrl:String, isFullUrl:Boolean = false, isAutoPlay:Boolean = true):ISVGAFeatureTask{
		setAutoPlayAnimation(svgaImageView, isAutoPlay)
		return decodeFromURL(svgaUrl, object : SVGAParser.ParseCompletion{
			override fun onComplete(videoItem: SVGAVideoEntity) {
				svgaImageView.videoItem = videoItem
				if(isAutoPlay) {
					svgaImageView.visible()
					svgaImageView.startAnimation()
				}
			}

			override fun onError() {
			}
		}, isFullUrl)
	}

	/**
	 * 给SVGAImageView赋值并且跳到指定帧
	 */
	fun decodeFromURLAndStepToFrame(svgaImageView:SVGAImageView, svgaUrl: String, frameIndex:Int = 0, isFullUrl:Boolean = false):ISVGAFeatureTask{
		DebugLog.e(TAG, "_")
		DebugLog.e(TAG, "decodeFromURLAndStepToFrame --> urlStr = $svgaUrl, frameIndex = $frameIndex , isFullUrl = $isFullUrl")
		// As with the file variant, autoplay is marked false so that reattachment does not resume
		// playback.
		setAutoPlayAnimation(svgaImageView, false)
		return decodeFromURL(svgaUrl, object : SVGAParser.ParseCompletion{
			override fun onComplete(videoItem: SVGAVideoEntity) {
				svgaImageView.videoItem = videoItem
				val drawable = svgaImageView.drawable
				if(drawable is SVGADrawable){
					svgaImageView.visible()
					// The frame range is checked against the entity now held by the drawable, so
					// an index at or beyond its frame count is ignored.
					if (frameIndex in 0 until drawable.videoItem.frames) {
						svgaImageView.stepToFrame(frameIndex, false)
					}
				}
			}

			override fun onError() {
			}
		}, isFullUrl)
	}

	/**
	 * 处理FeatureTask的执行结果(任务已被外部取消时不再回调)
	 */
	private inline fun handleFeatureTaskResult(featureTask: ISVGAFeatureTask, handleResultBlock:ISVGAFeatureTask.() -> Unit){
		// The block runs with the task as its receiver, so the cancel() inside the posted lambdas
		// acts on this task. Exceptions from the block are swallowed, like those in
		// decodeCompleted.
		if(featureTask.isIdle()){
			return
		}
		try {
			handleResultBlock(featureTask)
		}catch (e:Exception){
		}
	}

	/**
	 * 当可见的RecyclerView第一次显示时,需要该方法来恢复新动画的播放状态(适合RecyclerView的onViewAttachedToWindow调用)
	 */
	private fun resumeAnimationPlaybackForRecyclerView(svgaImageView:SVGAImageView) {
		// Only views whose autoplay flag is set resume; step-to-frame views keep their frame.
		if(!isAutoPlayAnimation(svgaImageView)){
			return
		}
		val drawable = svgaImageView.drawable
		if (drawable is SVGADrawable) {
			// Playback resumes from the next frame, capped at the last frame. For example, with 30
			// frames, current frame 12 plays from 13, while current frame 29 plays from 29.
			val currentFrame = drawable.currentFrame
			//前进一帧(不超过最后一帧)并继续播放
			svgaImageView.stepToFrame((currentFrame + 1).coerceAtMost(drawable.videoItem.frames -1), true)
		}
	}
}
