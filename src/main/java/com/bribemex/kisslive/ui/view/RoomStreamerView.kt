/*
 * Shows a sliding banner for a room broadcast attachment. show() picks an SVGA background URL,
 * loads avatar and gift thumbnails and builds text views inside a coroutine, then hands every
 * piece to showContent on the main thread. The end of a banner is reported through the caller's
 * EndListener, or through an EventRoomStreamerFix event on the EventBus when the SoftReference no
 * longer holds a listener. initAnim() slides svgaView2 across the screen and sends that same end
 * signal when the last leg finishes. When the attachment names another room, tapping the
 * background asks the user to confirm and then posts EventJoinRoom.
 */
package com.bribemex.kisslive.ui.view

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Paint
import android.text.Html
import android.text.TextPaint
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import cn.dranovel.simple_network_engine.other.DebugLog
import com.bribemex.kisslive.R
import com.bribemex.kisslive.eventbus.AutoShowRedEnvelopeRain
import com.bribemex.kisslive.eventbus.EventJoinRoom
import com.bribemex.kisslive.eventbus.EventRoomStreamerFix
import com.bribemex.kisslive.net.bean.resp.SVipLevelChangeEntity
import com.bribemex.kisslive.net.download.AnimationDownloader
import com.bribemex.kisslive.net.okhttp.GsonManager
import com.bribemex.kisslive.nim.chatroom.module.ChatRedEnvelopeRainStreamerAttachment
import com.bribemex.kisslive.nim.chatroom.module.ChatSVipLevelChangeStreamerAttachment
import com.bribemex.kisslive.nim.chatroom.module.RoomStreamerAttachment
import com.bribemex.kisslive.nim.common.util.sys.ScreenUtil
import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.ui.widget.BaseConstraintLayout
import com.bribemex.kisslive.ui.widget.dialog.BaseDialogFragment
import com.bribemex.kisslive.ui.widget.dialog.DialogProvider
import com.bribemex.kisslive.util.AppUtil
import com.bribemex.kisslive.util.StringUtil
import com.bribemex.kisslive.util.coroutines.CoroutinesUtil
import com.bribemex.kisslive.util.getDpInt
import com.bribemex.kisslive.util.mmkv.MMKVUtil
import com.bribemex.kisslive.util.parseNick
import com.opensource.mysvgaex.featuretask.ISVGAFeatureTask
import com.opensource.mysvgaex.featuretask.SVGAFeatureTaskNilObject
import com.opensource.svgaplayer.SVGAImageView
import java.lang.ref.SoftReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus

/**
 * Each call to show() replaces the previous banner: reset() stops the slide and hides both SVGA
 * views before the new content is prepared.
 */
class RoomStreamerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    BaseConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Cancelled when the view is detached from the window; it starts as SVGAFeatureTaskNilObject,
     * so cancel() always has an object to call.
     */
    internal var svgaFeatureTask : ISVGAFeatureTask = SVGAFeatureTaskNilObject()

    /**
     * Thumbnails for avatar and avatar1, written by show()'s coroutine before showContent is
     * called; each is null when its URL is blank, and a failed load ends the banner instead.
     */
    internal var avatarBitmap : Bitmap? = null
    internal var avatar1Bitmap : Bitmap? = null

    /**
     * Held as a SoftReference, so the garbage collector may clear it; every end path checks get()
     * and falls back to posting EventRoomStreamerFix.
     */
    private var listener : SoftReference<EndListener>? = null

    /**
     * Built once by initAnim() and then reused, so the screen width read on the first call fixes
     * the slide distances for all later calls.
     */
    private var slideAnim : AnimatorSet? = null

    /**
     * The inflated layout must contain svgaView1 and svgaView2, which are looked up by id below.
     */
    override fun initView() {
        View.inflate(context, R.layout.view_room_streamer, this)
    }

    /**
     * Example with a 1080 px wide screen: anim1 moves svgaView2 from 1080 to 540 in 500 ms, anim2
     * drifts it from 540 to -540 over 4000 ms, and anim3 takes it from -540 to -1080 in 500 ms,
     * five seconds in all.
     */
    fun initAnim(){
        if (slideAnim == null){
            val screenWidth = ScreenUtil.screenWidth
            val halfScreenWidth = screenWidth/2F

            // Slide in to the middle, drift slowly across, then slide out to the left
            val anim1: ObjectAnimator =
                ObjectAnimator.ofFloat(findViewById<SVGAImageView>(R.id.svgaView2), "translationX", screenWidth * 1F, halfScreenWidth).apply {
                    duration = 500
                }
            val anim2: ObjectAnimator =
                ObjectAnimator.ofFloat(findViewById<SVGAImageView>(R.id.svgaView2), "translationX", halfScreenWidth, -1F * screenWidth / 2F).apply {
                    duration = 4000
                    // Only the middle leg is linear, so the drift moves at constant speed; anim1
                    // and anim3 keep ObjectAnimator's default accelerate-decelerate interpolator.
                    interpolator = LinearInterpolator()
                }

            val anim3: ObjectAnimator =
                ObjectAnimator.ofFloat(findViewById<SVGAImageView>(R.id.svgaView2), "translationX", -1F * screenWidth / 2F, -1F * screenWidth).apply {
                    addListener(object : Animator.AnimatorListener{
                        override fun onAnimationRepeat(animation: Animator) {

                        }

                        // The end of the last leg is the banner's end signal: the listener's onEnd
                        // if it is still reachable, otherwise an EventRoomStreamerFix event.
                        override fun onAnimationEnd(animation: Animator) {
                            listener?.get()?.run {
                                onEnd()
                            }?:run {
                                EventBus.getDefault().post(EventRoomStreamerFix())
                            }
                        }

                        override fun onAnimationCancel(animation: Animator) {

                        }

                        override fun onAnimationStart(animation: Animator) {

                        }
                    })
                    duration = 500
                }

            if (slideAnim == null){
                slideAnim = AnimatorSet().apply {
                    playSequentially(anim1, anim2, anim3)
                }
            }
        }
        // A reused set replays all three legs, starting again from anim1's starting value.
        slideAnim?.start()
    }

    /**
     * Stops any running slide and hides both SVGA views so a new banner starts from a blank state;
     * a view that is not found is skipped.
     */
    private fun reset(){
        slideAnim?.let { it.cancel() }
        findViewById<SVGAImageView>(R.id.svgaView1)?.visibility = GONE
        findViewById<SVGAImageView>(R.id.svgaView2)?.visibility = GONE
    }

    /**
     * Cancels the SVGA task before the parent's own detach handling runs.
     */
    override fun onDetachedFromWindow() {
        svgaFeatureTask.cancel()
        super.onDetachedFromWindow()
    }

    /**
     * Every path that gives up early sends the same end signal, whether the URL is blank or not
     * ready, the host is missing or a thumbnail load fails. The click handler at the end is set
     * synchronously, while the content may still be loading in the coroutine.
     */
    fun show(
        attachment: RoomStreamerAttachment,
        listener: SoftReference<EndListener>?
    ){
        DebugLog.e("HLRMRLVRJYHL", "_")
        DebugLog.e("HLRMRLVRJYHL", "RoomStreamerView : show() --> ")
        // Runs before the listener is replaced, so the previous banner's slide and views are
        // cleared before anything new is prepared.
        reset()
        this.listener = listener

        // SVip-level and red-envelope attachments always use svgaBgNew and the dark view. Other
        // attachments use svgaBgNew only when it is non-blank. For example, svgaBgNew = " " and
        // svgaBg = "a.svga" give isDarkAnim false, the URL "a.svga" and svgaView1.
        val isDarkAnim: Boolean
        val svgaAnimUrl: String
        if (attachment is ChatSVipLevelChangeStreamerAttachment) {
            isDarkAnim = true
            svgaAnimUrl = attachment.svgaBgNew ?: ""
        }else if (attachment is ChatRedEnvelopeRainStreamerAttachment){
            isDarkAnim = true
            svgaAnimUrl = attachment.svgaBgNew ?: ""
        }else {
            isDarkAnim = !attachment.svgaBgNew.isNullOrBlank()
            svgaAnimUrl = if (isDarkAnim){
                attachment.svgaBgNew ?: ""
            }else{
                attachment.svgaBg?: ""
            }
        }

        // A blank URL never reaches the downloader and counts as not ready, so the banner ends at
        // once in the else branch below.
        val checkDownload = if (svgaAnimUrl.isNotBlank()) {
            AnimationDownloader.checkDownload(svgaAnimUrl)
        }else{
            false
        }

        if (checkDownload) {
            // The room controller's mContext supplies the lifecycleScope, which ties the loading
            // coroutine to that host's lifecycle.
            val mContext =
                RoomDataCenter.getInstance().controller.mContext?.get()

            // Without a room host nothing can load, so the streamer ends at once.
            if (mContext == null) {
                listener?.get()?.run {
                    onEnd()
                }?:run {
                    EventBus.getDefault().post(EventRoomStreamerFix())
                }
            }

            // When mContext is null this block is skipped and nothing is loaded.
            mContext?.lifecycleScope?.let { scope ->
                CoroutinesUtil.launchIO(scope){
                    // The full URLs are used only in the debug logs below; bitmap1Full holds both
                    // avatar URLs in turn.
                    var bitmap1Full = ""
                    var bitmap2Full = ""

                    try {
                        // Each branch reads the avatar property of the same name from the
                        // attachment.
                        val avatar = when(attachment){
                            is ChatSVipLevelChangeStreamerAttachment -> {
                                attachment.avatar
                            }
                            is ChatRedEnvelopeRainStreamerAttachment -> {
                                attachment.avatar
                            }
                            else -> {
                                attachment.avatar
                            }
                        }
                        avatarBitmap = if (!avatar.isNullOrBlank()) {
                            // getImageUrl receives the suffix "_100x100_50_100" and false, and the
                            // resulting URL is loaded by loadThumbnail102 on Dispatchers.IO.
                            bitmap1Full = StringUtil.getImageUrl(
                                avatar,
                                "_100x100_50_100",
                                false
                            )
                            withContext(Dispatchers.IO) {
                                loadThumbnail102(bitmap1Full)
                            }
                        } else {
                            null
                        }
                        DebugLog.e("HLRMRLVRJYHL", "avatar full url = $bitmap1Full")
                        val avatar1 = when(attachment){
                            is ChatSVipLevelChangeStreamerAttachment -> {
                                attachment.avatar1
                            }
                            is ChatRedEnvelopeRainStreamerAttachment -> {
                                attachment.avatar1
                            }
                            else -> {
                                attachment.avatar1
                            }
                        }
                        avatar1Bitmap = if (!avatar1.isNullOrBlank()) {
                            bitmap1Full = StringUtil.getImageUrl(
                                avatar1,
                                "_100x100_50_100",
                                false
                            )
                            withContext(Dispatchers.IO) {
                                loadThumbnail102(bitmap1Full)
                            }
                        } else {
                            null
                        }
                        DebugLog.e("HLRMRLVRJYHL", "avatar1 full url = $bitmap1Full")
                    }catch (e: Exception){
                        withContext(Dispatchers.Main){
                            listener?.get()?.run {
                                onEnd()
                            }?:run {
                                EventBus.getDefault().post(EventRoomStreamerFix())
                            }
                        }
                        return@launchIO
                    }

                    // Each SVip text that is built overwrites textPaint, so when both exist it
                    // carries the size and color of htmlContent; text1 and text2 stay empty for
                    // other attachment types.
                    var textPaint: Paint? = null
                    val textView1 : TextView?
                    val textView2 : TextView?

                    var text1 = ""
                    var text2 = ""
                    // For SVip attachments htmlUserName is a single JSON string for
                    // SVipLevelChangeEntity, giving text, color, size, width and height.
                    if (attachment is ChatSVipLevelChangeStreamerAttachment){
                        textView1 = if (!attachment.htmlUserName.isNullOrBlank()) {
                            val textView11 = TextView(getContext())

                            val fromJson = GsonManager.getDefaultGson().fromJson(
                                attachment.htmlUserName,
                                SVipLevelChangeEntity::class.java
                            )
                            textPaint = TextPaint().apply {
                                // Missing fields fall back differently: the paint uses size 20 and
                                // white, while the TextView uses 0 px text, white, and a 69 x 18
                                // dp box.
                                textSize = fromJson.size?.toFloat() ?: 20f
                                color = Color.parseColor(fromJson.color ?: "#FFFFFF")
                            }

                            text1 = (fromJson.text ?: "").parseNick()
                            textView11.text = fromJson.text?.parseNick()
                            textView11.setTextColor(Color.parseColor(fromJson.color ?: "#FFFFFF"))
                            textView11.setTextSize(TypedValue.COMPLEX_UNIT_PX, fromJson.size?.toFloat() ?: 0f)
                            textView11.width = fromJson.width ?: getDpInt(69)
                            textView11.height = fromJson.height ?: getDpInt(18)
                            textView11.setLines(1)
                            textView11.gravity = Gravity.CENTER_VERTICAL or Gravity.CENTER_HORIZONTAL
                            textView11.ellipsize = TextUtils.TruncateAt.END

                            textView11
                        } else {
                            null
                        }
                    }else{
                        // Other attachments keep firstContent as a map keyed by the app language
                        // string; the entry for the current language is HTML, rendered with
                        // Html.fromHtml after parseNick.
                        textView1 = if (!attachment.firstContent.isNullOrEmpty() && !attachment.firstContent!![AppUtil.getAppLanguageString()].isNullOrBlank()) {
                            val textView11 = TextView(getContext())
                            textView11.text = Html.fromHtml(attachment.firstContent!![AppUtil.getAppLanguageString()]?.parseNick())
                            // Sizes here are raw pixels: 25 px text in a 294 x 32 px box, since
                            // integer division gives 882 / 3 = 294 and 96 / 3 = 32.
                            textView11.setTextSize(TypedValue.COMPLEX_UNIT_PX, 25f)
                            textView11.width = 882 / 3
                            textView11.height = 96 / 3
                            textView11.setLines(1)
                            textView11.ellipsize = TextUtils.TruncateAt.END
                            textView11
                        } else {
                            null
                        }
                    }
                    if (attachment is ChatSVipLevelChangeStreamerAttachment){
                        // Unlike htmlUserName, htmlContent is a per-language map whose
                        // current-language value is the JSON string; a missing or blank entry
                        // yields no second view.
                        textView2 = if (!attachment.htmlContent.isNullOrEmpty() && !attachment.htmlContent!![AppUtil.getAppLanguageString()].isNullOrBlank()) {
                            val textView22 = TextView(getContext())

                            val fromJson = GsonManager.getDefaultGson().fromJson(
                                attachment.htmlContent!![AppUtil.getAppLanguageString()],
                                SVipLevelChangeEntity::class.java
                            )
                            textPaint = TextPaint().apply {
                                textSize = fromJson.size?.toFloat() ?: 20f
                                color = Color.parseColor(fromJson.color ?: "#FFFFFF")
                            }

                            text2 = (fromJson.text ?: "").parseNick()

                            textView22.text = fromJson.text?.parseNick()
                            textView22.setTextColor(Color.parseColor(fromJson.color ?: "#FFFFFF"))
                            textView22.setTextSize(TypedValue.COMPLEX_UNIT_PX, fromJson.size?.toFloat() ?: 0f)
                            // The width falls back to 55 dp here instead of 69 dp; the height
                            // still falls back to 18 dp.
                            textView22.width = fromJson.width ?: getDpInt(55)
                            textView22.height = fromJson.height ?: getDpInt(18)
                            textView22.setLines(1)
                            textView22.gravity = Gravity.CENTER_VERTICAL or Gravity.CENTER_HORIZONTAL
                            textView22.ellipsize = TextUtils.TruncateAt.END

                            textView22
                        } else {
                            null
                        }
                    }else{
                        textView2 = if (!attachment.secondContent.isNullOrEmpty() && !attachment.secondContent!![AppUtil.getAppLanguageString()].isNullOrBlank()) {
                            val textView22 = TextView(getContext())
                            textView22.text = Html.fromHtml(attachment.secondContent!![AppUtil.getAppLanguageString()]?.parseNick())
                            textView22.setTextSize(TypedValue.COMPLEX_UNIT_PX, 25f)
                            textView22.width = 882 / 3
                            textView22.height = 96 / 3
                            textView22.setLines(1)
                            textView22.ellipsize = TextUtils.TruncateAt.END


                            textView22
                        } else {
                            null
                        }
                    }

                    // commonContent is built for every attachment type: 22 px text in a 440 x 60
                    // px box (1320 / 3 and 180 / 3), centred vertically and aligned to the start,
                    // with no line limit.
                    val textView3: TextView? =  if (attachment.commonContent != null && !attachment.commonContent!![AppUtil.getAppLanguageString()].isNullOrBlank()) {
                        val textView33 = TextView(getContext())
                        textView33.text = Html.fromHtml(attachment.commonContent!![AppUtil.getAppLanguageString()]?.parseNick())
                        textView33.setTextSize(TypedValue.COMPLEX_UNIT_PX, 22f)
                        textView33.width = 1320 / 3
                        textView33.height = 180 / 3
                        textView33.gravity = Gravity.CENTER_VERTICAL or Gravity.START

                        textView33
                    } else {
                        null
                    }

                    var bitmap3 : Bitmap? = null
                    try {
                        // The gift image uses the suffix "_100x100_0_100" and the two-argument
                        // getImageUrl; a blank resultGiftImg leaves bitmap3 null without ending
                        // the banner.
                        if (!attachment.resultGiftImg.isNullOrBlank()) {
                            bitmap2Full = StringUtil.getImageUrl(
                                attachment.resultGiftImg,
                                "_100x100_0_100"
                            )

                            DebugLog.e("HLRMRLVRJYHL", "resultGiftImg full url = $bitmap2Full")

                            bitmap3 = withContext(Dispatchers.IO){
                                loadThumbnail102(bitmap2Full)
                            }
                        }
                    }catch (e: Exception){
                        // A failed gift load ends the banner in the same way as a failed avatar
                        // load.
                        withContext(Dispatchers.Main){
                            listener?.get()?.run {
                                onEnd()
                            }?:run {
                                EventBus.getDefault().post(EventRoomStreamerFix())
                            }
                        }
                        return@launchIO
                    }

                    var amountView : StreamerAmountView?
                    if (attachment.amount > 0) {
                        amountView = StreamerAmountView(getContext())
                        amountView.setAmount(attachment.amount)
                    } else {
                        amountView = null
                    }

                    // Every prepared piece reaches showContent on the main thread, together with
                    // listener, the plain texts and the last paint built.
                    withContext(Dispatchers.Main){
                        showContent(
                            isDarkAnim,
                            this@RoomStreamerView,
                            attachment,
                            svgaAnimUrl,
                            textView1,
                            textView2,
                            textView3,
                            bitmap3,
                            amountView,
                            listener,
                            text1,
                            text2,
                            textPaint
                        )
                    }
                }
            }
        } else {
            // The animation is not ready to play, so the banner ends at once with the same
            // listener-or-event signal.
            listener?.get()?.run {
                onEnd()
            }?:run {
                EventBus.getDefault().post(EventRoomStreamerFix())
            }
        }

        val roomId = when(attachment){
            is ChatSVipLevelChangeStreamerAttachment -> {
                attachment.roomId
            }
            is ChatRedEnvelopeRainStreamerAttachment -> {
                attachment.roomId
            }
            else -> {
                attachment.roomId
            }
        }
        // The click target follows isDarkAnim: svgaView2 for dark animations, svgaView1 otherwise.
        val svgaView = findViewById<SVGAImageView>(if (isDarkAnim) R.id.svgaView2 else R.id.svgaView1)
        // Only a non-blank roomId that differs from the current room makes the banner clickable; a
        // banner from the room the user is already in gets no click handler.
        if (!roomId.isNullOrBlank() && roomId != RoomDataCenter.getInstance().roomId) {
            svgaView?.setOnClickListener {
                DebugLog.e("HLRMRLVRJYHL", "RoomStreamerView : 点击一个可以跳房的飘屏，弹出询问用户是否跳房的Dialog -->")
                val streamerRoomDialog: BaseDialogFragment = DialogProvider.showCommonDialog(
                    context.getString(R.string.room_streamer_alert),
                    context.getString(R.string.confirm),
                    context.getString(R.string.cancel)
                ) {
                    DebugLog.e("HLRMRLVRJYHL", "RoomStreamerView : 用户同意跳房，对外抛出 EventJoinRoom 事件 --> roomId = ${attachment.roomId}")
                    // A red-envelope banner saves its activity type, id, show time and image as
                    // JSON under the MMKV key autoShowRedEnvelopeRain, and this write happens
                    // before EventJoinRoom is posted.
                    if (attachment is ChatRedEnvelopeRainStreamerAttachment){
                        var toRharedPref = AutoShowRedEnvelopeRain(
                            attachment.activityType,
                            attachment.activityId,
                            attachment.showTime,
                            attachment.imgBg
                        )
                        MMKVUtil.getInstance().encodePrimitive("autoShowRedEnvelopeRain", GsonManager.parseBean2Json(toRharedPref).toString())
                    }
                    var roomId = when(attachment){
                        is ChatSVipLevelChangeStreamerAttachment -> {
                            attachment.roomId
                        }
                        is ChatRedEnvelopeRainStreamerAttachment -> {
                            attachment.roomId
                        }
                        else -> {
                            attachment.roomId
                        }
                    }

                    // The room switch itself is left to whichever subscriber handles
                    // EventJoinRoom; the second argument is an empty string.
                    EventBus.getDefault().post(EventJoinRoom(roomId, ""))
                }

                // The dialog is shown with the room controller's fragment manager under the tag
                // "streamerInRoom".
                streamerRoomDialog.show(
                    RoomDataCenter.getInstance().controller.fragmentManager,
                    "streamerInRoom",
                    RoomDataCenter.getInstance().controller.mContext?.get()
                )
            }
        }else{
            // Clearing the listener keeps a handler from an earlier cross-room banner from
            // surviving when show() is called again on the same view.
            svgaView?.setOnClickListener(null)
        }
    }

    /**
     * Implemented by the caller of show() and held here only through a SoftReference.
     */
    interface EndListener {
        fun onEnd()
    }
}
