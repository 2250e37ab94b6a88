/*
 * Loads the room's cross-room PK settings and keeps the accept-invite switch in step with the
 * server. getPkSetting passes the response content to setData, which takes the invite flag from
 * the response and the allow-hear value from the per-user MMKV key, then draws the switch. Each
 * user toggle calls updatePkSetting. It blocks further toggles until the reply arrives, saves the
 * new flag when the server returns flag 1, and otherwise flips the switch back.
 */
package com.bribemex.kisslive.ui.activity

import com.bribemex.kisslive.R
import com.bribemex.kisslive.engine.provider.UserAccountProvider
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.net.apis.PkApi
import com.bribemex.kisslive.net.bean.resp.RespR2RPkSetting
import com.bribemex.kisslive.net.bean.resp.RespR2RPkSettingEntity
import com.bribemex.kisslive.net.bean.resp.RespUpdateR2RPkSettingEntity
import com.bribemex.kisslive.net.okhttp.def.DefaultSubscriber
import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.ui.activity.base.BaseActivity
import com.bribemex.kisslive.util.behavior
import com.bribemex.kisslive.util.toast
import com.bribemex.kisslive.util.mmkv.MMKVUtil
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import kotlinx.android.synthetic.main.activity_pk_setting.*

@Layout(R.layout.activity_pk_setting)
class PkSettingActivity : BaseActivity() {

    // Last invite value loaded or confirmed by the server, 1 for on. It seeds the switch and is
    // saved under pkR2RIsInvite after a successful update.
    var tempInvite = 1
    // Allow-hear value, read once in setData and sent unchanged with every invite update.
    var tempVoice = 1
    // False while an invite update is in flight; toggles made during that time send no request.
    var canUpdateSetting1 = true

    override fun initView() {
        setupSystemBar()
        systemHolder?.initHeight()
        backIv?.setOnClickListener { finish() }
    }

    override fun initData() {
        getPkSetting()
    }

    // API errors toast the server message and network errors toast a fixed string. A null entity
    // or content leaves the switch untouched.
    private fun getPkSetting() {
        PkApi.getPkSetting(RoomDataCenter.getInstance().roomId ?: "")
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
            .subscribe(object : DefaultSubscriber<RespR2RPkSettingEntity>() {
                override fun onSuccess(entity: RespR2RPkSettingEntity?) {
                    entity?.apply {
                        setData(entity.content ?: return@apply)
                    }
                }

                override fun onApiError(errorCode: Int, msg: String?, request: Any?) {
                    toast(msg)
                }

                override fun onNetError(errMsg: String?) {
                    toast(R.string.net_error)
                }
            })
    }

    fun setData(setting: RespR2RPkSetting?) {
        setting ?: return
        tempInvite = setting.isInvite
        // Reads the value stored by PkInviteListActivity.setData; a missing or non-Int entry
        // defaults to 1.
        tempVoice = MMKVUtil.getInstance().decodePrimitive(
            "pkR2RIsAllowHear" + (UserAccountProvider.instance().userId ?: ""), Int::class.java
        ) as? Int ?: 1
        setInviteSwitch(false)
    }

    // With true, the switch flips back after a rejected or failed update; with false, it shows
    // tempInvite. The listener is removed while isChecked is set, so the change sends no request.
    private fun setInviteSwitch(isSetting1: Boolean) {
        pkSettingAutoReceiveInviteSwitch?.also {
            it.setOnCheckedChangeListener(null)
            it.isChecked = if (isSetting1) {
                !it.isChecked
            } else {
                1 == tempInvite
            }
            // While canUpdateSetting1 is false, the toggle is ignored and the switch keeps the
            // state the user gave it. Checked sends invite 1 and unchecked sends 0, each with
            // tempVoice.
            it.setOnCheckedChangeListener { _, isChecked ->
                if (canUpdateSetting1) {
                    if (isChecked) {
                        behavior("聊天室页面", true, "跨房间PK", "PK赛设置", "开启接受PK邀请")
                        updatePkSetting(RoomDataCenter.getInstance().roomId ?: "", 1, tempVoice, true)
                    } else {
                        behavior("聊天室页面", true, "跨房间PK", "PK赛设置", "关闭接受PK邀请")
                        updatePkSetting(RoomDataCenter.getInstance().roomId ?: "", 0, tempVoice, true)
                    }
                }
            }
        }
    }

    // isSetting1 marks a call from the invite switch; only then is the in-flight flag set and
    // cleared, and the switch rolled back on failure. Example: turning the switch off sends invite
    // 0. A reply with flag 1 sets tempInvite to 0 and saves it. Any other flag, an API error or a
    // network error re-enables toggles and flips the switch back to on.
    private fun updatePkSetting(roomId: String, invite: Int, voice: Int, isSetting1: Boolean) {
        if (isSetting1) {
            canUpdateSetting1 = false
        }
        showLoadingDialog()
        PkApi.updatePkSetting(roomId, invite, voice)
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
            .subscribe(object : DefaultSubscriber<RespUpdateR2RPkSettingEntity>() {
                override fun onSuccess(entity: RespUpdateR2RPkSettingEntity?) {
                    dismissLoadingDialog()
                    if (isSetting1) {
                        canUpdateSetting1 = true
                        // Only flag 1 counts as accepted; a null entity or content falls through
                        // to the rollback.
                        if (1 == entity?.content?.flag) {
                            tempInvite = invite
                            MMKVUtil.getInstance().encodePrimitive(
                                "pkR2RIsInvite" + (UserAccountProvider.instance().userId ?: ""),
                                tempInvite
                            )
                        } else {
                            setInviteSwitch(true)
                        }
                    }
                }

                override fun onApiError(errorCode: Int, msg: String?, request: Any?) {
                    toast(msg)
                    dismissLoadingDialog()
                    if (isSetting1) {
                        canUpdateSetting1 = true
                        setInviteSwitch(true)
                    }
                }

                override fun onNetError(errMsg: String?) {
                    toast(R.string.net_error)
                    dismissLoadingDialog()
                    if (isSetting1) {
                        canUpdateSetting1 = true
                        setInviteSwitch(true)
                    }
                }
            })
    }
}
