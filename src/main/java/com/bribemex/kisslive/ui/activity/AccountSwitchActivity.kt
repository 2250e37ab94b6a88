/*
 * Shows the accounts that have logged in on this device and lets the user switch to one, unbind
 * one, or log out to add a new one. On start, initData asks the server which user ids are bound to
 * the device. getLoginAccount then trims the locally stored login list (JSON in MMKV under
 * "loginAccountList") to those ids plus the current user, saves it back and fills the
 * RecyclerView. Switching and logging out both end in switchAccount, which clears the cached IM
 * credentials, finishes the screen and posts EventMainExit with the target user id, which is empty
 * when there is no direct switch. Unbinding calls the server, removes the entry from the stored
 * list, refreshes the adapter in place, and then asks the server to delete the user from the
 * device's list.
 */
package com.bribemex.kisslive.ui.activity

import android.graphics.Rect
import android.view.View
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bribemex.kisslive.R
import com.bribemex.kisslive.app.AppApplication
import com.bribemex.kisslive.app.CommonInfoProvider
import com.bribemex.kisslive.engine.provider.UserAccountProvider
import com.bribemex.kisslive.eventbus.EventMainExit
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.model.LoginEntity
import com.bribemex.kisslive.net.apis.AppApi
import com.bribemex.kisslive.net.bean.resp.BaseResponseEntity
import com.bribemex.kisslive.net.bean.resp.ResUserByDevice
import com.bribemex.kisslive.net.bean.resp.RespLogout
import com.bribemex.kisslive.net.okhttp.GsonManager
import com.bribemex.kisslive.net.okhttp.def.DefaultSubscriber
import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.ui.activity.base.BaseActivity
import com.bribemex.kisslive.ui.adapter.AccountListAdapter
import com.bribemex.kisslive.ui.view.SystemBarPlaceHolder
import com.bribemex.kisslive.ui.widget.dialog.CommonDialog
import com.bribemex.kisslive.ui.widget.dialog.DialogProvider
import cn.dranovel.other.android_device_unique_identifier.SimpleUniqueIdentifierSingleton
import com.bribemex.kisslive.util.ToastUtils
import com.bribemex.kisslive.util.ViewUtil
import com.bribemex.kisslive.util.behavior
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.getDpInt
import com.bribemex.kisslive.util.toJson
import com.bribemex.kisslive.util.toast
import com.bribemex.kisslive.util.visible
import com.bribemex.kisslive.util.mmkv.MMKVUtil
import com.google.gson.reflect.TypeToken
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import org.greenrobot.eventbus.EventBus

@Layout(R.layout.activity_account_switch)
class AccountSwitchActivity : BaseActivity() {

    /**
     * Cap on listed accounts: once the filtered list holds 5 entries, the add-account row is
     * hidden.
     */
    private val maxLimit = 5

    /**
     * 30 days in milliseconds (30 × 86,400,000); login records older than this are not switched to
     * with their user id.
     */
    private val loginTimeLimit = 2592000000L

    /**
     * Runs after a successful unbind to drop the user from the server's per-device list; every
     * outcome only shows a toast, and local state is never touched here.
     */
    private fun delUserByDevice(userId: String) {
        AppApi.delUserByDevice(userId).`as`(
            AutoDispose.autoDisposable(
                AndroidLifecycleScopeProvider.from(
                    this
                )
            )
        ).subscribe(object : DefaultSubscriber<BaseResponseEntity>() {
            override fun onApiError(code: Int, response: String?, extraParams: Any?) {
                ToastUtils.showToast(this@AccountSwitchActivity, "del error")
            }

            override fun onSuccess(data: BaseResponseEntity?) {
                ToastUtils.showToast(this@AccountSwitchActivity, "del success")
            }

            override fun onNetError(error: String?) {
                ToastUtils.showToast(this@AccountSwitchActivity, "del error")
            }

        })
    }

    /**
     * Chooses the id to hand to switchAccount. A login 10 days ago has 864,000,000 ms elapsed,
     * which is below the limit, so its id is kept. At 40 days the id becomes empty. The comparison
     * is strict, so exactly 30 days counts as expired.
     */
    private fun checkMeInBindList(switchLoginUserId: String, loginTime: Long) {
        var loginUserId = switchLoginUserId
        if ((System.currentTimeMillis() - loginTime) < loginTimeLimit) {
            // 如果是30天内的登录记录，允许切换登录
        } else {
            // 如果大于30天的登录记录需要先退出当前页面
            loginUserId = ""
        }
        switchAccount(loginUserId)
    }

    /**
     * If the stored JSON is blank, nothing happens at all: neither the list nor the add-account
     * row is set up. A null parse result is treated as an empty list.
     */
    private fun getLoginAccount(refresh: Boolean, bindsResult: ResUserByDevice? = null) {
        val json =
            MMKVUtil.getInstance()
                .decodePrimitive("loginAccountList", String::class.java) ?: ""
        if (json.isNotBlank()) {
            var list =
                GsonManager.parseJson2List(
                    json,
                    object : TypeToken<ArrayList<LoginEntity>>() {}.type
                ) as ArrayList<LoginEntity>?
            if (null == list) {
                list = ArrayList()
            }
            val cache = arrayListOf<LoginEntity>()
            if (list.isNotEmpty()) {
                // Newest login first. This sorted order is what gets saved back and shown.
                cache.addAll(list.sortedByDescending {
                    it.accountLoginTime
                })
            }
            // A null bindsResult (API or network failure, or the refresh after an unbind) means no
            // filtering, so every stored entry is kept.
            if (bindsResult != null) {
                val userIds = bindsResult.userIdList
                // When the server reports no bound ids, only the current user's own entry
                // survives.
                if (userIds.isNullOrEmpty()) {
                    val shouldList = ArrayList<LoginEntity>()
                    cache.forEach {
                        if (UserAccountProvider.instance().userId.equals(it.accountUserId)) {
                            shouldList.add(it)
                        }
                    }
                    cache.clear()
                    cache.addAll(shouldList)
                } else {
                    // Keeps entries that are bound or belong to the current user. For example,
                    // stored [A, B, C], server [A] and current user C give [A, C].
                    val shouldList = ArrayList<LoginEntity>()
                    cache.forEach {
                        if (userIds.contains(it.accountUserId) ||
                            it.accountUserId == UserAccountProvider.instance().userId
                        ) {
                            shouldList.add(it)
                        }
                    }
                    cache.clear()
                    cache.addAll(shouldList)
                }
            }
            // Persists the filtered, sorted list so later reads, including the unbind path, start
            // from the same data.
            MMKVUtil.getInstance().encodePrimitive(
                "loginAccountList",
                cache.toJson()
            )
            setAccountRv(cache, refresh)
            // The click listener is set again on every call while under the limit; it opens the
            // add-account confirmation.
            if (cache.size < maxLimit) {
                findViewById<ConstraintLayout>(R.id.addAccountLayout)?.visible()
                findViewById<ConstraintLayout>(R.id.addAccountLayout)?.setOnClickListener {
                    behavior("设置页面", true, "账号切换页面", "添加账户")
                    logout()
                }
            } else {
                findViewById<ConstraintLayout>(R.id.addAccountLayout)?.gone()
            }
        }
    }

    /**
     * Both failure callbacks fall back to the unfiltered local list, so the screen still shows the
     * stored accounts.
     */
    private fun getUsersByDevice() {
        AppApi.getUsersByDevice().`as`(
            AutoDispose.autoDisposable(
                AndroidLifecycleScopeProvider.from(
                    this
                )
            )
        ).subscribe(object : DefaultSubscriber<ResUserByDevice>() {
            override fun onApiError(code: Int, response: String?, extraParams: Any?) {
                getLoginAccount(false)
            }

            // data may be null here; getLoginAccount treats null as "no filter".
            override fun onSuccess(data: ResUserByDevice?) {
                getLoginAccount(false, data)
            }

            override fun onNetError(error: String?) {
                getLoginAccount(false)
            }

        })
    }

    /**
     * Confirming the add-account dialog logs the current user out through logoutWithApi, unless a
     * game wheel in the room blocks it.
     */
    private fun logout() {
        DialogProvider.showCommonDialog(getString(R.string.title_account_add),
            getString(R.string.title_account_add_question),
            getString(R.string.confirm),
            getString(R.string.cancel),
            object : CommonDialog.ConfirmCallback {
                override fun onConfirm() {
                    behavior("设置页面", true, "账号切换页面", "添加账户", "是")
                    var isFinish = false
                    // The logout is blocked in two cases: wheel status 1 with a non-empty user
                    // list, or wheel status 2. Each shows a notice. Any other status, or no wheel
                    // entity, lets the logout go ahead.
                    RoomDataCenter.getInstance().gameWheelQueueEntity?.let {
                        if (it.wheelStatus == 1) {
                            if (!it.userList.isNullOrEmpty()) {
                                // 如果转盘中有用户，弹出提示
                                DialogProvider.showCommonDialogEverywhere(
                                    resources?.getString(R.string.room_wheel_close_room_tip),
                                    resources?.getString(R.string.confirm),
                                    null, null, null,
                                    null,
                                    false
                                )
                                isFinish = true
                            }
                        } else if (it.wheelStatus == 2) {
                            // 状态是2的情况下，执行关闭转盘的弹窗
                            DialogProvider.showCommonDialogEverywhere(
                                resources?.getString(R.string.room_wheel_close_room_tip_2),
                                resources?.getString(R.string.confirm),
                                null, null, null,
                                null,
                                false
                            )
                            isFinish = true
                        } else {
                            // 其他状态情况不用执行弹窗
                        }
                    }
                    if (!isFinish) {
                        logoutWithApi()
                    }
                }
            },
            object : CommonDialog.CancelCallback {
                override fun onCancel() {
                    behavior("设置页面", true, "账号切换页面", "添加账户", "否")
                }
            }).show(supportFragmentManager, "AddAccountDialog", this)
    }

    /**
     * refresh=true only swaps the data in the existing adapter. If no AccountListAdapter is
     * attached yet, nothing is shown, so the first call must pass false to build the layout
     * manager, adapter and decoration.
     */
    private fun setAccountRv(list: ArrayList<LoginEntity>?, refresh: Boolean) {
        if (refresh) {
            findViewById<RecyclerView>(R.id.accountRv)?.let {
                val adapter = it.adapter
                if (adapter is AccountListAdapter) {
                    adapter.setNewData(list)
                }
            }
        } else {
            findViewById<RecyclerView>(R.id.accountRv)?.let {
                it.visible()
                it.layoutManager =
                    LinearLayoutManager(it.context, LinearLayoutManager.VERTICAL, false)
                // The row callbacks route a tap to checkMeInBindList with that row's id and login
                // time, and an unbind action to the confirmation dialog.
                it.adapter = AccountListAdapter(list ?: arrayListOf(), { switchLoginUserId, loginTime ->
                    checkMeInBindList(switchLoginUserId, loginTime)
                }, { unBindId ->
                    showUnBindAccountDialog(unBindId)
                })
                // Adds a 10dp bottom gap under every row except the last. The last index comes
                // from the list captured at setup, not from later refreshes.
                it.addItemDecoration(object : RecyclerView.ItemDecoration() {
                    override fun getItemOffsets(
                        outRect: Rect,
                        view: View,
                        parent: RecyclerView,
                        state: RecyclerView.State
                    ) {
                        super.getItemOffsets(outRect, view, parent, state)
                        if (parent.getChildLayoutPosition(view) != (list?.size ?: 0) - 1) {
                            outRect.set(0, 0, 0, getDpInt(10))
                        }
                    }

                })
                ViewUtil.setNoFlash(it)
            }
        }
    }

    /**
     * Replaces the literal "${name}" placeholder in the dialog text with the stored day count, or
     * "30" when none is stored.
     */
    private fun showUnBindAccountDialog(unBindId: String) {
        val title = getString(R.string.title_account_unbind_device)
        val content = getString(R.string.sub_title_account_unbind_device)
        val adapterTimeTag = MMKVUtil.getInstance()
            .decodePrimitive("userChangePhoneLimitDayTag", String::class.java)
        DialogProvider.showCommonDialog(
            title, content.replace(
                "\${name}",
                adapterTimeTag ?: "30"
            ),
            getString(R.string.confirm),
            getString(R.string.cancel),
            object : CommonDialog.ConfirmCallback {
                override fun onConfirm() {
                    behavior("设置页面", true, "账号切换页面", "解绑账户", "是")
                    unBindAccount(unBindId)
                }
            },
            object : CommonDialog.CancelCallback {
                override fun onCancel() {
                    behavior("设置页面", true, "账号切换页面", "解绑账户", "否")
                }
            }).show(supportFragmentManager, "UnBindAccountDialog", this)
    }

    /**
     * Clears the cached IM id and password before leaving, then finishes and posts the event. An
     * empty switchLoginUserId means no account is targeted.
     */
    private fun switchAccount(switchLoginUserId: String) {
        // 清空缓存的IM账号和密码
        CommonInfoProvider.cacheNIMId = null
        CommonInfoProvider.cacheNIMPwd = null
        finishActivity()
        EventBus.getDefault().post(EventMainExit().apply {
            this.switchLoginUserId = switchLoginUserId
        })
    }

    /**
     * A blank id is ignored without showing the loading dialog or calling the server.
     */
    private fun unBindAccount(unBindId: String) {
        if (unBindId.isNotBlank()) {
            showLoadingDialog()
            AppApi.unBindDevice(
                SimpleUniqueIdentifierSingleton.getDeviceUniqueIdentifierString(AppApplication.mContext),
                unBindId
            ).`as`(
                AutoDispose.autoDisposable(
                    AndroidLifecycleScopeProvider.from(
                        this
                    )
                )
            ).subscribe(
                object : DefaultSubscriber<BaseResponseEntity>() {
                    // Edits the stored list directly and then calls getLoginAccount(true), which
                    // rereads, re-sorts, re-saves and refreshes the adapter. delUserByDevice runs
                    // even when the stored list was blank.
                    override fun onSuccess(data: BaseResponseEntity?) {
                        dismissLoadingDialog()
                        val json =
                            MMKVUtil.getInstance()
                                .decodePrimitive("loginAccountList", String::class.java) ?: ""
                        if (json.isNotBlank()) {
                            val entityList =
                                GsonManager.parseJson2List(
                                    json,
                                    object : TypeToken<ArrayList<LoginEntity>>() {}.type
                                ) as ArrayList<LoginEntity>?
                            val iterator = entityList?.iterator()
                            while (iterator?.hasNext() == true) {
                                val userId = iterator.next()
                                if (unBindId == userId.accountUserId) {
                                    iterator.remove()
                                }
                            }
                            MMKVUtil.getInstance().encodePrimitive(
                                "loginAccountList",
                                entityList.toJson()
                            )
                            getLoginAccount(true)
                        }
                        delUserByDevice(unBindId)
                    }

                    override fun onApiError(code: Int, response: String?, extraParams: Any?) {
                        dismissLoadingDialog()
                        // Code 25995 shows the local "can't unbind" message with the same
                        // day-count placeholder filled in. Any other code shows the server's
                        // response text.
                        if (25995 == code) {
                            val unBindMsg = getString(R.string.title_account_cant_unbind_device)
                            val content = unBindMsg.replace(
                                "\${name}",
                                MMKVUtil.getInstance()
                                    .decodePrimitive("userChangePhoneLimitDayTag", String::class.java)
                                        ?: "30"
                            )
                            toast(content)
                        } else {
                            toast(response)
                        }
                    }

                    override fun onNetError(error: String?) {
                        dismissLoadingDialog()
                        toast(R.string.net_error)
                    }
                }
            )
        }
    }

    /**
     * Makes the system bar transparent and sizes the placeholder view to match. The back button
     * only finishes the screen and posts no event.
     */
    override fun initView() {
        setupSystemBar(R.color.transparent)
        findViewById<SystemBarPlaceHolder>(R.id.systemHolder).initHeight()
        findViewById<LinearLayoutCompat>(R.id.backImageClick)?.setOnClickListener { finishActivity() }
    }

    /**
     * Loading starts from the server's bound-user list; the local list is read only after that
     * call returns.
     */
    override fun initData() {
        getUsersByDevice()
    }

    /**
     * A successful logout calls switchAccount with an empty id, so the user leaves without a
     * target account. On any failure the user stays on this screen with a toast.
     */
    fun logoutWithApi() {
        showLoadingDialog()
        AppApi.appLogout()
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
            .subscribe(object : DefaultSubscriber<RespLogout?>() {
                override fun onSuccess(data: RespLogout?) {
                    dismissLoadingDialog()
                    switchAccount("")
                }

                override fun onApiError(code: Int, response: String?, extraParams: Any?) {
                    dismissLoadingDialog()
                    toast(response)
                }

                override fun onNetError(error: String?) {
                    dismissLoadingDialog()
                    toast(R.string.net_error)
                }
            })
    }
}
