/*
 * Gathers shared helpers for image and SVGA loading into views, view visibility and cleanup, dp
 * conversion, picking a value by app language, date and duration formatting, toasts, behavior
 * upload and room seat neighbour lookup. Most helpers accept a null view or string and then do
 * nothing or return an empty result. Image helpers usually turn an id into a URL with
 * StringUtil.getImageUrl and hand it to Loader, while clear undoes both Glide and SVGA state on a
 * view. Many plain functions are paired with a receiver form or the reverse, and each pair needs
 * its own JvmName because both would otherwise compile to the same static JVM signature.
 */
package com.bribemex.kisslive.util

import android.app.Activity
import android.content.Context
import android.content.res.ColorStateList
import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.LinearGradient
import android.graphics.Shader
import android.graphics.drawable.Animatable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.TextUtils
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.swiperefreshlayout.widget.CircularProgressDrawable
import com.bumptech.glide.Glide
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import cn.dranovel.other.utils.ApplicationSingleton
import cn.dranovel.other.utils.OtherTools
import cn.dranovel.simple_network_engine.other.DebugLog
import com.draggable.library.extension.Utils
import com.draggable.library.extension.glide.GlideHelper
import com.bribemex.kisslive.R
import com.bribemex.kisslive.app.AppApplication
import com.bribemex.kisslive.app.CommonInfoProvider
import com.bribemex.kisslive.engine.provider.UserAccountProvider
import com.bribemex.kisslive.net.apis.AppApi
import com.bribemex.kisslive.nim.ImageLoaderKit
import com.bribemex.kisslive.nim.chatroom.module.BurstGiftAnimAttachment
import com.bribemex.kisslive.nim.common.util.sys.ScreenUtil
import com.bribemex.kisslive.nim.common.util.sys.TimeUtil
import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.room.model.RoomUser
import com.bribemex.kisslive.svga.SVGADispatcher
import com.bribemex.kisslive.ui.widget.dialog.CommonErrorDialog
import com.bribemex.kisslive.util.coroutines.CoroutinesUtil
import com.google.android.material.button.MaterialButton
import com.google.gson.Gson
import com.orhanobut.logger.Logger
import com.hjq.language.MultiLanguages
import com.opensource.mysvgaex.SimpleSVGAManage
import com.opensource.mysvgaex.featuretask.ISVGAFeatureTask
import com.opensource.mysvgaex.featuretask.SVGAFeatureTaskNilObject
import com.opensource.svgaplayer.SVGADrawable
import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.ObservableSubscribeProxy
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import io.reactivex.Observable
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentLinkedQueue

const val autoShowRedEnvelopeRain = "autoShowRedEnvelopeRain"

/**
 * Nothing is appended for a null builder or a null or blank string, so no empty lines appear;
 * appending "a" adds "a\n".
 */
fun StringBuilder?.appendAndNewLine(appendString: String?) {
    if (this != null && appendString != null && appendString.isNotBlank()) {
        this.append(appendString).append("\n")
    }
}

/**
 * Squeezes the text vertically until one line of the font fits the view height. scaleY is reset
 * first so an earlier shrink does not affect this pass, and measuring runs in post because the
 * height is only known after layout. The height compared is ascent to descent of a single line,
 * not of wrapped text. Example with the defaults: text 50 and view 42 try 1.0, 0.95, 0.9 and 0.85,
 * then stop at 0.8 since 40 <= 42; if even 0.7 is too tall, scaleY stays 1.
 */
fun TextView.autoCompressTextToFitHeight(minScale: Float = 0.7f, step: Float = 0.05f) {
    // 重置缩放
    this.scaleY = 1f
    this.includeFontPadding = false
    this.post {
        // A separate Paint copies typeface and size so measuring leaves the view's own paint
        // untouched.
        val paint = android.graphics.Paint().apply {
            typeface = this@autoCompressTextToFitHeight.typeface
            textSize = this@autoCompressTextToFitHeight.textSize
            isAntiAlias = true
        }
        val metrics = paint.fontMetrics
        val textHeight = metrics.descent - metrics.ascent
        val viewHeight = this.height.toFloat()
        if (textHeight > viewHeight) {
            var scale = 1f
            while (scale >= minScale) {
                if (textHeight * scale <= viewHeight) {
                    this.scaleY = scale
                    break
                }
                scale -= step
            }
        }
    }
}

/**
 * Uploads through AppApi.uploadBehavior with the action label chosen by isClick. roomId and
 * deviceId are appended after params only when non-null, so params (a) with roomId r and no
 * deviceId send a, r.
 */
fun behavior(location: String, isClick: Boolean, vararg params: String?, roomId: String? = null, deviceId: String? = null) {
    AppApi.uploadBehavior(
        location,
        null,
        if (isClick) "点击" else "浏览",
        *params, *listOfNotNull(roomId, deviceId).toTypedArray()
    )
}

/**
 * Same label choice as behavior, but goes through uploadBehaviorNow and takes no room or device
 * extras.
 */
fun behaviorNow(location: String, isClick: Boolean, vararg params: String?) {
    AppApi.uploadBehaviorNow(
        location,
        null,
        if (isClick) "点击" else "浏览",
        *params
    )
}

/**
 * The id is matched against both toUserId and identityId of each entry, returning true on the
 * first hit; an empty list gives false.
 */
fun checkUserIsInShieldList(id: String): Boolean {
    if (!UserAccountProvider.instance().shieldList.isNullOrEmpty()) {
        UserAccountProvider.instance().shieldList.forEach {
            if (id == it.toUserId || id == it.identityId) {
                return true
            }
        }
    }
    return false
}

/**
 * Stops an animated drawable, cancels the Glide request, drops the SVGA downloader tag and the
 * drawable, and for an SVGAImageView also its callback and video item. Nothing is done once the
 * view's activity is destroyed, since Glide.with rejects a destroyed activity; any exception is
 * only printed.
 */
fun clear(view: ImageView?) {
    try {
        view ?: return
        if (!AppUtil.checkActivityDestroy(view.context)) {
            val drawable = view.drawable
            if (drawable is Animatable) {
                drawable.stop()
            }
            Glide.with(view.context).clear(view)
            view.setTag(R.id.tag_svga_downloader, null)
            view.setImageDrawable(null)

            if (view is SVGAImageView) {
                view.setCallback(null)
                view.setVideoItem(null, null)
            }
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
}

/**
 * Same steps as the ImageView form, except that the background is cleared instead of an image
 * drawable and no animation is stopped. Overload resolution picks this form only for views not
 * statically typed as ImageView.
 */
fun clear(view: View?) {
    try {
        view ?: return
        if (!AppUtil.checkActivityDestroy(view.context)) {
            Glide.with(view.context).clear(view)
            view.setTag(R.id.tag_svga_downloader, null)
            view.background = null

            if (view is SVGAImageView) {
                view.setCallback(null)
                view.setVideoItem(null, null)
            }
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
}

/**
 * On an IO coroutine, removes every queued attachment whose fromUserId differs from userId, so
 * only that user's entries remain. The queue is concurrent, so removing during iteration is
 * allowed; entries added by other threads during the pass may or may not be visited.
 */
fun clearOtherUser(concurrentLinkedQueue: ConcurrentLinkedQueue<BurstGiftAnimAttachment>?,userId: String) {
    concurrentLinkedQueue?.let {
    CoroutinesUtil.launchIO{
            val it = it.iterator()
            if (it.hasNext()) {
                while (it.hasNext()) {
                    val burstGiftAnimAttachment = it.next()
                    if (burstGiftAnimAttachment != null && (userId != burstGiftAnimAttachment.fromUserId)) {
                        concurrentLinkedQueue.remove(burstGiftAnimAttachment)
                    }
                }
            }
    }
    }
}

/**
 * Parses "yyyy-MM-dd HH:mm" text into epoch milliseconds in the device time zone, with the locale
 * built from language or en_US by default. A null string or null context gives 0, and text that
 * does not match throws ParseException as declared.
 */
@Throws(ParseException::class)
fun dateStr2timeStamp(dateStr: String?, context: Context?, language: String?): Long {
    if (dateStr != null && context != null) {
        val formatter = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale(language ?: "en_US"))
        return formatter.parse(dateStr)?.time ?: 0L
    }
    return 0
}

/**
 * Splits into whole minutes and the remainder, each padded to two digits; 125 gives "02:05", and
 * 3725 gives "62:05" because hours are not split out.
 */
fun formatSecondsToTime(totalSeconds: Long): String {
    val minutes = totalSeconds / 60
    val seconds = totalSeconds % 60
    return String.format("%02d:%02d", minutes, seconds)
}

/**
 * Returns the last path segment without its .svga, .mp4 or .zip extension, so "a/b/gift.svga"
 * gives "gift". Input without a slash or with any other ending gives "". replace removes every
 * occurrence of the extension text, not just the trailing one.
 */
fun getAnimName(url: String?): String {
    if (url != null && url.contains("/")) {
        var endWith = ""
        if (url.endsWith(".svga")) {
            endWith = ".svga"
        } else if (url.endsWith(".mp4")) {
            endWith = ".mp4"
        } else if (url.endsWith(".zip")) {
            endWith = ".zip"
        }
        if (endWith.isNotBlank()) {
            val mUrl = url.replace(endWith, "")
            val split = mUrl.split("/")
            return split[split.size - 1]
        } else {
            return ""
        }
    } else {
        return ""
    }
}

/**
 * Converts with the system display metrics rather than an activity's resources; 10 dp at density 3
 * gives 30f.
 */
fun getDp(dpValue: Number): Float {
    return TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP, dpValue.toFloat(), Resources.getSystem().displayMetrics
    )
}

/**
 * The receiver form would compile to the same static getDp(Number) as the plain form, hence its
 * separate JVM name.
 */
@JvmName("getDpOf")
fun Number.getDp(): Float = getDp(this)

/**
 * Same conversion truncated toward zero; 1.5 dp at density 1.5 gives 2.25 and then 2.
 */
fun getDpInt(dpValue: Number): Int {
    return TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP, dpValue.toFloat(), Resources.getSystem().displayMetrics
    ).toInt()
}

@JvmName("getDpIntOf")
fun Number.getDpInt(): Int = getDpInt(this)

val Map<String, Any>?.languageValue: Any?
    @JvmName("languageValueOf") get() = getLanguageValue(this)

@JvmName("getLanguageValueOf")
fun Map<String, Any>?.getLanguageValue(): Any? = getLanguageValue(this)

/**
 * The language code comes from substring tests on the locale string in the order shown, so the
 * first match wins; a few languages map to fixed upper-case keys, and any other locale uses its
 * lowercased language. Lookup tries the exact code, then its upper-case form, then any key whose
 * lowercase contains the code, keeping the last match in iteration order. A null or empty map
 * gives null. Example: locale "zh_CN" gives "zh", and a map holding only "ZH" misses the first
 * lookup and hits the second.
 */
fun getLanguageValue(values: Map<String, Any>?): Any? {
    if (values.isNullOrEmpty()) return null

    val locale = MultiLanguages.getAppLanguage(ApplicationSingleton.getInstance.getApplication())

    var localeCode = when {
        locale.toString().contains("en") -> "en"
        locale.toString().contains("zh") -> "zh"
        locale.toString().contains("vi") -> "vi"
        locale.toString().contains("th") -> "th"
        locale.toString().contains("ar") -> "ar"
        locale.toString().contains("in") -> "in"
        locale.toString().contains("tr") -> "tr"
        locale.toString().contains("hi") -> "HI"
        locale.toString().contains("bn") -> "BG"
        locale.toString().contains("pt") -> "PT"
        else -> locale.language.lowercase(Locale.ENGLISH)
    }

    // 精确大小写查找
    var result = values[localeCode]
    if (result != null) return result

    val upper = localeCode.uppercase(Locale.ENGLISH)
    result = values[upper]
    if (result != null) return result

    // 宽松模糊匹配（忽略大小写）
    for ((key, value) in values) {
        if (key.lowercase(Locale.ENGLISH).contains(localeCode)) {
            result = value
        }
    }

    return result
}

//获取房间两边坐麦用户id
fun getRoomBesideSeatUser(seatNum: Int?, isCheckoutSeat: Boolean = true): Pair<String, String> {
    if (isCheckoutSeat) {
        updateValues(RoomDataCenter.getInstance().mOnSeatUsers, seatNum ?: 99999)
    }
    var left = ""
    var right = ""
    for ((key, value) in RoomDataCenter.getInstance().mOnSeatUsers) {
        // For seatNum 3 the left neighbour is seat 2 and the right one is seat 4.
        if ((value.seat?.toIntOrNull() ?: 99999) == (seatNum ?: 99999) - 1) {
            left = key
        } else if ((value.seat?.toIntOrNull() ?: 99999) == (seatNum ?: 99999) + 1) {
            right = key
        }
    }
    return Pair(left, right)
}

/**
 * Only URLs ending in .zip qualify; "x/y/pack.zip" gives "pack" and anything else gives "".
 */
fun getZipName(url: String?): String {
    if (url != null && url.endsWith(".zip")) {
        val mUrl = url.replace(".zip", "")
        val split = mUrl.split("/")
        return split[split.size - 1]
    } else {
        return ""
    }
}

/**
 * Also resets scaleX outside RTL, so a reused view does not keep a flipped state.
 */
fun horizontalReversalArrowImgForRtl(imageView: ImageView?) {
    if (imageView != null) {
        if (ViewUtil.isRtl()) imageView.scaleX = -1f else imageView.scaleX = 1f
    }
}

/**
 * The svga and mp4 checks omit the dot, so a path ending "xsvga" counts, while isZip requires
 * ".zip".
 */
fun isSvga(path: String?): Boolean {
    if (path.isNullOrBlank()) return false
    return path.endsWith("svga")
}

fun isVideo(path: String?): Boolean {
    if (path.isNullOrBlank()) return false
    return path.endsWith("mp4")
}

fun isZip(path: String?): Boolean {
    if (path.isNullOrBlank()) return false
    return path.endsWith(".zip")
}

/**
 * A null view counts as not visible.
 */
fun View?.isVisible(): Boolean {
    return this != null && this.visibility == View.VISIBLE
}

fun View?.inVisible() {
    this?.visibility = View.INVISIBLE
}

fun View?.gone() {
    this?.visibility = View.GONE
}

/**
 * AutoDispose disposes the subscription at the lifecycle event matching the one it was made in;
 * subscribe through the returned proxy for this to apply.
 */
inline fun <T> Observable<T>.lifecycle(lifecycleOwner: LifecycleOwner): ObservableSubscribeProxy<T> {
    return this.`as`(
        AutoDispose.autoDisposable(
            AndroidLifecycleScopeProvider.from(
                lifecycleOwner
            )
        )
    )
}

inline fun <T> Observable<T>.lifecycle(lifecycle: Lifecycle): ObservableSubscribeProxy<T> {
    return this.`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(lifecycle)))
}

/**
 * A null id becomes "" before URL building, and the default image is passed as the placeholder.
 */
fun load(view: View?, id: String?) {
    if (view != null) {
        Loader.load(StringUtil.getImageUrl(id ?: "", ""), view, ImageLoaderKit.getDefaultImage())
    }
}

fun load(view: View?, id: String?, defaultDrawable: Drawable) {
    if (view != null) {
        Loader.load(StringUtil.getImageUrl(id ?: "", ""), view, defaultDrawable)
    }
}

fun loadByBlur(view: View?, id: String?) {
    if (view != null) {
        Loader.loadBlur(StringUtil.getImageUrl(id ?: "", ""), view, ImageLoaderKit.getDefaultImage())
    }
}

/**
 * The url goes to Loader as is, without getImageUrl; withUrl below does exactly the same.
 */
fun loadUrl(view: View?, url: String?) {
    if (view != null) {
        Loader.load(url ?: "", view, ImageLoaderKit.getDefaultImage())
    }
}

fun withUrl(view: View?, url: String?) {
    if (view != null) {
        Loader.load(url ?: "", view, ImageLoaderKit.getDefaultImage())
    }
}

/**
 * Uses the two-argument Loader.load, so no placeholder is given.
 */
fun with(view: View?, id: String?) {
    if (view != null) {
        Loader.load(StringUtil.getImageUrl(id ?: "", ""), view)
    }
}

// 阿拉伯语环境下图片旋转180度
fun withRotate(view: View?, id: String?) {
    if (view != null) {
        // The URL gets the "_300x300_0_100" argument, and the rotation is passed as the third
        // argument to Loader.
        Loader.load(
            StringUtil.getImageUrl(id ?: "", "_300x300_0_100"),
            view,
            if (AppUtil.isAr()) 180 else 0
        )
    }
}

/**
 * The placeholder defaults to null here, and bucketName is the second argument to getImageUrl.
 */
fun View?.loadUrlWithNoPlaceHolder(url: String?, bucketName: String? = "", defaultDrawable: Drawable? = null) {
    if (this != null) {
        Loader.load(StringUtil.getImageUrl(url ?: "", bucketName), this, defaultDrawable)
    }
}

fun View?.loadUrlWithSize(url: String?, size: String? = "") {
    if (this != null) {
        Loader.load(StringUtil.getImageUrl(url ?: "", size), this, ImageLoaderKit.getDefaultImage())
    }
}

/**
 * An empty or null id shows only the default image; ids that OtherTools.isGiftImage accepts go
 * through loadGif. The !! is reached only after isEmpty has ruled out null.
 */
fun loadHeaderWithGif(iv: ImageView, id: String?) {
    if (!TextUtils.isEmpty(id)) {
        if (OtherTools.isGiftImage(id)) {
            Loader.loadGif(StringUtil.getImageUrl(id!!, ""), iv, ImageLoaderKit.getDefaultImage())
        } else {
            Loader.load(StringUtil.getImageUrl(id!!, ""), iv, ImageLoaderKit.getDefaultImage())
        }
    } else {
        Loader.load(ImageLoaderKit.getDefaultImage(), iv)
    }
}

/**
 * URLs ending "svga" are decoded, then set and started once parsing completes, and parse errors
 * are ignored. Any other URL goes through load, which treats it as an id for getImageUrl.
 */
fun loadSource(svgaImageView: SVGAImageView?, url: String?) {
    if (url != null) {
        if (url.endsWith("svga")) {
            SimpleSVGAManage.decodeFromURL(url, object : SVGAParser.ParseCompletion {
                override fun onComplete(videoItem: SVGAVideoEntity) {
                    val svgaDrawable = SVGADrawable(videoItem)
                    svgaImageView?.setImageDrawable(svgaDrawable)
                    svgaImageView?.startAnimation()
                }

                override fun onError() {}
            }, false)
        } else load(svgaImageView, url)
    }
}

/**
 * A null message is skipped.
 */
fun logWTF(msg: String?) {
    msg?.let { Logger.wtf(it) }
}

fun String?.log() {
    Logger.d(this)
}

fun parse(time: Long?): String? {
    return time?.run { TimeUtil.getDateTimeString(this, "hh:mm:ss ==> $this") }
}

/**
 * In RTL every * becomes x, and a null nick gives "" either way.
 */
fun parseNick(nick: String?) =
    if (ViewUtil.isRtl()) {
        nick?.replace("*", "x") ?: ""
    } else {
        nick ?: ""
    }

/**
 * The path is passed straight to Loader without URL building.
 */
fun path(view: View?, path: String) {
    if (view != null) {
        Loader.load(path, view)
    }
}

//预加载图片并使用预加载图片(仅支持glide)
fun preLoad(
    imageView: View?,
    originUrl: String?,
    previewUrl: String?,
): Boolean {
    // The preview URL is shown instead of the original when it is non-blank and either Wi-Fi is
    // connected or the preview is already in Glide's cache. The return value reports only the
    // cache hit: Wi-Fi off with the preview cached shows the preview and returns true, while Wi-Fi
    // on and not cached shows the preview and returns false.
    if (imageView == null) return false
    var isGifCache = false
    val isGifCacheSelf = Utils.isWifiConnected(imageView.context)
    if (!previewUrl.isNullOrBlank()) {
        isGifCache = GlideHelper.imageIsInCache(imageView.context, previewUrl)
    }
    load(imageView, if ((isGifCacheSelf || isGifCache) && !previewUrl.isNullOrBlank()) previewUrl else originUrl)
    return isGifCache
}

/**
 * Logs the ids one per line after a leading newline, at debug level.
 */
fun print(idList: ArrayList<String>) {
    var logStr = "\n"
    for (id in idList) {
        logStr += "$id\n"
    }
    logStr.log()
}

/**
 * Faces 1 to 6 set their image and show the view; any other number, such as 0 or 7, clears the
 * view and hides it.
 */
fun setDiceImage(iv: ImageView?, num: Int) {
    if (iv != null) {
        when (num) {
            1 -> {
                iv.setImageResource(R.mipmap.ic_dice_1)
                iv.visible()
            }
            2 -> {
                iv.setImageResource(R.mipmap.ic_dice_2)
                iv.visible()
            }
            3 -> {
                iv.setImageResource(R.mipmap.ic_dice_3)
                iv.visible()
            }
            4 -> {
                iv.setImageResource(R.mipmap.ic_dice_4)
                iv.visible()
            }
            5 -> {
                iv.setImageResource(R.mipmap.ic_dice_5)
                iv.visible()
            }
            6 -> {
                iv.setImageResource(R.mipmap.ic_dice_6)
                iv.visible()
            }

            else -> {
                clear(iv)
                iv.gone()
            }
        }
    }
}

/**
 * The icon is the picture one only for the button with id post_pictures_btn; every other button
 * gets the video icon.
 */
fun MaterialButton.setEnableOrDisableStyle(isEnable: Boolean) {
    this.isEnabled = isEnable
    if (this.isEnabled) {
        this.background =
            ContextCompat.getDrawable(this.context, R.mipmap.choose_dynamic_enable_bg)
        this.setTextColor(ColorStateList.valueOf(Color.parseColor("#ff000000")))
        this.icon =
            if (this.id == R.id.post_pictures_btn) ContextCompat.getDrawable(
                this.context,
                R.mipmap.choose_img_icon
            )
            else
                ContextCompat.getDrawable(this.context, R.mipmap.choose_video_icon)
    } else {
        this.background =
            ContextCompat.getDrawable(this.context, R.mipmap.choose_dynamic_disable_bg)
        this.setTextColor(ColorStateList.valueOf(Color.parseColor("#ffffff")))
        this.icon = if (this.id == R.id.post_pictures_btn) ContextCompat.getDrawable(
            this.context,
            R.mipmap.choose_img_disable_icon
        )
        else
            ContextCompat.getDrawable(this.context, R.mipmap.choose_video_disable_icon)
    }
}

/**
 * Unlike parseNick, a null nick sets null text instead of "".
 */
fun setNick(nickTv: TextView?, nick: String?) {
    if (ViewUtil.isRtl()) {
        nickTv?.text = nick?.replace("*", "x")
    } else {
        nickTv?.text = nick
    }
}

/**
 * The gradient runs across the text's measured width, and the end colour is clamped beyond it. The
 * width is taken at call time, so after the text changes this must be called again or the gradient
 * keeps the old span.
 */
fun setTextColorCustom(textView: AppCompatTextView?, startColor: Int, endColor: Int) {
    if (textView != null) {
        val width = textView.paint.measureText(textView.text.toString())
        val shader = LinearGradient(
            0f, 0f, width, 0f,
            startColor,
            endColor,
            Shader.TileMode.CLAMP
        )
        textView.paint.shader = shader
        textView.invalidate()
    }
}

/**
 * Opens the sort popup below the anchor when there is room, otherwise above it, and passes the
 * chosen option's label string to callback before dismissing. The view is measured unspecified
 * first because its size decides the placement before it is shown.
 */
fun showCustomPopup(anchorView: View, callback: (title: String) -> Unit) {
    val popupView =
        LayoutInflater.from(anchorView.context)
            .inflate(R.layout.dynamic_sort_popup_layout, null)
    val popupWindow = PopupWindow(
        popupView,
        ViewGroup.LayoutParams.WRAP_CONTENT,
        ViewGroup.LayoutParams.WRAP_CONTENT,
        true
    ).apply {
        elevation = 8f
        isOutsideTouchable = true
        // The transparent background lets touches outside the popup dismiss it.
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    popupView.measure(
        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
    )
    val popupWidth = popupView.measuredWidth
    val popupHeight = popupView.measuredHeight
    val anchorLeft = anchorView.width
    // Centres the popup on the anchor: anchor 300 wide and popup 200 gives 50, and a wider popup
    // gives a negative offset.
    val xOff = (anchorLeft - popupWidth) / 2
    popupView.findViewById<MaterialButton>(R.id.time_chronological_order)
        .setOnClickListener {
            callback(
                anchorView.context.getString(R.string.dynamic_rank_asc)
            )
            popupWindow.dismiss()
        }
    popupView.findViewById<MaterialButton>(R.id.time_reverse_chronological_order)
        .setOnClickListener {
            anchorView.context.getString(R.string.dynamic_rank_desc).let { it1 ->
                callback(
                    it1
                )
            }
            popupWindow.dismiss()
        }
    popupView.findViewById<MaterialButton>(R.id.degree_of_heat)
        .setOnClickListener {
            anchorView.context.getString(R.string.dynamic_rank_pop)
                .let { it1 -> callback(it1) }
            popupWindow.dismiss()
        }
    // 自动判断是在上方还是下方
    val location = IntArray(2)
    anchorView.getLocationOnScreen(location)
    val anchorY = location[1]
    val screenHeight = Resources.getSystem().displayMetrics.heightPixels

    // 判断弹窗是否超出屏幕
    val spaceBelow = screenHeight - (anchorY + anchorView.height)
    // Screen 2000, anchor top 1500 and height 100 leave 400 below, so a 300-high popup goes below
    // and a 500-high one goes above. The above case shifts y up by anchor plus popup height from
    // the anchor's bottom edge.
    if (spaceBelow >= popupHeight) {
        // 显示在下方
        popupWindow.showAsDropDown(anchorView, xOff, -40)
    } else {
        // 显示在上方
        popupWindow.showAsDropDown(anchorView, xOff, -(anchorView.height + popupHeight))
    }
}

/**
 * Shows CommonErrorDialog with message as its content, on the room controller's activity, through
 * the main dispatcher in that activity's lifecycle scope. With no controller activity nothing is
 * shown; only an exception thrown before the coroutine starts falls back to a toast.
 */
fun showError(message: String?) {
    try {
        RoomDataCenter.getInstance().controller.mContext.let {
            it?.get()?.let { activity ->
                CoroutinesUtil.launchMain(activity.lifecycleScope) {
                    CommonErrorDialog().apply {
                        arguments = Bundle().apply {
                            putString("content", message)
                        }
                    }.show(activity.supportFragmentManager, "commonError", activity)
                }
            }
        }
    } catch (e: Exception) {
        message.toast()
    }
}

/**
 * The string is resolved with the activity's resources, so nothing happens when there is no
 * controller activity.
 */
fun showError(messageId: Int) {
    RoomDataCenter.getInstance().controller.mContext?.get()?.let {
        showError(it.resources?.getString(messageId))
    }
}

/**
 * Moves items out of inputList into chunks of count, leaving the input empty. removeAt on the
 * emptied list throws and is swallowed, so 5 items with count 2 give [a,b], [c,d], [e].
 */
fun <T> split(inputList: ArrayList<T>?, count: Int): ArrayList<ArrayList<T>>? {
    if (inputList == null) return null
    val resultList = ArrayList<ArrayList<T>>()
    while (inputList.isNotEmpty()) {
        val subList = ArrayList<T>()
        for (i in 0 until count) {
            try {
                subList.add(inputList.removeAt(0))
            } catch (e: Exception) {
            }
        }
        resultList.add(subList)
    }
    return resultList
}

/**
 * .svga URLs are decoded and autoplayed, returning SimpleSVGAManage's task; other non-blank URLs
 * load as images. A null view or blank URL also returns a nil task, so callers never get null.
 */
fun svga(view: SVGAImageView?, url: String?): ISVGAFeatureTask {
    DebugLog.e("OASEWPGDTORI", "_")
    DebugLog.e("OASEWPGDTORI", "TopLevel.svga --> url = $url")
    if (view != null && url != null && url.isNotBlank()) {
        if (url.endsWith(".svga"))
            return SimpleSVGAManage.decodeFromURLAndAutoPlay(view, url)
        else {
            load(view, url)
            return SVGAFeatureTaskNilObject()
        }
    }
    return SVGAFeatureTaskNilObject()
}

/**
 * .svga URLs go through getImageUrl and then SVGADispatcher; others go to loadUrlWithNoPlaceHolder
 * with bucketName.
 */
fun SVGAImageView?.svgaNoPlaceHolder(url: String?, bucketName: String? = "") {
    if (this != null && url != null && url.isNotBlank()) {
        if (url.endsWith(".svga"))
            SVGADispatcher.getInstance().setSVGA(this, StringUtil.getImageUrl(url, ""))
        else this.loadUrlWithNoPlaceHolder(url, bucketName)
    }
}

/**
 * Null or blank text hides the view instead of setting empty text.
 */
fun text(view: TextView?, text: String?) {
    if (view != null) {
        if (text.isNullOrBlank()) {
            view.gone()
        } else {
            view.text = text
            view.visible()
        }
    }
}

/**
 * Formats in the device time zone with English digits; null gives "". This is the format
 * dateStr2timeStamp parses, but seconds are lost in the round trip.
 */
fun timeStamp2DateStr(timestamp: Long?): String {
    if (timestamp != null) {
        val date = Date(timestamp)
        val formatter = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH)
        return formatter.format(date)
    }
    return ""
}

/**
 * Appends a comma after each id and cuts the last one, so [a, b] gives "a,b" and an empty list
 * gives "".
 */
fun toStr(list: ArrayList<String>): String {
    var ids = ""
    if (list.isNotEmpty()) {
        for (id in list) {
            ids += "$id,"
        }
        ids = ids.substring(0, ids.length - 1)
    }
    return ids
}

fun trackEvent(value: String?) {
    if (value.isNullOrBlank()) return
}

fun track(value: String) {
    trackEvent(value)
}

/**
 * Keeps limit - 1 characters plus the ellipsis, so the result is exactly limit long; 20 characters
 * with limit 16 give 15 plus "…". Lengths count UTF-16 units.
 */
fun trimTextForDisplay(text: String, limit: Int = 16): String {
    return if (text.length > limit) {
        text.take(limit - 1) + "…"
    } else {
        text
    }
}

/**
 * Compares against seatNum but writes the seat string, which getRoomBesideSeatUser reads. The
 * RoomUser is changed in place, so replace stores the same instance again.
 */
private fun updateValues(map: ConcurrentHashMap<String, RoomUser>, newInt: Int) {
    for ((key, value) in map) {
        if (value.userId == UserAccountProvider.instance().getUserId()) {
            if (newInt != value.seatNum) {//与当前状态有变化
                try {
                    value.seat = newInt.toString()
                    map.replace(key, value)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }
}

fun View.visible() { this.visibility = View.VISIBLE }

/**
 * These plain forms share JVM signatures with the receiver forms, which is why each carries a
 * JvmName.
 */
@JvmName("visibleOf")
fun visible(view: View?) { view?.visible() }

@JvmName("goneOf")
fun gone(view: View?) { view.gone() }

@JvmName("inVisibleOf")
fun inVisible(view: View?) { view.inVisible() }

/**
 * Builds an 18 dp spinner for a view that does not host it. The inner CircularProgressDrawable
 * starts at once, and its callback forwards redraws and scheduled frames to callbackView. The
 * wrapper reports the fixed intrinsic size and passes alpha, colour filter and opacity through to
 * the inner drawable.
 */
fun wrapProgressDrawable(context: Context, callbackView: View): Drawable {
    val drawableSize = ScreenUtil.dip2px(18F)
    val progressDrawable = CircularProgressDrawable(context).apply {
        strokeWidth = 4f
        centerRadius = 12f
        setColorSchemeColors(Color.GRAY)
        start()
    }

    val progressCallback = object : Drawable.Callback {
        override fun invalidateDrawable(drawable: Drawable) {
            callbackView.invalidate()
        }

        override fun scheduleDrawable(drawable: Drawable, runnable: Runnable, delay: Long) {
            callbackView.postDelayed(runnable, delay)
        }

        override fun unscheduleDrawable(drawable: Drawable, runnable: Runnable) {
            callbackView.removeCallbacks(runnable)
        }
    }
    progressDrawable.callback = progressCallback

    return object : Drawable() {
        // The inner drawable holds its callback only weakly, so the wrapper keeps it alive.
        private val heldCallback: Drawable.Callback = progressCallback

        override fun draw(canvas: Canvas) {
            // Bounds are copied on every draw so the spinner follows whatever size the wrapper is
            // given.
            progressDrawable.bounds = bounds
            progressDrawable.draw(canvas)
        }

        override fun setAlpha(alpha: Int) {
            progressDrawable.alpha = alpha
        }

        override fun setColorFilter(colorFilter: ColorFilter?) {
            progressDrawable.colorFilter = colorFilter
        }

        override fun getOpacity(): Int = progressDrawable.opacity

        override fun getIntrinsicWidth(): Int = drawableSize

        override fun getIntrinsicHeight(): Int = drawableSize
    }
}

/**
 * Every numeric convert form widens to Double and formats through StringUtil.convertNumber.
 */
inline fun Float.convert(): String = StringUtil.convertNumber(this.toDouble())

inline val Int.dp
    get() = getDp(this.toFloat())

inline val Int.dpInt
    get() = getDpInt(this.toFloat())

inline val Float.dpInt
    get() = getDpInt(this)

/**
 * Null or blank becomes "", and any other text is returned unchanged.
 */
inline fun String?.parse() = if (this.isNullOrBlank()) "" else this

inline fun Double.convert(): String = StringUtil.convertNumber(this)

inline fun Long.convert(): String = StringUtil.convertNumber(this.toDouble())

inline fun Int.convert(): String = StringUtil.convertNumber(this.toDouble())

/**
 * Truncates toward zero, so 2.9 gives 2 and -2.9 gives -2, like floatToInt below.
 */
inline fun int_(number: Float) = number.toInt()

fun Number.int(): Int = toInt()

fun floatToInt(number: Float): Int = number.toInt()

@JvmName("floatToIntOf")
fun Float.floatToInt(): Int = floatToInt(this)

/**
 * ("  ", null) gives "", and ("  ", "d") gives "d".
 */
fun isBlank(text: String?, defaultValue: String?): String {
    return if (text.isNullOrBlank()) defaultValue ?: "" else text
}

fun String?.toast() {
    this.toastNow()
}

fun Int.toast() {
    this.toastNow()
}

/**
 * Null or blank text is skipped; the toast is posted on the main dispatcher with the application
 * context, so this may be called from any thread.
 */
fun String?.toastNow() {
    if (!this.isNullOrBlank()) {
        val message = this
        CoroutinesUtil.launchMain {
            ToastUtils.showToast(AppApplication.mContext, message)
        }
    }
}

/**
 * Unlike the string forms, the Int forms call ToastUtils directly without switching to the main
 * thread.
 */
fun Int.toastNow() {
    ToastUtils.showToast(AppApplication.mContext, this)
}

/**
 * Only null is skipped here, so blank text is still passed to ToastUtils.
 */
fun String?.toastLongNow() {
    this?.let {
        CoroutinesUtil.launchMain {
            ToastUtils.showToastLong(AppApplication.mContext, it)
        }
    }
}

fun Int.toastLongNow() {
    ToastUtils.showToastLong(AppApplication.mContext, this)
}

fun toastDebug(msg: String?) {}

/**
 * A new Gson is made per call, and null serializes as "null".
 */
fun Any?.toJson(): String = Gson().toJson(this)

/**
 * True only when CommonInfoProvider says the app is in the foreground and AppUtil finds the
 * activity not destroyed.
 */
inline fun checkActivityIsNotDestroyAndInForeground(activity: Activity?): Boolean {
    return !(CommonInfoProvider.appInBackground || AppUtil.checkActivityDestroy(activity))
}

inline val ludoBehaviorState get() = RoomDataCenter.getInstance().ludo?.behaviorState

/**
 * Falls back to a fixed title when there is no ludo or its title is null.
 */
inline val ludoBehaviorTitle get() = RoomDataCenter.getInstance().ludo?.behaviorTitle ?: "飞行棋页面"

// Receiver forms of the helpers above, for the callers that call them on the view or value.

@JvmName("loadOf")
fun View?.load(id: String?) = load(this, id)

/**
 * Both load receivers use the JVM name loadOf; their parameter lists differ, so the signatures
 * stay distinct.
 */
@JvmName("loadOf")
fun View?.load(id: String?, defaultDrawable: Drawable) = load(this, id, defaultDrawable)

@JvmName("loadUrlOf")
fun View?.loadUrl(url: String?) = loadUrl(this, url)

@JvmName("withUrlOf")
fun View?.withUrl(url: String?) = withUrl(this, url)

@JvmName("withOf")
fun View?.with(id: String?) = with(this, id)

@JvmName("textOf")
fun TextView?.text(text: String?) = text(this, text)

@JvmName("parseNickOf")
fun String?.parseNick() = parseNick(this)

@JvmName("setNickOf")
fun TextView?.setNick(nick: String?) = setNick(this, nick)

@JvmName("clearOf")
fun ImageView?.clear() = clear(this)

@JvmName("clearViewOf")
fun View?.clear() = clear(this)

@JvmName("getAnimNameOf")
fun String?.getAnimName() = getAnimName(this)

@JvmName("isVideoOf")
fun String?.isVideo() = isVideo(this)

@JvmName("svgaOf")
fun SVGAImageView?.svga(url: String?) = svga(this, url)

@JvmName("timeStamp2DateStrOf")
fun Long?.timeStamp2DateStr() = timeStamp2DateStr(this)

@JvmName("behaviorNowOf")
fun String.behaviorNow(isClick: Boolean, vararg params: String?) = behaviorNow(this, isClick, *params)

/**
 * This form cannot pass roomId or deviceId, so neither is sent.
 */
@JvmName("behaviorOf")
fun String.behavior(isClick: Boolean, vararg params: String?) = behavior(this, isClick, *params)

@JvmName("isZipOf")
fun String?.isZip() = isZip(this)

@JvmName("getZipNameOf")
fun String?.getZipName() = getZipName(this)

@JvmName("formatSecondsToTimeOf")
fun Long.formatSecondsToTime() = formatSecondsToTime(this)

@JvmName("dateStr2timeStampOf")
fun String?.dateStr2timeStamp(context: Context?, language: String?) = dateStr2timeStamp(this, context, language)

@JvmName("trimTextForDisplayOf")
fun String.trimTextForDisplay(limit: Int = 16) = trimTextForDisplay(this, limit)

@JvmName("loadSourceOf")
fun SVGAImageView?.loadSource(url: String?) = loadSource(this, url)

@JvmName("showCustomPopupOf")
fun View.showCustomPopup(callback: (title: String) -> Unit) = showCustomPopup(this, callback)

// Plain forms of the receiver helpers above, for the callers that pass the value as the argument.

@JvmName("isVisibleOf")
fun isVisible(view: View?) = view.isVisible()

@JvmName("parseOf")
fun parse(text: String?) = text.parse()

@JvmName("intOf")
fun int(number: Number) = number.int()

@JvmName("logOf")
fun log(msg: String?) = msg.log()

@JvmName("toastOf")
fun toast(msg: String?) = msg.toast()

/**
 * Shares toastOf with the String overload; the parameter types keep the signatures apart.
 */
@JvmName("toastOf")
fun toast(resId: Int) = resId.toast()

@JvmName("toastNowOf")
fun toastNow(msg: String?) = msg.toastNow()

@JvmName("toastNowOf")
fun toastNow(resId: Int) = resId.toastNow()

@JvmName("toastLongNowOf")
fun toastLongNow(msg: String?) = msg.toastLongNow()

@JvmName("toastLongNowOf")
fun toastLongNow(resId: Int) = resId.toastLongNow()

@JvmName("toJsonOf")
fun toJson(any: Any?) = any.toJson()

/**
 * size defaults to "", the same default the receiver form uses.
 */
@JvmName("loadUrlWithSizeOf")
fun loadUrlWithSize(view: View?, url: String?, size: String? = "") = view.loadUrlWithSize(url, size)
