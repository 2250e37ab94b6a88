/*
 * Caches instant-messaging user profiles for two SDKs and answers lookups from whichever one
 * IMManager.isTIM() selects. Each path first reads its own ConcurrentHashMap keyed by account and
 * asks its SDK only on a miss, storing the first returned profile before calling back. setUserInfo
 * builds the signed-in user's profile from UserAccountProvider, writes it to the Tencent cache and
 * pushes it to the Tencent server, with the extra fields carried as JSON bytes under the "ext"
 * custom key. The two maps are separate, so a profile cached by one path is never seen by the
 * other.
 */
package com.bribemex.kisslive.im.manager

import android.text.TextUtils
import cn.dranovel.simple_network_engine.other.DebugLog
import com.bribemex.kisslive.engine.provider.UserAccountProvider
import com.bribemex.kisslive.im.bean.TimUserExtBean
import com.bribemex.kisslive.im.bean.TimUserInfoBean
import com.bribemex.kisslive.util.CollectionUtil
import com.bribemex.kisslive.util.toJson
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.RequestCallback
import com.netease.nimlib.sdk.uinfo.UserService
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo
import com.tencent.imsdk.v2.V2TIMCallback
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMSDKListener
import com.tencent.imsdk.v2.V2TIMUserFullInfo
import com.tencent.imsdk.v2.V2TIMValueCallback
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean

object ImUserInfoManager {
    /**
     * NetEase cache keyed by account, filled by setUserInfoNim and by successful fetches in
     * getUserInfoNim.
     */
    private val account2UserMapNim = ConcurrentHashMap<String, NimUserInfo>()

    /**
     * Tencent cache keyed by the requested account, filled by setUserInfoTim and by getUserInfoTim
     * fetches.
     */
    private val account2UserMapTim = ConcurrentHashMap<String, TimUserInfoBean>()

    /**
     * Lets repeated setUserInfo calls register the onSelfInfoUpdated listener only once.
     */
    private val selfInfoListenerAdded = AtomicBoolean(false)


    /**
     * The empty check also covers null, which would make ConcurrentHashMap.get throw.
     */
    private fun getUserInfoNim(account: String?): NimUserInfo? {
        return if (TextUtils.isEmpty(account)) {
            null
        } else account2UserMapNim[account]
    }


    private fun getUserInfoTim(account: String?): TimUserInfoBean? {
        return if (TextUtils.isEmpty(account)) {
            null
        } else account2UserMapTim[account]
    }

    /**
     * A null account becomes "", which the cache lookup treats as a miss, so the SDK request is
     * still sent with an empty account.
     */
    fun getUserInfo(account: String?, success: OnUserInfoSuccess?) {
        if (IMManager.isTIM()) {
            getUserInfoTim(account?:"", success)
        } else {
            getUserInfoNim(account?:"", success)
        }
    }


    // ---------------------- 设置自己的IM用户信息 ---------------------- \\
    fun setUserInfo() {
        //获取自定义信息 序列化成bytes
        val timUserInfoBean = TimUserExtBean(
            UserAccountProvider.instance().headDress?.headerDressAnimationUrl?:"",
            UserAccountProvider.instance().headDress?.headerDressImageUrl?:"",
            UserAccountProvider.instance().sex?:"",
            UserAccountProvider.instance().nobility,
            UserAccountProvider.instance().sVipLevel,
            UserAccountProvider.instance().identityIdLevel,
            0)
        // The same byte array goes into the local cache and into customInfo, so both hold
        // identical encoded extras.
        val ext = toJson(timUserInfoBean).toByteArray()
        //加入本地map
        setUserInfoTim(
            UserAccountProvider.instance().userId?:"",
            UserAccountProvider.instance().nickName?:"",
            UserAccountProvider.instance().headImg?:"",
            ext)

        //设置到IM服务器
        val info = V2TIMUserFullInfo()
        // Nickname and face URL are passed as is here, while the cache copy above replaces null
        // with "".
        info.setNickname(UserAccountProvider.instance().nickName)
        info.faceUrl = UserAccountProvider.instance().headImg
        val customInfo = HashMap<String, ByteArray>()
        // Uses the same key that getUserInfoTim reads back, so other users' extras decode with
        // this layout.
        customInfo[key] = ext
        info.customInfo = customInfo
        DebugLog.e("MNPUJOYESZWSQOU", "_")
        DebugLog.e(
            "MNPUJOYESZWSQOU",
            "IM登录成功, 开始上报当前登录用户的信息给IM服务器 --> begin -->"
        )
        if (DebugLog.logIsOpen) {
            DebugLog.e("MNPUJOYESZWSQOU", "userID = " + info.userID)
            DebugLog.e("MNPUJOYESZWSQOU", "faceUrl = " + info.faceUrl)
            DebugLog.e("MNPUJOYESZWSQOU", "nickname = " + info.nickName)
            DebugLog.e("MNPUJOYESZWSQOU", "customInfo = " + info)
        }
        // The local cache was already updated above, so if this call fails the cache and the
        // server differ; the result is only logged.
        V2TIMManager.getInstance().setSelfInfo(info, object : V2TIMCallback {
            override fun onError(code: Int, desc: String) {
                DebugLog.e("MNPUJOYESZWSQOU", "_")
                DebugLog.e(
                    "MNPUJOYESZWSQOU",
                    "V2TIMManager.getInstance().setSelfInfo --> onError : code = $code , desc = $desc"
                )
            }

            override fun onSuccess() {
                DebugLog.e("MNPUJOYESZWSQOU", "_")
                DebugLog.e("MNPUJOYESZWSQOU", "V2TIMManager.getInstance().setSelfInfo --> onSuccess")
            }
        })
        // compareAndSet flips false to true only once, so later calls skip adding another
        // listener.
        if (selfInfoListenerAdded.compareAndSet(false, true)) V2TIMManager.getInstance().addIMSDKListener(object : V2TIMSDKListener() {
            override fun onSelfInfoUpdated(info: V2TIMUserFullInfo) {
                DebugLog.e("MNPUJOYESZWSQOU", "_")
                DebugLog.e("MNPUJOYESZWSQOU", "V2TIMManager.getInstance() : onSelfInfoUpdated --> ")
                if (DebugLog.logIsOpen) {
                    DebugLog.e("MNPUJOYESZWSQOU", "userID = " + info.userID)
                    DebugLog.e("MNPUJOYESZWSQOU", "faceUrl = " + info.faceUrl)
                    DebugLog.e("MNPUJOYESZWSQOU", "nickname = " + info.nickName)
                    DebugLog.e("MNPUJOYESZWSQOU", "customInfo = " + info)
                }
            }
        })
    }

    // ---------------------- 设置自己的IM用户信息 ---------------------- \\

    fun setUserInfoNim(userInfo: List<NimUserInfo>) {
        // A later entry with the same account overwrites an earlier one.
        val size = userInfo.size
        for (i in 0 until size) {
            account2UserMapNim[userInfo[i].account] = userInfo[i]
        }
    }



    fun setUserInfoTim(userId: String, nickName: String, faceUrl: String, ext: ByteArray) {
        // Replaces any existing entry for userId.
        account2UserMapTim[userId] = TimUserInfoBean(userId, nickName, faceUrl, ext)
    }

    /**
     * 定义一个获取用户信息成功的回调
     */
    fun interface OnUserInfoSuccess {
        /**
         * userInfo is a NimUserInfo on the NetEase path and a TimUserInfoBean on the Tencent path,
         * so callers must cast according to the active SDK.
         */
        fun onSuccess(userInfo: Any?)
    }

    fun getUserInfoNim(account: String, success: OnUserInfoSuccess?) {
        DebugLog.e("KSCHVGATOCSS", "_")
        DebugLog.e("KSCHVGATOCSS", "getIMUserInfoOfNIM --> account = $account")
        val userInfoNim = getUserInfoNim(account)
        // With a null callback a cache hit does not return early, so the profile is fetched again
        // and overwritten.
        if (userInfoNim != null && success != null) {
            DebugLog.e("KSCHVGATOCSS", "本地已有 $account 的用户信息, 直接返回.")
            success.onSuccess(userInfoNim)
            return
        }
        DebugLog.e("KSCHVGATOCSS", "开始异步请求 $account 的用户信息 ...")
        val accounts = ArrayList<String?>()
        accounts.add(account)
        // The request carries one account, and the result is cached under the requested account,
        // not under the returned account field.
        val future = NIMClient.getService(UserService::class.java).fetchUserInfo(accounts)
        future.setCallback(object : RequestCallback<List<NimUserInfo>> {
            override fun onSuccess(nimUserInfos: List<NimUserInfo>) {
                DebugLog.e("KSCHVGATOCSS", "_")
                DebugLog.e(
                    "KSCHVGATOCSS", "异步请求 $account 的用户信息成功 --> userListSize = " + nimUserInfos.size
                )
                // On an empty result nothing is cached and the callback is never called.
                if (nimUserInfos.isEmpty()) {
                    DebugLog.e("KSCHVGATOCSS", "本次请求没有返回任何用户信息!!!")
                    return
                }
                if (DebugLog.logIsOpen) {
                    for (i in nimUserInfos.indices) {
                        DebugLog.e(
                            "KSCHVGATOCSS",
                            ("[" + i + "] account = "
                                    + nimUserInfos.get(i).account) + " , name = " + nimUserInfos.get(i).name
                        )
                    }
                }
                if (!nimUserInfos.isEmpty()) {
                    account2UserMapNim.put(account, nimUserInfos.get(0))
                    success?.onSuccess(nimUserInfos.get(0))
                }
            }

            // Failures are only logged; success is not called, so callers get no reply.
            override fun onFailed(code: Int) {
                DebugLog.e("KSCHVGATOCSS", "异步请求 $account 的用户信息失败 --> onFailed : code = $code")
            }

            override fun onException(exception: Throwable?) {
                DebugLog.e(
                    "KSCHVGATOCSS",
                    "异步请求 $account 的用户信息失败 --> onException : throwable = " + exception?.message
                )
            }
        })
    }

    fun getUserInfoTim(account: String, success: OnUserInfoSuccess?) {
        val userInfoTim = getUserInfoTim(account)
        // Unlike the NetEase path, a cache hit returns even when success is null.
        if (userInfoTim != null) {
            success?.onSuccess(userInfoTim)
            return
        }
        val accounts: MutableList<String?> = ArrayList<String?>()
        accounts.add(account)
        V2TIMManager.getInstance().getUsersInfo(
            accounts,
            object : V2TIMValueCallback<List<V2TIMUserFullInfo>> {
                // Errors are dropped silently: no caching and no callback.
                override fun onError(code: Int, desc: String) {}
                override fun onSuccess(profiles: List<V2TIMUserFullInfo>) {
                    if (!CollectionUtil.isEmpty(profiles)) {
                        // Missing fields become "", but ext stays null when the profile has no
                        // "ext" entry.
                        val userId = profiles[0]?.userID ?: ""
                        val nickname = profiles[0]?.nickName ?: ""
                        val headImg = profiles[0]?.faceUrl ?: ""
                        val ext = profiles[0]?.customInfo?.get(key)
                        // Cached under the requested account, so a differing returned userId does
                        // not change the key.
                        account2UserMapTim[account] = TimUserInfoBean(userId, nickname, headImg,ext)
                        success?.onSuccess(account2UserMapTim[account])
                    }
                }
            })
    }

    /**
     * Custom profile key written by setUserInfo and read by getUserInfoTim.
     */
    const val key="ext"

}
