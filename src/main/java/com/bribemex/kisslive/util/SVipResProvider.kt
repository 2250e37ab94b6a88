/*
 * Keeps the per-level SVIP resource entries as one JSON list in MMKV and looks up image URLs and
 * color settings for a given level. Each getter parses the whole cached list and takes the first
 * entry whose level matches. On a miss it starts an async refetch and returns an empty string or
 * null at once, so only later calls see the refreshed cache. The refetch overwrites the list,
 * stores the version under its own key, and posts EventSVipLevelChanged when the current user's
 * level entry carries both ID and name color lists.
 */
package com.bribemex.kisslive.util

import com.bribemex.kisslive.engine.provider.UserAccountProvider
import com.bribemex.kisslive.eventbus.EventSVipLevelChanged
import com.bribemex.kisslive.net.apis.SVipApi
import com.bribemex.kisslive.net.bean.resp.RespSVipColors
import com.bribemex.kisslive.net.bean.resp.RespSVipResContent
import com.bribemex.kisslive.net.bean.resp.RespSVipResList
import com.bribemex.kisslive.net.okhttp.GsonManager
import com.bribemex.kisslive.net.okhttp.RxSchedulersHelper
import com.bribemex.kisslive.net.okhttp.def.DefaultSubscriber
import com.bribemex.kisslive.util.mmkv.MMKVUtil
import com.google.gson.reflect.TypeToken
import org.greenrobot.eventbus.EventBus

/**
 * @Description: SVIP等级资源
 */
object SVipResProvider {
    /**
     * MMKV key for the JSON list of entries; saveRes writes it, getResCache reads it.
     */
    private val sVipResTag = "S_VIP_RES"
    /**
     * MMKV key for the resource version; the refetch stores the server version here as a string.
     */
    val sVipResVersionTag = "S_VIP_RES_VERSION"

    /**
     * Replaces the whole cached list with the serialized one, so entries for levels left out of
     * listData are lost.
     */
    fun saveRes(listData: List<RespSVipResContent>) {
        MMKVUtil.getInstance().encodePrimitive(sVipResTag, toJson(listData))
    }

    private fun getResCache(): List<RespSVipResContent> {
        return try {
            // A missing key or a value that is not a String becomes "", which leads to an empty
            // list.
            val resJson = MMKVUtil.getInstance().decodePrimitive(sVipResTag, String::class.java) as? String ?: ""
            if (resJson.isNotBlank()) {
                val type = object : TypeToken<List<RespSVipResContent>>() {}.type
                GsonManager.getDefaultGson().fromJson(resJson, type)
            } else {
                mutableListOf()
            }
        } catch (e: Exception) {
            // A cache that cannot be parsed acts as an empty list, so every lookup with a level
            // above 0 misses and starts a refetch.
            e.printStackTrace()
            mutableListOf()
        }
    }

    fun getProfileBgImg(level: Int?): String {
        // A null level counts as 0, so null, 0 or a negative level returns "" without reading the
        // cache or calling the network.
        return if ((level ?: 0) > 0) {
            // If several entries share a level, the first one in stored order wins.
            val res = getResCache().firstOrNull { it.level == level }?.personalPageBackgroundImage
            if (res == null) {
                // The request runs in the background, so this call still returns "", for example a
                // level 3 miss yields "" now and the fetched image only on a later call.
                getError()
                ""
            } else {
                res
            }
        } else {
            ""
        }
    }

    fun getProfileWebp(level: Int?): String {
        return if ((level ?: 0) > 0) {
            val res = getResCache().firstOrNull { it.level == level }?.achievementAnimatedImage
            if (res == null) {
                getError()
                ""
            } else {
                res
            }
        } else {
            ""
        }
    }

    fun getStaticImg(level: Int?): String {
        return if ((level ?: 0) > 0) {
            val res = getResCache().firstOrNull { it.level == level }?.labelImage
            if (res == null) {
                getError()
                ""
            } else {
                res
            }
        } else {
            ""
        }
    }

    fun getSeatImg(level: Int?): String {
        return if ((level ?: 0) > 0) {
            val res = getResCache().firstOrNull { it.level == level }?.achievementImage
            if (res == null) {
                getError()
                ""
            } else {
                res
            }
        } else {
            ""
        }
    }

    fun getInRoomSvga(level: Int?): String {
        return if ((level ?: 0) > 0) {
            val res = getResCache().firstOrNull { it.level == level }?.enterRoomFloatingScreenImage
            if (res == null) {
                getError()
                ""
            } else {
                res
            }
        } else {
            ""
        }
    }

    /**
     * 获取用户名颜色
     */
    fun getUserNameColorInfo(level: Int?): RespSVipColors? {
        // Same lookup as the image getters, but a miss or a level of 0 or less yields null instead
        // of "".
        return if ((level ?: 0) > 0) {
            val res = getResCache().firstOrNull { it.level == level }?.userNameColorInfo
            if (res == null) {
                getError()
                null
            } else {
                res
            }
        } else {
            null
        }
    }

    /**
     * 获取用户ID颜色
     */
    fun getUserIdColorInfo(level: Int?): RespSVipColors? {
        return if ((level ?: 0) > 0) {
            val res = getResCache().firstOrNull { it.level == level }?.userIdColorInfo
            if (res == null) {
                getError()
                null
            } else {
                res
            }
        } else {
            null
        }
    }

    /**
     * 获取房间名称颜色
     */
    fun getRoomNameColorInfo(level: Int?): RespSVipColors? {
        return if ((level ?: 0) > 0) {
            val res = getResCache().firstOrNull { it.level == level }?.roomNameColorInfo
            if (res == null) {
                getError()
                null
            } else {
                res
            }
        } else {
            null
        }
    }

    /**
     * 获取房间ID颜色
     */
    fun getRoomIdColorInfo(level: Int?): RespSVipColors? {
        return if ((level ?: 0) > 0) {
            val res = getResCache().firstOrNull { it.level == level }?.roomIdColorInfo
            if (res == null) {
                getError()
                null
            } else {
                res
            }
        } else {
            null
        }
    }

    private fun getError(): String {
        // Every miss starts its own request; nothing here merges requests or limits how often they
        // run.
        SVipApi.querySVipResList()
            .compose(RxSchedulersHelper.threadOnIOMain())
            .subscribe(object : DefaultSubscriber<RespSVipResList>() {
                override fun onSuccess(t: RespSVipResList?) {
                    t?.let {
                        // A response with no content saves an empty list, which clears the cache.
                        saveRes(it.content?.resourceFileList ?: mutableListOf())
                        // If the version is null, toString() stores the literal text "null".
                        MMKVUtil.getInstance().encodePrimitive(sVipResVersionTag, it.content?.svipResourceFileVersion.toString())
                        // Checks only the entry for the logged-in user's sVipLevel, and needs both
                        // the ID and the name color lists to be non-empty.
                        val isContainsSvipColor = it.content?.resourceFileList?.any { item ->
                            (item.level == UserAccountProvider.instance().sVipLevel
                                    && !item.userIdColorInfo?.colorList.isNullOrEmpty()
                                    && !item.userNameColorInfo?.colorList.isNullOrEmpty())
                        } ?: false
                        if (isContainsSvipColor) {
                            EventBus.getDefault().post(EventSVipLevelChanged())
                        }
                    }
                }

                // API and network failures are ignored, so the old cache stays and the next miss
                // tries again.
                override fun onApiError(code: Int, message: String?, data: Any?) {
                }

                override fun onNetError(message: String?) {
                }

            })
        return ""
    }


}
