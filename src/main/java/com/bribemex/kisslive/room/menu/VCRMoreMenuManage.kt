/*
 * Keeps per-role lists of room "more" menu ids in a single shared model. On first access the model
 * is loaded from the value cached in MMKV. When a system config response arrives, the model is
 * replaced with that config's lists. Callers pass a VCRRoleType to getAllMenusByRote or
 * getCategoryMenusByRote and get that role's flat list or its lists grouped by category.
 * requestSystemConfigSuccess updates the model and then writes it back under the same cache key,
 * so the next launch starts from the latest config.
 */
package com.bribemex.kisslive.room.menu

import cn.dranovel.simple_network_engine.other.DebugLog
import com.bribemex.kisslive.net.bean.resp.RespSystemConfig
import com.bribemex.kisslive.util.mmkv.MMKVUtil
import com.bribemex.kisslive.util.mmkv.SerializedCacheKeyEnum
import com.bribemex.kisslive.util.toJson

object VCRMoreMenuManage {
    private val menuModel: VCRMoreMenuParcelable
    init {
        menuModel = VCRMoreMenuParcelable()
        val mmkv = MMKVUtil.getInstance().getMMKV()
        val menu = mmkv.decodeParcelable(
            SerializedCacheKeyEnum.VCRMoreMenu.name,
            VCRMoreMenuParcelable::class.java
        )
        // With nothing cached, the model keeps the contents of its default constructor.
        menu?.let{
            menuModel.updateData(it.creatorMenus, it.adminMenus, it.userMenus)
        }
        if (DebugLog.logIsOpen) {
            val tag = "KEMZPOMRJHNH"
            DebugLog.e(tag, "_")
            DebugLog.e(tag, "VCRMoreMenuManage : init -->")
            DebugLog.e(tag, "持久化存储数据 = ${menu?.toJson()}")
        }
    }

    /**
     * The when has no else branch, so adding a VCRRoleType value needs a new branch here and in
     * the method below.
     */
    fun getAllMenusByRote(roleType: VCRRoleType): List<Int> {
        return when (roleType) {
            VCRRoleType.CREATOR -> {
                menuModel.creatorAllMenus
            }

            VCRRoleType.ADMIN -> {
                menuModel.adminAllMenus
            }

            VCRRoleType.USER -> {
                menuModel.userAllMenus
            }
        }
    }

    fun getCategoryMenusByRote(roleType: VCRRoleType): Map<VCRMoreMenuCategory, List<Int>> {
        return when (roleType) {
            VCRRoleType.CREATOR -> {
                menuModel.creatorCategoryMenus
            }

            VCRRoleType.ADMIN -> {
                menuModel.adminCategoryMenus
            }

            VCRRoleType.USER -> {
                menuModel.userCategoryMenus
            }
        }
    }

    fun requestSystemConfigSuccess(config: RespSystemConfig?) {
        // A null config leaves both the model and the cache unchanged.
        config ?: return

        menuModel.updateData(
            config.chatRoomManagerToolsList,
            config.chatRoomAdminToolsList,
            config.chatRoomUserToolsList
        )
        val mmkv = MMKVUtil.getInstance().getMMKV()
        // This is written after updateData, so the cache holds exactly what init reads back on the
        // next start.
        mmkv.encode(SerializedCacheKeyEnum.VCRMoreMenu.name, menuModel)

        if (DebugLog.logIsOpen) {
            val tag = "KEMZPOMRJHNH"
            DebugLog.e(tag, "_")
            DebugLog.e(tag, "VCRMoreMenuManage : requestSystemConfigSuccess -->")
            DebugLog.e(tag, "menuModel = ${menuModel.toJson()}")
        }
    }
}
