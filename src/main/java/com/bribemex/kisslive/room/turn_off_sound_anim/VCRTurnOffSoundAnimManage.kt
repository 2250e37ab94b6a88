/*
 * Keeps the room-level sound and animation switch config of a voice chat room in one shared
 * object, and combines it with the per-user switches in RoomDataCenter to decide whether each
 * effect may play. The config is set on room entry only when no HTTP cache exists. It is replaced
 * by a cloned config from the HTTP API, or by a pushed change message that is strictly newer by
 * version and differs in content. release resets it to a default instance. updateConfig only sends
 * a request to the server and never writes roomConfig itself.
 */
package com.bribemex.kisslive.room.turn_off_sound_anim

import cn.dranovel.simple_network_engine.other.DebugLog

import com.bribemex.kisslive.net.apis.ChatRoomApi
import com.bribemex.kisslive.net.bean.resp.RespChatRoom
import com.bribemex.kisslive.nim.chatroom.module.VCRTurnOffSoundAnimConfig
import com.bribemex.kisslive.nim.chatroom.module.VCRTurnOffSoundAnimConfigChangedAttachment
import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.net.okhttp.def.DefaultSubscriber

/**
 * 语聊房的 开、关 声音动效管理类
 */
object VCRTurnOffSoundAnimManage {
    /**
     * Shared state read by every getter except the noise reduction one. It is replaced as a whole
     * object, while version is also written in place. A switch counts as on only when it equals 1.
     */
    var roomConfig: VCRTurnOffSoundAnimConfig = VCRTurnOffSoundAnimConfig()

    fun inChatRoomSuccess(chatRoomInfo: RespChatRoom, hasHttpCacheData: Boolean) {
        DebugLog.e("VDJFGFMIYUXRGAX", "_")
        DebugLog.e("VDJFGFMIYUXRGAX", "VCRTurnOffSoundAnimManage : inChatRoomSuccess -->")
        // With cached HTTP data, roomConfig keeps whatever updateConfigFromHttpProtocolApi stored,
        // and the entry response is ignored.
        if (!hasHttpCacheData) {
            // 本地没有 httpApi 的缓存数据，以本次进入聊天室请求返回的数据为准
            roomConfig = chatRoomInfo.effectConfig ?: VCRTurnOffSoundAnimConfig()
            // The version comes from the room info, not from effectConfig, so the next pushed
            // message is compared against the room's version. If effectConfig is null, a default
            // config still gets this version.
            roomConfig.version = chatRoomInfo.version

            if (DebugLog.logIsOpen)
                printConfig(roomConfig)
        }
    }

    /**
     * A switch prints 开 only for the value 1; 0 or any other value prints 关.
     */
    fun printConfig(config: VCRTurnOffSoundAnimConfig?) {
        DebugLog.e("VDJFGFMIYUXRGAX", "_")
        DebugLog.e("VDJFGFMIYUXRGAX", "打印配置信息 -->")

        if (config == null) {
            DebugLog.e("VDJFGFMIYUXRGAX", "入参为空，直接返回！！！")
            return
        }

        DebugLog.e("VDJFGFMIYUXRGAX", "version = ${config.version}")
        DebugLog.e("VDJFGFMIYUXRGAX", "礼物动画开关 = ${if (config.giftAnimationSwitch == 1) "开" else "关"}")
        DebugLog.e("VDJFGFMIYUXRGAX", "座驾动画开关 = ${if (config.mountAnimationSwitch == 1) "开" else "关"}")
        DebugLog.e("VDJFGFMIYUXRGAX", "火箭动画开关 = ${if (config.rocketAnimationSwitch == 1) "开" else "关"}")
        DebugLog.e(
            "VDJFGFMIYUXRGAX",
            "头像框动画开关 = ${if (config.avatarFrameAnimationSwitch == 1) "开" else "关"}"
        )
        DebugLog.e("VDJFGFMIYUXRGAX", "CP挚友动画开关 = ${if (config.relationAnimationSwitch == 1) "开" else "关"}")
        DebugLog.e(
            "VDJFGFMIYUXRGAX",
            "飘屏动画开关 = ${if (config.floatingScreenAnimationSwitch == 1) "开" else "关"}"
        )
        DebugLog.e("VDJFGFMIYUXRGAX", "礼物声音开关 = ${if (config.giftSoundSwitch == 1) "开" else "关"}")
        DebugLog.e("VDJFGFMIYUXRGAX", "座驾声音开关 = ${if (config.mountSoundSwitch == 1) "开" else "关"}")
        DebugLog.e("VDJFGFMIYUXRGAX", "_")
    }

    /**
     * 接收 对外模块的配置变更信息
     */
    fun receiveVCRTurnOffSoundAnimConfigChangedMessage(msg: VCRTurnOffSoundAnimConfigChangedAttachment) {
        DebugLog.e("VDJFGFMIYUXRGAX", "_")
        DebugLog.e("VDJFGFMIYUXRGAX", "VCRTurnOffSoundAnimManage : receiveVCRTurnOffSoundAnimConfigChangedMessage(房间级别的 开、关 声音动效配置变化了) -->")
        if (DebugLog.logIsOpen)
            DebugLog.e("VDJFGFMIYUXRGAX", "debugJSONString = ${msg.debugJSONString}")

        if (msg.effectConfig == null) {
            DebugLog.e("VDJFGFMIYUXRGAX", "携带的 effectConfig 为空，本次信令无效！！！")
            return
        }

        // 如果信令中携带的版本号，不大于本地记录的版本号，说明本地数据已经更新了，此次信令信息作废
        if (roomConfig.version >= msg.version) {
            DebugLog.e("VDJFGFMIYUXRGAX", "本地数据更新，抛弃本次信令消息！！！localVersion = ${roomConfig.version} , remoteVersion = ${msg.version}")
            return
        }
        // The newer version is recorded even if the content check below discards the message, so a
        // later message carrying the same version is rejected by the check above.
        roomConfig.version = msg.version

        // 如果本地的值与 配置变化后的值 一致，则抛弃本次信令
        if (roomConfig == msg.effectConfig) {
            DebugLog.e("VDJFGFMIYUXRGAX", "本地数据与远程数据一致，抛弃本次信令消息！！！")
            return
        }

        DebugLog.e("VDJFGFMIYUXRGAX", "本地数据与远程数据不一致，配置信息变化了，对外抛出 EventVCRTurnOffSoundAnimConfigChanged 事件！！！")
        // The message's object itself becomes roomConfig by reference, unlike the clone() result
        // kept in updateConfigFromHttpProtocolApi. Its version is then overwritten with the
        // message version.
        roomConfig = msg.effectConfig!!
        roomConfig.version = msg.version
        if (DebugLog.logIsOpen)
            printConfig(roomConfig)
    }

    /**
     * After the reset the getters read the default switch values, and version comparison starts
     * again from the default version.
     */
    fun release(hasHttpCacheData: Boolean) {
        DebugLog.e("VDJFGFMIYUXRGAX", "VCRTurnOffSoundAnimManage : release --> 释放资源")
        roomConfig = VCRTurnOffSoundAnimConfig()
    }

    fun updateConfig(configType: VCRTurnOffSoundAnimTypeEnum, isOpen: Boolean) {
        DebugLog.e("VDJFGFMIYUXRGAX", "_")
        DebugLog.e("VDJFGFMIYUXRGAX", "VCRTurnOffSoundAnimManage : updateConfig --> configType = $configType , isOpen = $isOpen")
        // The request targets the current RoomDataCenter room. All three callbacks are empty, so
        // API and network errors are swallowed, and roomConfig is left as it was.
        ChatRoomApi.chatRoomUpdateEffectConfig(RoomDataCenter.instance.roomId, configType, isOpen).subscribe(object : DefaultSubscriber<Any>(){
            override fun onApiError(code: Int, msg: String?, data: Any?) {}

            override fun onNetError(msg: String?) {}

            override fun onSuccess(data: Any?) {}
        })
    }

    fun updateConfigFromHttpProtocolApi(config: VCRTurnOffSoundAnimConfig) {
        DebugLog.e("VDJFGFMIYUXRGAX", "VCRTurnOffSoundAnimManage : updateConfigFromHttpProtocolApi --> 更新本地缓存")
        // Stores the result of clone() rather than the passed instance, and keeps whatever version
        // that result carries.
        roomConfig = config.clone()
        if (DebugLog.logIsOpen)
            printConfig(roomConfig)
    }

    /**
     * 检查麦克风降噪开关
     */
    fun getMicrophoneNoiseReductionSwitch() : Boolean{
        // The only getter that ignores roomConfig and depends just on the RoomDataCenter value.
        return RoomDataCenter.instance.microphoneNoiseReductionSwitch
    }

    /**
     * 检查头像框动画配置开关
     */
    fun getPlayAvatarFrameAnimationSwitch() : Boolean{
        // This getter and the ones below need both the RoomDataCenter switch and the room switch
        // equal to 1. For example, a local true with a room value of 0 returns false.
        return RoomDataCenter.instance.playAvatarFrameAnimationSwitch && roomConfig.avatarFrameAnimationSwitch == 1
    }

    /**
     * 检查CP挚友动画配置开关
     */
    fun getPlayCPBestFriendAnimationSwitch() : Boolean{
        return RoomDataCenter.instance.playCPBestFriendAnimationSwitch && roomConfig.relationAnimationSwitch == 1
    }

    /**
     * 检查飘屏动画配置开关
     */
    fun getPlayFloatingScreenAnimationSwitch() : Boolean{
        return RoomDataCenter.instance.playFloatingScreenAnimationSwitch && roomConfig.floatingScreenAnimationSwitch == 1
    }

    /**
     * 检查全屏掉落动画配置开关
     */
    fun getPlayFullScreenDropAnimationSwitch() : Boolean{
        return RoomDataCenter.instance.playFullScreenDropAnimationSwitch && roomConfig.fullScreenGiftFallAnimationSwitch == 1
    }

    /**
     * 检查礼物动画配置开关
     */
    fun getPlayGiftAnimationSwitch() : Boolean{
        return RoomDataCenter.instance.playGiftAnimationSwitch && roomConfig.giftAnimationSwitch == 1
    }

    /**
     * 检查礼物音效配置开关
     */
    fun getPlayGiftSoundSwitch() : Boolean{
        return RoomDataCenter.instance.playGiftSoundSwitch && roomConfig.giftSoundSwitch == 1
    }

    /**
     * 检查火箭动画配置开关(播放)
     */
    fun getPlayRocketAnimationSwitch() : Boolean{
        return RoomDataCenter.instance.playRocketAnimationSwitch && roomConfig.rocketAnimationSwitch == 1
    }

    /**
     * 检查座驾动画配置开关
     */
    fun getPlayVehicleAnimationSwitch() : Boolean{
        return RoomDataCenter.instance.playVehicleAnimationSwitch && roomConfig.mountAnimationSwitch == 1
    }

    /**
     * 检查座驾音效配置开关
     */
    fun getPlayVehicleSoundSwitch() : Boolean{
        return RoomDataCenter.instance.playVehicleSoundSwitch && roomConfig.mountSoundSwitch == 1
    }
}
