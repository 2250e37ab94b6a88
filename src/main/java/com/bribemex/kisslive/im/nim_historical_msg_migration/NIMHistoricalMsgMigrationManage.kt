/*
 * Reads a user's locally stored NIM recent contacts so they can be migrated when the current IM
 * type is not 1, by logging into the NIM SDK with the stored credentials. Credentials arrive
 * through configNIMAutoLoginInfo or onUserLogin. onMainProcessInitCompleted then either queries at
 * once (auto-login configured) or calls loginNIM, which queries after a successful login. Both
 * async callbacks re-check hasLoginUser and the cached UID, so results that arrive after a logout
 * or an account switch are dropped. Results go into localRecentContacts and are announced through
 * EventBus; clear resets the credential and contact state.
 */
package com.bribemex.kisslive.im.nim_historical_msg_migration

import android.text.TextUtils
import cn.dranovel.other.utils.OtherTools
import cn.dranovel.simple_network_engine.other.DebugLog
import com.bribemex.kisslive.im.manager.IMDeleteRecentContactEvent
import com.bribemex.kisslive.im.manager.IMManager
import com.bribemex.kisslive.model.RecentConstanctEneity
import com.bribemex.kisslive.nim.IMMsgDispatcher
import com.bribemex.kisslive.nim.cache.IMCache
import com.bribemex.kisslive.nim.cache.IMLoginInfo
import com.netease.nimlib.sdk.AbortableFuture
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.NIMSDK
import com.netease.nimlib.sdk.Observer
import com.netease.nimlib.sdk.RequestCallback
import com.netease.nimlib.sdk.RequestCallbackWrapper
import com.netease.nimlib.sdk.StatusCode
import com.netease.nimlib.sdk.auth.AuthService
import com.netease.nimlib.sdk.auth.LoginInfo
import com.netease.nimlib.sdk.msg.MsgService
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.netease.nimlib.sdk.msg.model.RecentContact
import org.greenrobot.eventbus.EventBus

object NIMHistoricalMsgMigrationManage {

    /**
     * Human-readable label of the last step reached, overwritten at each stage; nothing in this
     * object reads it back, so it only serves diagnostics.
     */
    var currentStateForDebug: String = "初始化"

    /**
     * Set only by configNIMAutoLoginInfo with non-null info; while true the SDK is treated as
     * already logged in with nimUID/nimPWD, so no login call is made.
     */
    private var isConfigNIMAutoLogin = false
    /**
     * One-way latch: clear never resets it, so the init handling runs at most once per process and
     * later logins go straight to loginNIM.
     */
    private var isMainProcessInitCompleted = false
    /**
     * Checked again inside every async callback so work started before a logout does not touch
     * state afterwards.
     */
    private var hasLoginUser: Boolean = false
    private var nimUID:String = ""
    private var nimPWD:String = ""
    /**
     * Kept so a newer login attempt or clear can abort a request that is still pending.
     */
    private var loginRequestHandle:AbortableFuture<LoginInfo>? = null

    /**
     * Holds only P2P contacts from the last successful query, with unreadCount forced to 0;
     * hasHistoricalData and hasFriendHistoricalMsg read it.
     */
    val localRecentContacts:MutableList<RecentConstanctEneity> = mutableListOf()

    /**
     * Resets credentials, auto-login mode and cached contacts, but not isMainProcessInitCompleted;
     * the handle stays assigned after abort, and abort errors are swallowed.
     */
    private fun clear(from:String) {

        DebugLog.e("THJJTPLAJRQWRR", "NIMHistoricalMsgMigrationManage --> clear : from = $from")

        isConfigNIMAutoLogin = false

        hasLoginUser = false
        nimUID = ""
        nimPWD = ""

        try {
            loginRequestHandle?.abort()
        }catch (exception: Exception) {
        }

        localRecentContacts.clear()
    }


    /**
     * Only logs status changes; it drives no state in this object.
     */
    private val userOnlineStatusObserver = Observer<StatusCode> { code ->

        DebugLog.e("THJJTPLAJRQWRR", "_")
        DebugLog.e("THJJTPLAJRQWRR", "observeOnlineStatus(用户在线状态变化) --> 最新状态 = ${IMMsgDispatcher.getIMStatusCodeEnumDesc(code)}, 状态代码 = ${code.value}")
    }

    private fun loginNIM() {

        currentStateForDebug = "loginNIM : 开始登录【云信】IM !!!"

        DebugLog.e("THJJTPLAJRQWRR", "_")
        DebugLog.e("THJJTPLAJRQWRR", "NIMHistoricalMsgMigrationManage --> loginNIM -->")

        // All three must hold; a missing credential only sets the debug label, and nothing retries
        // later.
        if(!hasLoginUser || nimUID.isEmpty() || nimPWD.isEmpty()) {
            DebugLog.e("THJJTPLAJRQWRR", "异常了!!! 当前没有登录用户, 无法登录【云信】IM !!!")

            currentStateForDebug = "loginNIM : 异常了!!! 当前没有登录用户, 无法登录【云信】IM !!!"

            return
        }

        DebugLog.e("THJJTPLAJRQWRR", "_")
        DebugLog.e("THJJTPLAJRQWRR", "loginNIM : onBegin -->")

        try {
            // Aborts any earlier pending login so only the newest request's callback is expected
            // to continue.
            loginRequestHandle?.abort()
        }catch (exception: Exception) {
        }

        loginRequestHandle = NIMClient.getService(AuthService::class.java).login(LoginInfo(nimUID, nimPWD))

        loginRequestHandle?.apply {
            setCallback(object:RequestCallback<LoginInfo> {
                override fun onException(exception: Throwable) {
                    DebugLog.e("THJJTPLAJRQWRR", "_")
                    DebugLog.e("THJJTPLAJRQWRR", "loginNIM : onException : exception = ${exception.message}")
                }

                override fun onFailed(code: Int) {
                    DebugLog.e("THJJTPLAJRQWRR", "_")
                    DebugLog.e("THJJTPLAJRQWRR", "loginNIM : onFailed : code = $code")
                }

                override fun onSuccess(proto: LoginInfo?) {

                    currentStateForDebug = "loginNIM : onSuccess -->"

                    DebugLog.e("THJJTPLAJRQWRR", "_")
                    DebugLog.e("THJJTPLAJRQWRR", "loginNIM : onSuccess -->")

                    proto?.apply {
                        DebugLog.e("THJJTPLAJRQWRR", "云信返回的登录用户信息 : nimUID = ${this.account} , nimPWD = ***")
                    }

                    // A logout that happened while login was in flight makes the result
                    // irrelevant.
                    if(!hasLoginUser) {
                        DebugLog.e("THJJTPLAJRQWRR", "!!! 当前没有登录用户, 不需要做后续处理了 !!!")

                        currentStateForDebug = "loginNIM : onSuccess : !!! 当前没有登录用户, 不需要做后续处理了 !!!"

                        return
                    }

                    // A null proto gives a null account, which never equals nimUID, so it is
                    // treated like a mismatch and ignored.
                    if(proto?.account != nimUID) {
                        DebugLog.e("THJJTPLAJRQWRR", "!!! 云信返回的登录用户信息中的UID 和 当前模块缓存的最新用户ID不同, 不需要做后续处理了 !!!")

                        currentStateForDebug = "loginNIM : onSuccess : !!! 云信返回的登录用户信息中的UID 和 当前模块缓存的最新用户ID不同, 不需要做后续处理了 !!!"

                        return
                    }

                    proto?.apply {
                        IMCache.setAccount(this.account)
                        IMLoginInfo.saveUserAccount(this.account)
                        IMLoginInfo.saveUserToken(this.token)
                    }

                    DebugLog.e("THJJTPLAJRQWRR", "向外抛出 NIMDBCanBeAccessedEvent 事件 --> 通知外层, NIM数据库已经可以访问了")
                    // Posted before the contact query starts, so listeners learn the DB is usable
                    // before any contact data exists.
                    EventBus.getDefault().post(NIMDBCanBeAccessedEvent())

                    queryRecentContacts("【手动登录】", nimUID)
                }

            })
        }
    }

    /**
     * targetUID is captured at call time and compared with the current nimUID once the async
     * result returns.
     */
    internal fun queryRecentContacts(from:String, targetUID:String) {

        currentStateForDebug = "queryRecentContacts : 云信IM登录成功, 开始请求NIM本地最近联系人数据 !!!"

        DebugLog.e("THJJTPLAJRQWRR", "_")
        DebugLog.e("THJJTPLAJRQWRR", "开始请求NIM本地最近联系人数据 --> begin : from = $from")

        NIMClient.getService(MsgService::class.java)
            .queryRecentContacts().setCallback(object : RequestCallbackWrapper<List<RecentContact>?>() {
                override fun onResult(code: Int, recents: List<RecentContact>?, exception: Throwable?) {
                    currentStateForDebug = "queryRecentContacts : onResult -->"

                    DebugLog.e("THJJTPLAJRQWRR", "_")
                    DebugLog.e("THJJTPLAJRQWRR", "请求NIM本地最近联系人数据完成 --> end : from = $from")

                    // Any code other than 200 is treated as failure; no event is posted and
                    // localRecentContacts is left as it was.
                    if (code != 200) {
                        DebugLog.e("THJJTPLAJRQWRR", "请求失败 --> code = $code, exception = ${exception?.message}")

                        currentStateForDebug = "queryRecentContacts : 请求失败 --> code = $code, exception = ${exception?.message}"

                        return
                    }
                    DebugLog.e("THJJTPLAJRQWRR", "请求成功 --> 本地会话数量 = ${recents?.size}")

                    if(!hasLoginUser) {
                        DebugLog.e("THJJTPLAJRQWRR", "!!! 当前没有登录用户, 不需要做后续处理了 !!!")

                        currentStateForDebug = "queryRecentContacts : !!! 当前没有登录用户, 不需要做后续处理了 !!!"

                        return
                    }

                    // Example: a query started for user A finishes after onUserLogin switched
                    // nimUID to B; A != B, so the stale result is discarded.
                    if(targetUID != nimUID) {
                        DebugLog.e("THJJTPLAJRQWRR", "!!! 本次请求的目标用户ID和当前模块缓存的最新用户ID不同, 直接抛弃本次请求 !!!")

                        currentStateForDebug = "queryRecentContacts : !!! 本次请求的目标用户ID和当前模块缓存的最新用户ID不同, 直接抛弃本次请求 !!!"

                        return;
                    }

                    // In this branch the list is not cleared, so the event below still fires with
                    // whatever the list already held.
                    if(recents.isNullOrEmpty()) {
                        DebugLog.e("THJJTPLAJRQWRR", "本地没有最近联系人数据, 证明本地已经没有NIM历史数据了 !!!")

                        currentStateForDebug = "queryRecentContacts : 本地没有最近联系人数据, 证明本地已经没有NIM历史数据了 !!!"
                    }
                    else {

                        // Replaces, rather than appends to, the previous result.
                        localRecentContacts.clear()

                        recents.forEachIndexed() { index, element ->

                            if(DebugLog.logIsOpen) {
                                DebugLog.e("THJJTPLAJRQWRR", "[$index] = contactId = ${element.contactId}, msgType = ${element.msgType}, sessionType = ${element.sessionType}, time = ${OtherTools.formatUTC(element.time)}, content = ${element.content}")
                            }

                            // Team and other session types are skipped; only one-to-one chats are
                            // kept for migration.
                            if(element.sessionType == SessionTypeEnum.P2P) {

                                val contactEntity = RecentConstanctEneity.transformEntity(element)
                                contactEntity.unreadCount = 0

                                localRecentContacts.add(contactEntity)
                            }
                        }

                    }

                    DebugLog.e("THJJTPLAJRQWRR", "向外抛出 QueryNIMRecentContactsCompletedEvent 事件 --> 通知外层, 本次有NIM历史数据需要迁移.")
                    // toList hands subscribers a snapshot, so later changes to localRecentContacts
                    // do not show up in it.
                    EventBus.getDefault().post(QueryNIMRecentContactsCompletedEvent(localRecentContacts.toList()))

                    currentStateForDebug = "queryRecentContacts : 从本地读取到历史云信消息!!!"
                }

            })
    }

    /** ************************* 对外公开的方法 ************************* **/

    fun onMainProcessInitCompleted() {

        // Makes repeated calls harmless.
        if(isMainProcessInitCompleted)
            return

        isMainProcessInitCompleted = true

        DebugLog.e("THJJTPLAJRQWRR", "_")
        DebugLog.e("THJJTPLAJRQWRR", "NIMHistoricalMsgMigrationManage --> onMainProcessInitCompleted -->")

        currentStateForDebug = "NIM主进程初始化完毕"

        NIMSDK.getAuthServiceObserve().apply {

            // Unregister-then-register keeps the observer from being added twice.
            this.observeOnlineStatus(userOnlineStatusObserver, false)
            this.observeOnlineStatus(userOnlineStatusObserver, true)
        }

        // Auto-login is checked first; with it set the query runs directly with the cached nimUID
        // and loginNIM is skipped.
        if(isConfigNIMAutoLogin) {

            DebugLog.e("THJJTPLAJRQWRR", "已经配置了【自动登录机制】, 可以直接访问云信IM数据库了 !!!")

            queryRecentContacts("【自动登录】", nimUID)
        }
        else if(hasLoginUser) {

            loginNIM()
        }

    }

    /**
     * Entry point after an app login; imType 1 and missing NIM credentials both end in clear,
     * otherwise credentials are cached and loginNIM runs if init is done.
     */
    fun onUserLogin(imType: Int, nimUID: String?, nimPWD: String?) {

        DebugLog.e("THJJTPLAJRQWRR", "_")
        DebugLog.e("THJJTPLAJRQWRR", "NIMHistoricalMsgMigrationManage --> onUserLogin : imType = $imType , nimUID = $nimUID , nimPWD = *** -->")

        // 1 : 云信
        if (imType == 1) {

            DebugLog.e("THJJTPLAJRQWRR", "当前IM环境是【云信】, 不需要使用历史消息迁移功能 !!!")

            currentStateForDebug = "用户登录成功 : 当前IM环境是【云信】, 不需要使用历史消息迁移功能 !!!"

            clear("本次登录的IM环境是【云信】")
            return
        }

        // Either value null or empty disables migration for this session by clearing all state.
        if(nimUID.isNullOrEmpty() || nimPWD.isNullOrEmpty()) {
            DebugLog.e("THJJTPLAJRQWRR", "服务器下发的 nimUID 或者 nimPWD 为空, 无法登录【云信】IM !!!")

            currentStateForDebug = "用户登录成功 : 服务器下发的 nimUID 或者 nimPWD 为空, 无法登录【云信】IM !!!"

            clear("本次登录需要使用【腾讯】, 但是没有下发【云信】的用户名和密码.")

            return
        }

        if(isConfigNIMAutoLogin) {
            // Same credentials as auto-login: nothing to do, since onMainProcessInitCompleted
            // already queries with them; no new query is started here.
            if(TextUtils.equals(this.nimUID, nimUID) && TextUtils.equals(this.nimPWD, nimPWD)) {
                DebugLog.e("THJJTPLAJRQWRR", "已经配置了【自动登录机制】, 且【本次登录的用户】和【自动登录的用户】一样, 不需要调用 login 重新登录云信IM了 !!!")
                DebugLog.e("THJJTPLAJRQWRR", "_")
                DebugLog.e("THJJTPLAJRQWRR", "_")
                return
            }
            else {
                DebugLog.e("THJJTPLAJRQWRR", "虽然配置了【自动登录机制】, 但是【本次登录的用户】和【自动登录的用户】不同, 需要调用 login 重新登录云信IM, 然后重新加载本地历史数据 !!!")
                // clear resets isConfigNIMAutoLogin, so the code below takes the manual login path
                // for the new account.
                clear("虽然配置了【自动登录机制】, 但是【本次登录的用户】和【自动登录的用户】不同, 需要清空本地缓存之后, 重新登录IM, 重新读取本地历史数据.")
            }
        }

        hasLoginUser = true
        this.nimUID = nimUID
        this.nimPWD = nimPWD

        // Credentials stay cached with hasLoginUser true, so onMainProcessInitCompleted will call
        // loginNIM once it runs.
        if(!isMainProcessInitCompleted) {
            DebugLog.e("THJJTPLAJRQWRR", "异常了!!! 【云信】IM主进程初始化未完成, 只有完成初始化之后, 才可以访问IM数据库. !!! ")

            currentStateForDebug = "用户登录成功 : 异常了!!! 【云信】IM主进程初始化未完成, 只有完成初始化之后, 才可以访问IM数据库. !!! "

            return
        }

        loginNIM()
    }

    fun onUserLogout() {
        DebugLog.e("THJJTPLAJRQWRR", "_")
        DebugLog.e("THJJTPLAJRQWRR", "NIMHistoricalMsgMigrationManage --> onUserLogout -->")

        clear("用户退出登录")
    }

    /**
     * True only after a query stored at least one P2P contact; clear makes it false.
     */
    val hasHistoricalData: Boolean
        get() = localRecentContacts.isNotEmpty();

    /**
     * A null argument leaves any earlier state untouched; to take the auto-login path this must
     * run before onMainProcessInitCompleted.
     */
    fun configNIMAutoLoginInfo(loginInfo: LoginInfo?) {

        if(loginInfo == null) {
            DebugLog.e("THJJTPLAJRQWRR", "configNIMAutoLoginInfo --> 没有配置 【自动登录机制】 !!!")

            return
        }
        else {
            DebugLog.e("THJJTPLAJRQWRR", "configNIMAutoLoginInfo --> 已经配置了【自动登录机制】: nimUID = ${loginInfo.account} , nimPWD = ***")
        }

        isConfigNIMAutoLogin = true
        hasLoginUser = true
        this.nimUID = loginInfo.account
        this.nimPWD = loginInfo.token

    }

    /**
     * Linear scan by userId over the cached P2P contacts; false when nothing has been loaded.
     */
    fun hasFriendHistoricalMsg(friendUID: String): Boolean {
        localRecentContacts.forEach { recentContact ->
            if(recentContact.userId == friendUID)
                return true
        }

        return false
    }

    fun deleteRecordFromRecentContactList(recentContact: RecentConstanctEneity) {

        DebugLog.e("THJJTPLAJRQWRR", "_")
        DebugLog.e("THJJTPLAJRQWRR", "deleteRecordFromRecentContactList --> IMType = ${if(recentContact.isNIM) "云信" else "腾讯"} , userId = ${recentContact.userId}")

        // With the NIM environment active there is no migration data to maintain here.
        if(IMManager.isNIM()) {
            DebugLog.e("THJJTPLAJRQWRR", "当前IM环境是 云信, 不需要使用历史消息迁移功能 !!!")
            return
        }

        if(!hasLoginUser) {
            DebugLog.e("THJJTPLAJRQWRR", "!!! 当前没有登录用户, 不需要做后续处理了 !!!")
            return;
        }

        // 1）看看内存缓存中是否存在
        val targetIndex = localRecentContacts.indexOfFirst {
            it.userId == recentContact.userId
        }

        // A contact missing from the cache is neither deleted from the NIM database nor announced.
        if(targetIndex != -1) {

            DebugLog.e("THJJTPLAJRQWRR", "在内存缓存中找到了目标记录, 删除内存缓存和云信数据库中的数据 -->")

            // 1）从内存缓存中删除
            try {
                // Removes the cache entry before the database delete, so errors in either step are
                // swallowed independently.
                localRecentContacts.removeAt(targetIndex)
            }catch (exception:Exception) {
            }
            // 2）从云信数据库中删除
            try {
                // Deletes as P2P, matching the only session type kept in the cache.
                NIMClient.getService(MsgService::class.java).deleteRecentContact2(recentContact.userId, SessionTypeEnum.P2P)
            }catch (exception:Exception) {
            }

            // Only records flagged isNIM cause the recent-contact list to be notified.
            if(recentContact.isNIM) {

                DebugLog.e("THJJTPLAJRQWRR", "删除的是 [历史记录] 向外发送 IMDeleteRecentContactEvent 事件 -->")

                // 1）通知最近联系人列表
                EventBus.getDefault().post(IMDeleteRecentContactEvent(recentContact))
            }
        }

    }

}
