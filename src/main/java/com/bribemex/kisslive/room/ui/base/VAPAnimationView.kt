/*
 * Plays VAP gift and mount animations on a view tied to the activity that hosts it. Each play call
 * runs a coroutine on the activity's lifecycle scope that loads avatar bitmaps or the attachment's
 * images and texts on the IO dispatcher. It then installs an IFetchResource on the main thread, so
 * the player can ask for the image or text behind each tagged slot. After that it sets a listener,
 * the mute flag and starts playback. Start and completion events reach the single stored
 * AnimCallBack, which is cleared when the view leaves the window.
 */
package com.bribemex.kisslive.room.ui.base

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import cn.dranovel.simple_network_engine.other.DebugLog
import com.bribemex.kisslive.net.download.AnimationDownloader
import com.bribemex.kisslive.nim.chatroom.module.ChatGurBanAnimationAttachment
import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.room.turn_off_sound_anim.VCRTurnOffSoundAnimManage
import com.bribemex.kisslive.room.video_room.VCRVideoModeManage
import com.bribemex.kisslive.util.StringUtil
import com.bribemex.kisslive.util.coroutines.CoroutinesUtil
import com.tencent.qgame.animplayer.AnimConfig
import com.tencent.qgame.animplayer.AnimView
import com.tencent.qgame.animplayer.inter.IFetchResource
import com.tencent.qgame.animplayer.mix.Resource
import com.tencent.qgame.animplayer.util.ScaleType
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.Glide
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext

/**
 * The constructor takes a FragmentActivity rather than a plain Context because its lifecycleScope
 * runs every load, and that scope is cancelled when the activity is destroyed.
 */
class VAPAnimationView @JvmOverloads constructor(
    val context: FragmentActivity,
    attrs: AttributeSet? = null
) : AnimView(context, attrs),BaseAnimationView {
    /**
     * Receives start and finish events from whichever play call ran last; it stays null until
     * setCallBack is called and is nulled again on detach.
     */
    private var curCallBack: BaseAnimationView.AnimCallBack? = null

    /**
     * Maps the ImageView scale type to the player's own enum. Only CENTER_CROP, FIT_XY and
     * FIT_CENTER have a match; any other value, such as FIT_START, falls back to CENTER_CROP.
     */
    override fun changeScaleType(scaleType: ImageView.ScaleType){
        when (scaleType){
            ImageView.ScaleType.CENTER_CROP -> {
                setScaleType(ScaleType.CENTER_CROP)
            }
            ImageView.ScaleType.FIT_XY ->{
                setScaleType(ScaleType.FIT_XY)
            }
            ImageView.ScaleType.FIT_CENTER ->{
                setScaleType(ScaleType.FIT_CENTER)
            }
            else ->{
                setScaleType(ScaleType.CENTER_CROP)
            }
        }
    }

    @SuppressLint("MissingSuperCall")
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // The callback is dropped before release so that teardown cannot report a start or finish
        // to the caller.
        curCallBack = null
        release()
    }

    /**
     * Avatars are fetched by URL and fitted to 100x100. A null URL, a failed load or a timeout of
     * 60 seconds leaves that bitmap null, and the nicknames pass through unchanged.
     */
    override fun playAnimFile(filePath: String, fromUserHead: String?, toUserHead: String?, fromNickName: String?, toNickname: String?, extra: Any?,mute: Boolean) {
        DebugLog.e("GXEOQYVGZVYB","_")
        DebugLog.e("GXEOQYVGZVYB","_")
        DebugLog.e(
            "GXEOQYVGZVYB",
            "playAnimFile --> mute = $mute, fromUserHead = $fromUserHead, toUserHead = $toUserHead, fromNickName = $fromNickName, toNickname = $toNickname, filePath = $filePath"
        )
        CoroutinesUtil.launchIO(context.lifecycleScope) {
            val file = File(filePath)
            // A missing file ends the call silently, and no callback fires.
            if (!file.exists()) {
                return@launchIO
            }
            var fromUserHeadHeadBitmap: Bitmap? = null
            if (fromUserHead != null) {
                try {
                    // submit().get() blocks until Glide delivers the bitmap, which is acceptable
                    // here only because the coroutine runs on the IO dispatcher.
                    fromUserHeadHeadBitmap = Glide.with(context)
                        .asBitmap()
                        .apply(RequestOptions())
                        .timeout(60 * 1000)
                        .load(StringUtil.getImageUrl(fromUserHead, "_100x100_50_100", false))
                        .override(100,100)
                        .submit().get()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            // The load above may take up to a minute, so a cancelled scope (a destroyed activity)
            // stops here before the view is touched.
            if (!isActive) {
                return@launchIO
            }
            var toUserHeadBitmap: Bitmap? = null
            if (toUserHead != null) {
                try {
                    toUserHeadBitmap = Glide.with(context)
                        .asBitmap()
                        .apply(RequestOptions())
                        .load(StringUtil.getImageUrl(toUserHead, "_100x100_50_100", false))
                        .timeout(60 * 1000)
                        .override(100,100)
                        .submit().get()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            if (!isActive) {
                return@launchIO
            }
            // With neither avatar loaded nor any nickname given, the fetcher is cleared entirely;
            // both are set on the main thread after the IO work.
            withContext(Dispatchers.Main) {
                if (fromUserHeadHeadBitmap == null && toUserHeadBitmap == null && fromNickName == null && toNickname == null) {
                    setFetchResource(null)
                } else {
                    // Slots are matched by tag. "avatar" and "avatar2" take the sender and
                    // receiver bitmaps, "nick1" and "nick2" take the two nicknames, and any other
                    // tag gets null.
                    setFetchResource(object : IFetchResource {
                        override fun fetchImage(resource: Resource, result: (Bitmap?) -> Unit) {
                            when (resource.tag) {
                                "avatar" -> {
                                    result(fromUserHeadHeadBitmap)
                                }
                                "avatar2" -> {
                                    result(toUserHeadBitmap)
                                }
                                else -> {
                                    result(null)
                                }
                            }
                        }

                        override fun fetchText(resource: Resource, result: (String?) -> Unit) {
                            when (resource.tag) {
                                "nick1" -> {
                                    result(fromNickName)
                                }
                                "nick2" -> {
                                    result(toNickname)
                                }
                                else -> {
                                    result(null)
                                }
                            }
                        }

                        // Only the reference held in each Resource is cleared; the bitmap is not
                        // recycled here.
                        override fun releaseResource(resources: MutableList<Resource>) {
                            resources.forEach { res ->
                                if (res.bitmap != null && res.bitmap?.isRecycled == false) {
                                    try {
                                        res.bitmap = null
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                    }
                                }
                            }
                        }
                    })
                }
            }
            // Only start and completion reach curCallBack. Render, destroy and failure events are
            // not forwarded, so a failed play sends no finish event.
            setAnimListener(object : com.tencent.qgame.animplayer.inter.IAnimListener {
                override fun onVideoStart() {
                    curCallBack?.onAnimStarted()
                }

                override fun onVideoRender(frameIndex: Int, config: AnimConfig?) {
                }

                override fun onVideoComplete() {
                    curCallBack?.onAnimFinished()
                }

                override fun onVideoDestroy() {
                }


                override fun onFailed(errorType: Int, errorMsg: String?) {
                }
            })
            // Mute is applied before startPlay so the first frames already follow the requested
            // sound setting.
            setMute(mute)
            startPlay(file)
        }
    }

    /**
     * Content comes from the attachment's animation map, and each key is used as the tag of a
     * player slot. The two maps are created for this call only, so every play gets its own fetcher
     * data.
     */
    override fun playGurBanAnimFile(filePath: String, attachment: ChatGurBanAnimationAttachment,mute:Boolean) {
        val imageData = LinkedHashMap<String, Bitmap>()
        val textData = LinkedHashMap<String, String?>()
        CoroutinesUtil.launchIO(context.lifecycleScope) {
            val file = File(filePath)
            if (!file.exists()) {
                return@launchIO
            }
            val data = attachment.animation
            data?.keys?.forEach { key ->
                if(data?.containsKey(key) == true) {
                    val gurBanAnimationEntity = data[key]
                    // Type "2" marks an image entry, and every other type is treated as text. For
                    // an image, size holds "width,height", so "120,80" becomes override(120, 80).
                    // A size without a comma or with non-numeric parts throws, is caught, and
                    // leaves that key out of imageData.
                    if ("2" == gurBanAnimationEntity?.type) {
                        try {

                            val img = gurBanAnimationEntity.size.split(",")
                            imageData[key] = Glide.with(context)
                                .asBitmap()
                                .timeout(60 * 1000)
                                .apply(RequestOptions())
                                .load(StringUtil.getImageUrl(gurBanAnimationEntity.uri,""))
                                .override(img[0].toInt(), img[1].toInt())
                                .submit().get()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        // Cancellation is checked after each image load, so an activity destroyed
                        // mid-loop stops before any later key is fetched.
                        if (!isActive) {
                            return@launchIO
                        }
                    } else {
                        // A text entry may be null; the key is still stored, so fetchText later
                        // answers that tag with null.
                        textData[key] = gurBanAnimationEntity?.text
                    }
                }
            }

            withContext(Dispatchers.Main) {
                setFetchResource(object : IFetchResource {
                    override fun fetchImage(resource: Resource, result: (Bitmap?) -> Unit) {
                        // result gets the bitmap when the tag matches a loaded key; a tag with
                        // no entry gets null so the player still receives an answer.
                        imageData.keys.forEach {
                            if(imageData.containsKey(it) && resource.tag == it) {
                                result(imageData[it])
                            }
                        }
                        if (!imageData.containsKey(resource.tag)) {
                            result(null)
                        }
                    }

                    override fun fetchText(resource: Resource, result: (String?) -> Unit) {
                        // A matching key calls result once with its value. A key stored with a
                        // null text also answers null, and the check below then skips it because
                        // containsKey is true.
                        textData.keys.forEach {
                            if(textData.containsKey(it) && resource.tag == it) {
                                result(textData[it])
                            }
                        }
                        if (!textData.containsKey(resource.tag)) {
                            result(null)
                        }
                    }

                    override fun releaseResource(resources: MutableList<Resource>) {
                        resources.forEach { res ->
                            if (res.bitmap != null && res.bitmap?.isRecycled == false) {
                                try {
                                    res.bitmap = null
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            }
                        }
                    }
                })
            }
            // This listener behaves the same as the one in playAnimFile: only start and completion
            // reach the callback.
            setAnimListener(object : com.tencent.qgame.animplayer.inter.IAnimListener {
                override fun onVideoStart() {
                    curCallBack?.onAnimStarted()
                }

                override fun onVideoRender(frameIndex: Int, config: AnimConfig?) {
                }

                override fun onVideoComplete() {
                    curCallBack?.onAnimFinished()
                }

                override fun onVideoDestroy() {
                }


                override fun onFailed(errorType: Int, errorMsg: String?) {
                }
            })
            setMute(mute)
            startPlay(file)
        }

    }

    /**
     * Adapts an entry-mount request to playAnimFile. The sender's avatar URL becomes "avatar", the
     * "avatar2" entry of cpHeadMap becomes the second avatar, and nickName fills "nick1", while
     * "nick2" gets null.
     */
    override fun playUserInMountAnim(
        animationName: String,
        animationType: String,
        inRoomColor: String,
        nickNameColor: String,
        nickName: String,
        index: Int,
        avatar: Bitmap?,
        fromUserHead: String?,
        cpHeadMap: Map<String, String>,
        cpAvatar: Bitmap?,
        extra: Any?
    ) {
        // Sound is muted when all room sound is muted, when the vehicle-sound switch is off, or
        // when video mode is open; any one of the three is enough.
        val mute =  RoomDataCenter.instance.getController().muteAll || !VCRTurnOffSoundAnimManage.getPlayVehicleSoundSwitch() || VCRVideoModeManage.isVideoModeOpen
        // The file path comes from the downloader by name. If no file exists at that path,
        // playAnimFile returns without playing.
        val filePath = AnimationDownloader.getAnimFileByName(animationName)
        playAnimFile(filePath,fromUserHead,if (cpHeadMap.isNotEmpty() && cpHeadMap.containsKey("avatar2")){cpHeadMap["avatar2"]}else{null},nickName,null,null,mute)
    }

    /**
     * Stops playback and removes child views. Exceptions are only printed, so calling this on a
     * view that was never played or is already released does not throw.
     */
    override fun release() {
        try {
            stopPlay()
            removeAllViews()
        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    override fun setCallBack(callBack: BaseAnimationView.AnimCallBack) {
        curCallBack = callBack
    }

    override fun changeLoops(loops: Int) {
      // The count goes to the player unchanged and applies to the next startPlay.
      setLoop(loops)
    }

    /**
     * Returns the view itself, so callers can add it to a layout through the BaseAnimationView
     * interface.
     */
    override val animView: View
        get() = this

}
