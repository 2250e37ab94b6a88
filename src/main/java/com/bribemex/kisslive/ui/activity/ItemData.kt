/*
 * Pairs a settings item's display name with an on/off flag. At construction it derives a config
 * key by comparing that name against localized string resources.
 */
package com.bribemex.kisslive.ui.activity

import com.bribemex.kisslive.R
import com.bribemex.kisslive.app.AppApplication

/**
 * configKey is declared in the class body, so equals, hashCode and toString ignore it, while
 * copy() runs init again and recomputes the key from the copied name.
 */
data class ItemData(var itemName: String, var open: Boolean) {
    /**
     * Stays empty when the name matches no listed resource, and is not recomputed if itemName is
     * reassigned later.
     */
    var configKey: String = ""

    // 根据设置项名称确定对应的配置键
    init {
        // Each branch reads its string through AppApplication.mContext, so that context must exist
        // before any ItemData is built. Matching is exact and case-sensitive, so a name taken from
        // a different locale than the current resources gives an empty key. Example: the current
        // text of R.string.allow_mute_mic yields "adminMuteMic". If two resources share the same
        // text, the earlier branch wins.
        when {
            itemName == AppApplication.mContext.resources.getString(R.string.allow_video_playback) -> configKey =
                "adminVideoMode"
            itemName == AppApplication.mContext.resources.getString(R.string.allow_game_creation) -> configKey =
                "adminSudGameMode"
            itemName == AppApplication.mContext.resources.getString(R.string.allow_early_game_termination) -> configKey =
                "adminEndSudGameEarly"
            itemName == AppApplication.mContext.resources.getString(R.string.allow_wallpaper_modification) -> configKey =
                "adminChangeWallpaper"
            itemName == AppApplication.mContext.resources.getString(R.string.allow_theme_modification) -> configKey =
                "adminChangeTopic"
            itemName == AppApplication.mContext.resources.getString(R.string.allow_setting_passwords) -> configKey =
                "adminChangePwd"
            itemName == AppApplication.mContext.resources.getString(R.string.allow_mute_user) -> configKey =
                "adminBanText"
            itemName == AppApplication.mContext.resources.getString(R.string.allow_block_user) -> configKey =
                "adminBlackUser"
            itemName == AppApplication.mContext.resources.getString(R.string.allow_lock_mic) -> configKey =
                "adminLockMic"
            itemName == AppApplication.mContext.resources.getString(R.string.allow_mute_mic) -> configKey =
                "adminMuteMic"
            itemName == AppApplication.mContext.resources.getString(R.string.allow_password_free_entry) -> configKey =
                "adminPwdFreeEnterRoom"
            itemName == AppApplication.mContext.resources.getString(R.string.allow_change_apply_type) -> configKey =
                "adminChangeOnMicType"
            itemName == AppApplication.mContext.resources.getString(R.string.allow_kick_off_mic) -> configKey =
                "adminKickOffMic"
            itemName == AppApplication.mContext.resources.getString(R.string.allow_turn_on_user) -> configKey =
                "adminMuteUser"
            else -> configKey = ""
        }
    }
}
