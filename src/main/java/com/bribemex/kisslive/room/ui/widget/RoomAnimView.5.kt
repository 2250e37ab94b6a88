package com.bribemex.kisslive.room.ui.widget

import android.content.Context
import android.media.AudioManager
import android.text.TextUtils
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RelativeLayout

import cn.dranovel.other.utils.OtherTools
import cn.dranovel.simple_network_engine.other.DebugLog

import com.bribemex.kisslive.R
import com.bribemex.kisslive.app.AppApplication
import com.bribemex.kisslive.app.CommonInfoProvider
import com.bribemex.kisslive.engine.AudioPlayer
import com.bribemex.kisslive.engine.RoomAgoraController
import com.bribemex.kisslive.net.download.AnimationDownloader
import com.bribemex.kisslive.nim.chatroom.module.ChatRedEnvelopeRainAttachment
import com.bribemex.kisslive.nim.chatroom.module.RoomRocketAttachment
import com.bribemex.kisslive.room.control.RoomCountDownController
import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.room.model.RoomUser
import com.bribemex.kisslive.room.observer.RoomTopAnimListener
import com.bribemex.kisslive.room.turn_off_sound_anim.VCRTurnOffSoundAnimManage
import com.bribemex.kisslive.room.ui.base.BaseAnimationView
import com.bribemex.kisslive.room.vehicle_enter_room_anim_frequency_control.VCRVehicleEnterRoomAnimFrequencyControlManage
import com.bribemex.kisslive.room.video_room.VCRVideoModeManage
import com.bribemex.kisslive.sud.config.RoomMuteListener
import com.bribemex.kisslive.svga.SVGADispatcher
import com.bribemex.kisslive.ui.widget.RedEnvelopeRainLayout
import com.bribemex.kisslive.util.CollectionUtil
import com.bribemex.kisslive.util.behavior
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.getAnimName

import java.io.File

// Plays the room's queued animations: nobility, SVIP, mount, rocket, red envelope rain and their sounds.
class RoomAnimView(context: Context) : RelativeLayout(context)
    , RoomTopAnimListener
    , RoomMuteListener , RoomCountDownController.RoomCountDownListener {

        private var isShowingNobilityInAnim = false

        private var isShowingSVipInAnim = false

        private var playingMount: RoomUser? = null

        private var redEnvelopeRainView: RedEnvelopeRainLayout? = null

        private var rocketCountDownNum = 0

        private fun playNobilityInAnim(user: RoomUser) {
            try {
                // Non-positive nobility, or any exception, clears the flag and takes the next
                // message so later entries still play.
                if (user.nobility > 0) {
                    showNobilityStreamer(user)
                } else {
                    isShowingNobilityInAnim = false
                    takeNobilityInAnimMsg()
                }
            } catch (e: Exception) {
                isShowingNobilityInAnim = false
                takeNobilityInAnimMsg()
            }
        }

        // 红包雨Attachment
        private fun playRedEnvelopeRain(attachment: ChatRedEnvelopeRainAttachment) {
            val container = findViewById<FrameLayout>(R.id.layout_burst_anim_container)
            // Only one rain view exists at a time. The old one is detached and ended before a new
            // one is created.
            container?.removeView(redEnvelopeRainView)

            redEnvelopeRainView?.end()
            redEnvelopeRainView?.let { gone(it) }

            redEnvelopeRainView = null
            redEnvelopeRainView = RedEnvelopeRainLayout(context)

            val container2 = findViewById<FrameLayout>(R.id.layout_burst_anim_container)
            container2?.addView(redEnvelopeRainView)

            // Params are read after addView, which supplies the container's params, then widened
            // to fill it.
            val layoutParams = redEnvelopeRainView?.layoutParams
            layoutParams?.width = ViewGroup.LayoutParams.MATCH_PARENT
            layoutParams?.height = ViewGroup.LayoutParams.MATCH_PARENT
            redEnvelopeRainView?.layoutParams = layoutParams

            // showTime is in seconds. Blank means 5 s. "8" gives 8000 ms. A non-numeric value
            // makes toLong throw NumberFormatException.
            val showTime = if(attachment.showTime.isNullOrBlank()){
                5 * 1000L
            } else {
                attachment.showTime.toLong() * 1000
            }

            // Missing activity fields are passed as empty strings.
            redEnvelopeRainView?.setShowTime(showTime)?.setActivity(attachment.activityType ?: "", attachment.activityId ?: "", attachment.imgBg ?: "")?.start(findViewById(R.id.targetView))

            behavior("聊天室页面",false,"红包雨","","",RoomDataCenter.getInstance().roomId ?: "")
        }

        //======================================================================================
        //播放火箭动画
        //======================================================================================
        private var rocketAttachment: RoomRocketAttachment? = null
        private var rocketAnimView: BaseAnimationView? = null
        private fun playRocketAnim(from:String,rocketAttachment: RoomRocketAttachment){
            DebugLog.e("SPDMKFUOIHCU", "_")
            DebugLog.e("SPDMKFUOIHCU", "playRocketAnim --> from = "+from+" , rocketAnimationUrl = "+rocketAttachment.rocketAnimationUrl)
            // The current rocket is released before the new attachment is checked, so a rejected
            // attachment still clears the previous one.
            releaseRocket("playRocketAnim",false)
            if (TextUtils.isEmpty(rocketAttachment.rocketAnimationUrl)){
                DebugLog.e("SPDMKFUOIHCU", "异常了！！！入参无效， attachment.rocketAnimationUrl 为空，直接返回 -->")
                return
            }
            val animationName = getAnimName(rocketAttachment.rocketAnimationUrl ?: "")
            DebugLog.e("SPDMKFUOIHCU", "animationName = "+animationName)
            if (TextUtils.isEmpty(animationName)){
                DebugLog.e("SPDMKFUOIHCU", "异常了！！！ 入参无效，animationName 为空，直接返回 -->")
                return
            }

            // Stored before the download and switch checks, so it stays set even when one of those
            // checks returns early.
            this.rocketAttachment = rocketAttachment
            // When resources are missing, they are queued for download and this attachment is not
            // played now.
            if (!AnimationDownloader.checkDownloadMerge(animationName)) {//动画资源还未下载到本地
                DebugLog.e("SPDMKFUOIHCU", "【火箭动画资源】未下载到本地，直接下载【火箭动画资源】 --> 返回 -->")
                AnimationDownloader.getInstance().addToDownloadList(animationName, rocketAttachment.rocketAnimationUrl ?: "")
                return
            }

            DebugLog.e("SPDMKFUOIHCU", "【火箭动画资源】已经下载到本地 -->")
            if (!VCRTurnOffSoundAnimManage.playRocketAnimationSwitch) {
                DebugLog.e("SPDMKFUOIHCU", "用户关闭了【火箭动画】开关，不展示【火箭动画】 --> 返回 -->")
                return
            }
            DebugLog.e("SPDMKFUOIHCU", "当前【火箭动画】到期时间戳 = "+OtherTools.formatUTC(rocketAttachment.rocketEndTimestamp))
            // Seconds left on the rocket, measured against server-corrected time (differTime plus
            // local clock). For example, an end of 1,000,060,000 ms with differTime 0 and a clock
            // of 1,000,000,000 ms gives 60. Long division truncates toward zero, so up to 999 ms
            // past the end still gives 0 and is not treated as expired.
            rocketCountDownNum = ((rocketAttachment.rocketEndTimestamp-(RoomDataCenter.getInstance().differTime+System.currentTimeMillis()))/1000).toInt()
            // Only a negative count counts as expired. The next queued rocket is taken instead, so
            // the queue keeps moving.
            if (rocketCountDownNum < 0) {
                DebugLog.e("SPDMKFUOIHCU", "该【火箭动画】已经过期，去队列中获取下一个【火箭动画】 --> 返回 -->")
                takeRocketAnim("playRocketAnim")
                return
            }
            DebugLog.e("SPDMKFUOIHCU", "创建【火箭动画】视图 -->")
            val mute = RoomDataCenter.getInstance().controller.muteAll
            rocketAnimView = SVGADispatcher.getInstance().loadBaseAnimView(RoomDataCenter.getInstance().controller.mContext?.get(), animationName, rocketAttachment.rocketTriggerUserHead, null, null, null, mute)
            // If the view cannot be created, the next queued rocket is taken so the queue does not
            // stall.
            if (null != rocketAnimView) {
                DebugLog.e("SPDMKFUOIHCU", "创建【火箭动画】视图成功，开始播放 -->")
                findViewById<FrameLayout>(R.id.rocketAnimLay)?.removeAllViews()
                findViewById<FrameLayout>(R.id.rocketAnimLay)?.addView(rocketAnimView?.animView)
                setGiftAnimListener(rocketAnimView, animationName ?: "")
            } else {
                DebugLog.e("SPDMKFUOIHCU", "异常了！！！创建【火箭动画】视图失败，去队列中获取下一个【火箭动画】 -->")
                takeRocketAnim("playRocketAnim")
            }
        }

        private fun playSpecialAnimMp3(animName: String?, giftAnim: Boolean): Any? {
            DebugLog.e("AUHILKCVNTSM", "_")
            DebugLog.e("AUHILKCVNTSM", "playSpecialAnimMp3 (播放动画声音) --> animName = $animName , isGiftAnim = $giftAnim")
            // Mute-all and video mode silence every sound. The gift-sound switch only applies when
            // giftAnim is true. Returns null when silenced.
            if (RoomDataCenter.getInstance().controller.muteAll || (giftAnim && !VCRTurnOffSoundAnimManage.playGiftSoundSwitch) || VCRVideoModeManage.isVideoModeOpen()) {
                DebugLog.e("AUHILKCVNTSM", "用户关闭了礼物音效，直接返回！！！")
                return null
            }
            // The sound sits beside the animation resources as <animName>.mp3.
            val filePath = AnimationDownloader.getAnimResDir() + File.separator + animName + ".mp3"
            val animFile = File(filePath)
            if (!animFile.exists() || !animFile.isFile) {
                return null
            }
            // The room creator plays the sound locally on STREAM_MUSIC. Everyone else plays it
            // through RoomAgoraController. The returned object is whichever one plays it.
            return if (RoomDataCenter.getInstance().isRoomCreator) {
                val audioPlayer = AudioPlayer(AppApplication.mContext)
                audioPlayer.setDataSource(animFile.absolutePath)
                audioPlayer.start(AudioManager.STREAM_MUSIC)
                audioPlayer
            } else {
                val engineController = RoomAgoraController.getInstance()
                engineController.playSound(animFile.absolutePath)
                engineController
            }
        }

        private fun playSVipInAnim(user: RoomUser) {
            DebugLog.e("RZAPYUEDDFOT","_")
            DebugLog.e("RZAPYUEDDFOT","playSVipInAnim --> 开始播放SVIP飘屏")
            try {
                // With the vehicle switch off, the SVIP streamer is skipped but the queue still
                // advances.
                if (!VCRTurnOffSoundAnimManage.playVehicleAnimationSwitch) {
                    DebugLog.e("RZAPYUEDDFOT","_")
                    DebugLog.e("RZAPYUEDDFOT","用户关闭了【座驾动效】开关，不展示【座驾动画】--> 返回 -->")
                    isShowingSVipInAnim = false
                    takeSVipInAnimMsg()
                    return
                }

                if (user.svipLevel > 0) {
                    showSVipStreamer(user)
                } else {
                    isShowingSVipInAnim = false
                    takeSVipInAnimMsg()
                }
            } catch (e: Exception) {
                isShowingSVipInAnim = false
                takeSVipInAnimMsg()
            }
        }

        private var isShowingUserInAnim = false//动画是否正在播放

        private fun playUserInAnim(user: RoomUser) {
            DebugLog.e("KXDDPAXOLOMZ", "_")
            DebugLog.e("KXDDPAXOLOMZ", "RoomAnimView : playUserInAnim --> 开始播放坐骑动画")
            try {
                val tempMountId: String = user.mountId ?: ""
                val tempMountUrl: String = user.mountUrl ?: ""
                val tempMountType: String = user.mountType ?: ""
                val tempMountInRoomColor: String = user.mountInRoomColor ?: ""
                val tempMountNickNameColor: String = user.mountNickNameColor ?: ""
                DebugLog.e("KXDDPAXOLOMZ", "mountId = $tempMountId ， mountUrl = $tempMountUrl ， mountType = $tempMountType ， mountInRoomColor = $tempMountInRoomColor ， mountNickNameColor = $tempMountNickNameColor")
                // A mount id is required, because it is both the config lookup key and the
                // animation name in the direct path.
                if (tempMountId.isNullOrBlank()) {
                    DebugLog.e("KXDDPAXOLOMZ", "异常了 !!! tempMountId 为空 !!!")
                    isShowingUserInAnim = false
                    takeUserInAnimMsg()
                    return
                }

                // If any display field is missing, all fields come from the attire config entry
                // whose dressId matches mountId.
                if (tempMountUrl.isNullOrBlank() || tempMountType.isNullOrBlank() || tempMountInRoomColor.isNullOrBlank() || tempMountNickNameColor.isNullOrBlank()) {
                    DebugLog.e("KXDDPAXOLOMZ", "异常了 !!! tempMountUrl,tempMountType,tempMountInRoomColor,tempMountNickNameColor  为空 !!!")
                    if (CommonInfoProvider.getAttireMountConfig() == null || CollectionUtil.isEmpty(CommonInfoProvider.getAttireMountConfig())) {
                        isShowingUserInAnim = false
                        takeUserInAnimMsg()
                        return
                    }
                    val dataList = CommonInfoProvider.getAttireMountConfig()!!
                    for (entity in dataList) {
                        if (entity != null && TextUtils.equals(entity.dressId, user.mountId)) {
                            playUserInAnimator(user, entity.animationType ?: "", entity.animationName ?: "", entity.animationUrl ?: "", entity.inRoomColor ?: "", entity.nickNameColor ?: "")
                            return
                        }
                    }
                    // No matching config entry means nothing is played and the next message is
                    // taken.
                    isShowingUserInAnim = false
                    takeUserInAnimMsg()
                    return
                }
                // In this path mountId is passed as the animation name.
                playUserInAnimator(user, tempMountType, tempMountId, tempMountUrl, tempMountInRoomColor, tempMountNickNameColor)
            } catch (e: Exception) {
                DebugLog.e("KXDDPAXOLOMZ", "异常了 !!! catch = " + e.message)
                isShowingUserInAnim = false
                takeUserInAnimMsg()
            }
        }

        private fun playUserInAnimator(playingMount: RoomUser, animationType: String, animationName: String, animationUrl: String, inRoomColor: String, nickNameColor: String) {
            DebugLog.e("RZAPYUEDDFOT", "_")
            DebugLog.e("RZAPYUEDDFOT", "RoomAnimView : playUserInAnimator --> 开始播放坐骑动画")
            DebugLog.e("RZAPYUEDDFOT", "animationType = $animationType ， animationName = $animationName ， animationUrl = $animationUrl ， inRoomColor = $inRoomColor ， nickNameColor = $nickNameColor")
            // Recorded before the download check, so it is set even while the resource is still
            // downloading.
            this.playingMount = playingMount
            // When resources are missing, a download is queued and checkMountAnimation runs.
            // isShowingUserInAnim is left unchanged here.
            if (!AnimationDownloader.checkDownloadMerge(animationName)) {
                AnimationDownloader.getInstance().addToDownloadList(animationName, animationUrl)
                checkMountAnimation()
                return
            }
            // Plays only when the vehicle switch is on and this user is not frequency-limited.
            // Otherwise the flag is cleared and the queue advances.
            if (VCRTurnOffSoundAnimManage.playVehicleAnimationSwitch && !VCRVehicleEnterRoomAnimFrequencyControlManage.isFrequencyRestricted(playingMount)) {
                // Type "2" mounts show the user's head image, which is loaded first via
                // getUserInHeadImage.
                if (TextUtils.equals(animationType, "2")) {
                    DebugLog.e("KXDDPAXOLOMZ", "_")
                    DebugLog.e("KXDDPAXOLOMZ", "播放 有头像的 坐骑动画 -->")
                    getUserInHeadImage(animationName, animationType, inRoomColor, nickNameColor, playingMount.nickName ?: "", playingMount.vipLevel, playingMount.headImg ?: "", playingMount.userId)
                } else {
                    DebugLog.e("KXDDPAXOLOMZ", "_")
                    DebugLog.e("KXDDPAXOLOMZ", "播放 没有头像的 坐骑动画 -->")
                    playUserInMountAnim(animationName, animationType, inRoomColor, nickNameColor, playingMount.nickName ?: "", playingMount.vipLevel, null, playingMount.headImg ?: "", playingMount.userId)
                }
                return
            }
            DebugLog.e("RZAPYUEDDFOT", "_")
            DebugLog.e("RZAPYUEDDFOT", "用户关闭了【座驾动效】开关 or 本次展示频率受限 ，不展示【座驾动画】--> 返回 -->")
            isShowingUserInAnim = false
            takeUserInAnimMsg()
        }
    }
