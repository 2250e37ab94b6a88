/*
 * Fourteen admin permission keys each map to a pair of string resources, one forbid and one allow.
 * Keys must match exactly, case included; any other key returns an empty string, so the caller
 * shows a blank label rather than failing. The strings come from the application's resources, so
 * they follow its configuration, not that of an activity.
 */
package com.bribemex.kisslive.ui.activity

import com.bribemex.kisslive.R
import com.bribemex.kisslive.app.AppApplication

/**
 * Maps a room admin permission key to the label for toggling it. When the permission is open
 * (isOpen true) the "forbid" text is returned, otherwise the "allow" text, so the label names the
 * action that would flip the current state.
 */
fun String.getContent(isOpen: Boolean) = when (this) {
    "adminPwdFreeEnterRoom" -> if (isOpen) {
        // Strings are read through the application context on each call rather than cached.
        AppApplication.mContext.resources.getString(R.string.forbid_manager_entry_free)
    } else {
        // The strings are read on every call, so a change of app language shows up on the next
        // call.
        AppApplication.mContext.resources.getString(R.string.allow_manager_entry_free)
    }
    "adminBlackUser" -> if (isOpen) {
        AppApplication.mContext.resources.getString(R.string.forbid_manager_block_user)
    } else {
        AppApplication.mContext.resources.getString(R.string.allow_manager_block_user)
    }
    "adminVideoMode" -> if (isOpen) {
        AppApplication.mContext.resources.getString(R.string.forbid_manager_play_video)
    } else {
        AppApplication.mContext.resources.getString(R.string.allow_manager_play_video)
    }
    "adminBanText" -> if (isOpen) {
        AppApplication.mContext.resources.getString(R.string.forbid_manager_mute_user)
    } else {
        // adminBanText uses the mute_user strings, while adminMuteMic below uses mute_mic and
        // adminMuteUser uses turn_on_mic, so the key names do not match the string names.
        AppApplication.mContext.resources.getString(R.string.allow_manager_mute_user)
    }
    "adminChangeWallpaper" -> if (isOpen) {
        AppApplication.mContext.resources.getString(R.string.forbid_manager_change_wallpaper)
    } else {
        AppApplication.mContext.resources.getString(R.string.allow_manager_change_wallpaper)
    }
    "adminChangePwd" -> if (isOpen) {
        AppApplication.mContext.resources.getString(R.string.forbid_manager_change_pwd)
    } else {
        AppApplication.mContext.resources.getString(R.string.allow_manager_change_pwd)
    }
    "adminChangeTopic" -> if (isOpen) {
        AppApplication.mContext.resources.getString(R.string.forbid_manager_change_theme)
    } else {
        // adminChangeTopic is labelled with the theme strings.
        AppApplication.mContext.resources.getString(R.string.allow_manager_change_theme)
    }
    "adminMuteUser" -> if (isOpen) {
        AppApplication.mContext.resources.getString(R.string.forbid_manager_turn_on_mic)
    } else {
        // adminMuteUser is labelled with the turn_on_mic strings, not the mute_user pair.
        AppApplication.mContext.resources.getString(R.string.allow_manager_turn_on_mic)
    }
    "adminEndSudGameEarly" -> if (isOpen) {
        AppApplication.mContext.resources.getString(R.string.forbid_manager_end_game_early)
    } else {
        AppApplication.mContext.resources.getString(R.string.allow_manager_end_game_early)
    }
    "adminLockMic" -> if (isOpen) {
        AppApplication.mContext.resources.getString(R.string.forbid_manager_lock_seat)
    } else {
        AppApplication.mContext.resources.getString(R.string.allow_manager_lock_seat)
    }
    "adminChangeOnMicType" -> if (isOpen) {
        AppApplication.mContext.resources.getString(R.string.forbid_manager_apply_type)
    } else {
        // adminChangeOnMicType is labelled with the apply_type strings.
        AppApplication.mContext.resources.getString(R.string.allow_manager_apply_type)
    }
    "adminKickOffMic" -> if (isOpen) {
        AppApplication.mContext.resources.getString(R.string.forbid_manager_kick_off_mic)
    } else {
        AppApplication.mContext.resources.getString(R.string.allow_manager_kick_off_mic)
    }
    "adminMuteMic" -> if (isOpen) {
        AppApplication.mContext.resources.getString(R.string.forbid_manager_mute_mic)
    } else {
        AppApplication.mContext.resources.getString(R.string.allow_manager_mute_mic)
    }
    "adminSudGameMode" -> if (isOpen) {
        AppApplication.mContext.resources.getString(R.string.forbid_manager_play_game)
    } else {
        // adminSudGameMode uses play_game, kept apart from the end_game_early pair of
        // adminEndSudGameEarly.
        AppApplication.mContext.resources.getString(R.string.allow_manager_play_game)
    }
    else -> ""
}
