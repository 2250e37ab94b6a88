package com.bribemex.kisslive.sud.config

/**
 * 房间静音监听器: told when the room's sound is switched off or on (RoomDataObserver.roomMuteListener).
 */
interface RoomMuteListener {
    fun onMute(isMute: Boolean)

    /**
     * The players of the sound now playing (AudioPlayer or RoomAgoraController), stopped on mute.
     * Listeners that play nothing keep the empty default.
     */
    var audioPlayer: Array<Any?>
        get() = arrayOfNulls(0)
        set(value) {}
}
