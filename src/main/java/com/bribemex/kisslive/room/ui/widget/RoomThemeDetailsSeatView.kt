/*
 * Draws a room theme's seat layout: a full-width backdrop of one or more images plus one image per
 * seat, placed from a JSON seat config. Themes, skins and the selected theme id are read as JSON
 * strings from ViewStatsHolder; loadSavedTheme, run after inflation, reads the saved id and
 * applies each matching cached theme. When the cache lacks the theme, updataRoomThemeAndSkin
 * fetches themes and skins, stores them, and after 300 ms re-applies with fetchOnMiss off so a
 * still-missing theme does not fetch again. Each apply clears the children and rebuilds them,
 * sizing the view by the config's height-to-width ratio.
 */
package com.bribemex.kisslive.room.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.appcompat.widget.AppCompatImageView

import com.bribemex.kisslive.http.helper.GsonUtils
import com.bribemex.kisslive.http.helper.SchedulerUtils
import com.bribemex.kisslive.http.helper.subscriber.RxSubscriber
import com.bribemex.kisslive.core.app.App
import com.bribemex.kisslive.util.CollectionUtil
import com.bribemex.kisslive.util.DeviceUtils
import com.bribemex.kisslive.util.LogUtils
import com.bribemex.kisslive.util.ViewUtils
import com.bribemex.kisslive.util.thread.coroutine.ThreadUtils
import com.bribemex.kisslive.util.storage.ViewStatsHolder
import com.bribemex.kisslive.net.apis.AppApi
import com.bribemex.kisslive.net.bean.entity.RoomSkinEntity
import com.bribemex.kisslive.net.bean.entity.RoomThemeEntity
import com.bribemex.kisslive.net.bean.entity.RoomThemeSeatEntity
import com.bribemex.kisslive.net.bean.resp.RespRoomThemeAndSkin
import com.opensource.svgaplayer.SVGAImageView
import com.tencent.bugly.crashreport.CrashReport
import me.hgj.jetpackmvvm.ext.util.DensityExtKt.px2dp

/**
 * 座位信息视图
 */
class RoomThemeDetailsSeatView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Cleared only around the re-apply after a successful fetch, so that pass cannot trigger
     * another request.
     */
    private var fetchOnMiss = true

    /**
     * Applies every cached theme whose topicId equals themeId. Unless re-applying after a fetch, it
     * fetches from the server when the cache is blank, the list is empty, themeId is blank, or nothing matched.
     */
    private fun applyThemeTopic(themeId: String) {
        val themes = ViewStatsHolder.instance.getValue("room_theme_content", String::class.java) ?: ""
        if (themes.isNotBlank()) {
            // One entry per cached theme when themeId is non-blank, true where it matched; stays
            // empty for a blank id, which counts as a miss.
            val tokens = ArrayList<Boolean>()
            // Unlike the skin list parse below, this parse has no try block, so a malformed cached
            // string throws out of applyThemeTopic.
            val allThemes = GsonUtils.getGson().fromJson<ArrayList<RoomThemeEntity>>(themes, RoomThemeListTypeToken().type)
            if (allThemes.isNotEmpty()) {
                if (themeId.isNotBlank()) {
                    val iterator = allThemes.iterator()
                    while (iterator.hasNext()) {
                        val next = iterator.next()
                        if (next?.topicId == themeId) {
                            tokens.add(true)
                            applyThemeEntity(next)
                            continue
                        }
                        tokens.add(false)
                    }
                }
                if (!tokens.contains(true) && fetchOnMiss) {
                    updataRoomThemeAndSkin(themeId)
                }
            } else if (fetchOnMiss) {
                updataRoomThemeAndSkin(themeId)
            }
        } else if (fetchOnMiss) {
            updataRoomThemeAndSkin(themeId)
        }
    }

    private fun applyThemeEntity(themeEntity: RoomThemeEntity?) {
        if (themeEntity != null) {
            // Every matching theme rebuilds the children from scratch, so when several cached
            // themes share a topicId only the last one's views remain.
            removeAllViews()
            val wheatConfig = themeEntity.wheatConfig
            var seatEntity: RoomThemeSeatEntity? = null
            if (wheatConfig.isNotBlank()) {
                seatEntity = GsonUtils.getGson().fromJson<RoomThemeSeatEntity>(themeEntity.wheatConfig, RoomThemeSeatTypeToken().type)
            }
            if (seatEntity != null) {
                val activityRef = App.component.roomManager.topActivityRef
                val el = activityRef?.get()
                if (el != null) {
                    val seatSizeW = seatEntity.size?.w
                    // A null size passes both zero checks because null != 0.0, and the ratio then
                    // falls back to 1.0, giving a square view.
                    if (seatSizeW != 0.0) {
                        val seatSizeH = seatEntity.size?.h
                        if (seatSizeH != 0.0) {
                            // Example: size w 375 and h 500 give a ratio of 1.333; a width of 1080
                            // px then yields a height of 1440 px.
                            val screenDrawRatio = (seatEntity.size?.h ?: 1.0) / (seatEntity.size?.w ?: 1.0)
                            // Before the view has a parent it may have no layout params, so fresh
                            // ones are made; width and height are overwritten right after.
                            val mLayoutParams = layoutParams ?: ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                            mLayoutParams.width = f.f.a.e.b.b(el)
                            mLayoutParams.height = (mLayoutParams.width * screenDrawRatio).toInt()
                            layoutParams = mLayoutParams
                            val skinId = themeEntity.skinId
                            val topicSkinJson = ViewStatsHolder.instance.getValue("room_skin_content", String::class.java) ?: ""
                            var seatSkinUrl = ""
                            if (skinId.isNotBlank() && topicSkinJson.isNotBlank()) {
                                try {
                                    val topicSkins = GsonUtils.getGson()
                                        .fromJson<ArrayList<RoomSkinEntity>>(topicSkinJson, RoomSkinListTypeToken().type)
                                    if (topicSkins.isNotEmpty()) {

                                        val iterator = topicSkins.iterator()
                                        while (iterator.hasNext()) {
                                            val next = iterator.next()
                                            // The loop does not stop at a match, so if several
                                            // skins share the id the last one's themeSeatEmpty is
                                            // used; a null field gives an empty url.
                                            if (next?.topicSkinId == themeEntity.skinId) {
                                                seatSkinUrl = next?.themeSeatEmpty ?: ""
                                            }
                                        }
                                    }
                                } catch (e: Exception) {
                                    LogUtils.logError(e.toString())
                                }
                            }
                            val topicBgImages = themeEntity.topicBgImg
                            if (topicBgImages != null && topicBgImages.isNotBlank()) {
                                val images = ArrayList<String>()
                                // Example: "a.svga,b.svga" yields two backdrop views stacked at
                                // full size; a trailing comma produces a blank piece, which the
                                // loop below skips.
                                if (themeEntity.topicBgImg.contains(",")) {
                                    images.addAll(themeEntity.topicBgImg.split(","))
                                } else {
                                    images.add(themeEntity.topicBgImg)
                                }
                                if (images.isNotEmpty()) {
                                    images.forEach { url ->
                                        if (url != null && url.isNotBlank()) {
                                            val svgImageView = SVGAImageView(el)
                                            addView(svgImageView)
                                            // addView without params gives the child FrameLayout's
                                            // default params, so these are non-null and only width
                                            // and height are replaced.
                                            val mLayoutParams = svgImageView.layoutParams
                                            mLayoutParams.width = f.f.a.e.b.b(el)
                                            mLayoutParams.height = (mLayoutParams.width * screenDrawRatio).toInt()
                                            svgImageView.layoutParams = mLayoutParams
                                            ViewUtils.loadImage(svgImageView, url)
                                        }
                                    }
                                }
                            }
                            // Seats are added after the backdrops, so they draw on top of them.
                            val seatItems = seatEntity.seat
                            if (seatItems != null) {
                                seatItems.forEach { item ->
                                    val imageView = AppCompatImageView(el)
                                    addView(imageView)
                                    // When DeviceUtils.isAr() is true, the x offset is negated,
                                    // mirroring seat positions horizontally.
                                    val scaleX = if (DeviceUtils.isAr()) -1f else 1f
                                    val ratio1 = (item.h ?: 1.0) / (item.w ?: 1.0)
                                    // 视图宽度按座位配置宽度换算出的单位尺寸
                                    val ratio2 = px2dp(imageView, mLayoutParams.width) / (seatEntity.size?.w ?: 1.0)
                                    // ratio2 uses the outer mLayoutParams, this view's own,
                                    // because the seat's local one is declared only after it.
                                    // Example: seat w 60 with a 360 dp view and config w 375 gives
                                    // ratio2 0.96, and 57.6 is truncated to 57 before scaleSize.
                                    val prefixSize = ViewUtils.scaleSize(((item.w ?: 1.0) * ratio2).toInt())
                                    val mLayoutParams = imageView.layoutParams
                                    mLayoutParams.width = prefixSize
                                    mLayoutParams.height = (prefixSize * ratio1).toInt()
                                    imageView.layoutParams = mLayoutParams
                                    // Missing x or y defaults to 1.0 config units; positions are
                                    // set directly through x and y, not through margins.
                                    val translationX = ViewUtils.scaleSize(((item.x ?: 1.0) * ratio2).toInt()) * scaleX
                                    val translationY = ViewUtils.scaleSize(((item.y ?: 1.0) * ratio2).toInt()).toFloat()
                                    imageView.x = translationX
                                    imageView.y = translationY
                                    if (seatSkinUrl.isNotBlank()) {
                                        ViewUtils.loadSkin(imageView, seatSkinUrl)
                                    } else {
                                        // Without a matching skin url, one of two bundled
                                        // drawables is chosen by whether
                                        // App.component.getSeatState() is positive.
                                        val seatResource = if (App.component.getSeatState() > 0) {
                                            2131690597
                                        } else {
                                            2131690655
                                        }
                                        imageView.setImageResource(seatResource)
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    fun loadSavedTheme() {
        val themeId = ViewStatsHolder.instance.getValue("theme_id", String::class.java) ?: ""
        applyThemeTopic(themeId)
    }

    /**
     * Shows the room loading indicator; every callback branch dismisses it, and on success only
     * after the delayed re-apply.
     */
    fun updataRoomThemeAndSkin(themeId: String) {
        App.component.roomManager.showLoading()
        AppApi.getRoomThemeAndSkin().compose(SchedulerUtils.ioToMain()).subscribe(object : RxSubscriber<RespRoomThemeAndSkin>() {
            override fun onFailure(code: Int, message: String, data: Any?) {
                App.component.roomManager.dismissLoading()
            }

            override fun onError(message: String) {
                App.component.roomManager.dismissLoading()
                CrashReport.postCatchedException(Throwable("SystemConfig error :$message"))
            }

            override fun onSuccess(skin: RespRoomThemeAndSkin?) {
                // A null version is handled like a failed response, and nothing is cached.
                if (skin != null && skin.chatRoomTopicVersion != null) {
                    val statsHolder = ViewStatsHolder
                    statsHolder.instance.putValue("room_theme_skin_version", skin.chatRoomTopicVersion)
                    // Lists are stored only when non-empty, so an empty list from the server
                    // leaves the previous cache in place.
                    if (!CollectionUtil.isEmpty(skin.topicList)) {
                        statsHolder.instance.putValue("room_theme_content", ViewUtils.toJson(skin.topicList))
                    }
                    if (!CollectionUtil.isEmpty(skin.topicSkinList)) {
                        statsHolder.instance.putValue("room_skin_content", ViewUtils.toJson(skin.topicSkinList))
                    }
                    ThreadUtils.postDelayed({
                        fetchOnMiss = false
                        applyThemeTopic(themeId)
                        fetchOnMiss = true
                        App.component.roomManager.dismissLoading()
                    }, 300)
                } else {
                    App.component.roomManager.dismissLoading()
                }
            }
        })
    }

    /**
     * Runs only for views inflated from XML; a view built in code must call loadSavedTheme itself.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        loadSavedTheme()
    }
}
