/*
 * Holds one process-wide map from admin permission keys to on/off flags, which decides which room
 * actions an admin may take. Every key starts enabled in the init block. updateAllAdminPermissions
 * overwrites all fourteen flags from a server PermissionConfigInfo, and updateAdminPermission
 * flips a single flag. checkAdminPermission reads the map and treats any key it does not hold as
 * denied.
 */
package com.bribemex.kisslive.room.control

import com.bribemex.kisslive.net.bean.resp.RespRoomInfo

object RoomAdminPermissionController {
    /**
     * The keys are the constant values below, and each one equals a PermissionConfigInfo property
     * name, which updateAdminPermission relies on when it matches declared field names.
     */
    private var permissionMap: MutableMap<String, Boolean> =
        LinkedHashMap()

    const val ADMIN_VIDEO_MODE = "adminVideoMode"
    const val ADMIN_CREATE_SUD = "adminSudGameMode"
    const val ADMIN_EXIT_SUD = "adminEndSudGameEarly"
    const val ADMIN_CHANGE_WALLPAPER = "adminChangeWallpaper"
    const val ADMIN_CHANGE_THEME = "adminChangeTopic"
    const val ADMIN_CHANGE_PWD = "adminChangePwd"
    const val ADMIN_BAN_TEXT = "adminBanText"
    const val ADMIN_BLACK_USER = "adminBlackUser"
    const val ADMIN_LOCK_MIC = "adminLockMic"
    const val ADMIN_MUTE_MIC = "adminMuteMic"
    const val ADMIN_PWD_FREE_ENTER_ROOM = "adminPwdFreeEnterRoom"
    const val ADMIN_CHANGE_ON_MIC_TYPE = "adminChangeOnMicType"
    const val ADMIN_KICK_OFF_MIC = "adminKickOffMic"
    const val ADMIN_MUTE_USER = "adminMuteUser"

    init {
        permissionMap[ADMIN_VIDEO_MODE] = true
        permissionMap[ADMIN_CREATE_SUD] = true
        permissionMap[ADMIN_EXIT_SUD] = true
        permissionMap[ADMIN_CHANGE_WALLPAPER] = true
        permissionMap[ADMIN_CHANGE_THEME] = true
        permissionMap[ADMIN_CHANGE_PWD] = true
        permissionMap[ADMIN_BAN_TEXT] = true
        permissionMap[ADMIN_BLACK_USER] = true
        permissionMap[ADMIN_LOCK_MIC] = true
        permissionMap[ADMIN_MUTE_MIC] = true
        permissionMap[ADMIN_PWD_FREE_ENTER_ROOM] = true
        permissionMap[ADMIN_CHANGE_ON_MIC_TYPE] = true
        permissionMap[ADMIN_KICK_OFF_MIC] = true
        permissionMap[ADMIN_MUTE_USER] = true
    }

    fun checkAdminPermission(configKey: String): Boolean {
        // Comparing with true turns a missing key, whose lookup gives null, into false.
        return permissionMap[configKey] == true
    }

    fun updateAdminPermission(configKey: String) {
        // A key is touched only if it is both a declared field name of PermissionConfigInfo and
        // already in the map; any other key is ignored.
        val fields = RespRoomInfo.PermissionConfigInfo::class.java.declaredFields
        if (fields.isNotEmpty()) {
            for (i in fields.indices) {
                val field = fields[i]
                if (field.name == configKey && permissionMap.containsKey(field.name)) {
                    // Toggles the stored value instead of setting it: true becomes false, and two
                    // calls with the same key restore the original value. The !! cannot fail
                    // because containsKey was checked first.
                    permissionMap[field.name] = !permissionMap[field.name]!!
                }
            }
        }
    }

    fun updateAllAdminPermissions(permissionInfo: RespRoomInfo.PermissionConfigInfo) {
        // A permission counts as granted only when its field equals 1; 0, 2 or any other number
        // disables it.
        permissionMap[ADMIN_VIDEO_MODE] = permissionInfo.adminVideoMode == 1
        permissionMap[ADMIN_CREATE_SUD] = permissionInfo.adminSudGameMode == 1
        permissionMap[ADMIN_EXIT_SUD] = permissionInfo.adminEndSudGameEarly == 1
        permissionMap[ADMIN_CHANGE_WALLPAPER] = permissionInfo.adminChangeWallpaper == 1
        permissionMap[ADMIN_CHANGE_THEME] = permissionInfo.adminChangeTopic == 1
        permissionMap[ADMIN_CHANGE_PWD] = permissionInfo.adminChangePwd == 1
        permissionMap[ADMIN_BAN_TEXT] = permissionInfo.adminBanText == 1
        permissionMap[ADMIN_BLACK_USER] = permissionInfo.adminBlackUser == 1
        permissionMap[ADMIN_LOCK_MIC] = permissionInfo.adminLockMic == 1
        permissionMap[ADMIN_MUTE_MIC] = permissionInfo.adminMuteMic == 1
        permissionMap[ADMIN_PWD_FREE_ENTER_ROOM] = permissionInfo.adminPwdFreeEnterRoom == 1
        permissionMap[ADMIN_CHANGE_ON_MIC_TYPE] = permissionInfo.adminChangeOnMicType == 1
        permissionMap[ADMIN_KICK_OFF_MIC] = permissionInfo.adminKickOffMic == 1
        permissionMap[ADMIN_MUTE_USER] = permissionInfo.adminMuteUser == 1
    }
}
