/*
 * Shows and toggles the current room's beckoning setting from a bottom dialog. init loads the
 * status, update sets the switch and wires its listeners, and each toggle goes to updateSwitch,
 * which reverts the switch if the request fails. Turning the switch off needs confirmation first,
 * while turning it on sends the request at once. The manage button is enabled only while the
 * switch is checked, and every change to the switch is followed by refreshManageButtonEnabled to
 * keep the two in step.
 */
package com.bribemex.kisslive.ui.widget.dialog

import com.bribemex.kisslive.R
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.net.apis.ChatRoomApi
import com.bribemex.kisslive.net.bean.resp.RespChatRoomBeckoningInfo
import com.bribemex.kisslive.net.okhttp.def.DefaultSubscriber
import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.ui.widget.TouchDownTextView
import com.bribemex.kisslive.util.toast
import com.kyleduo.switchbutton.SwitchButton
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider

@Layout(R.layout.dialog_room_beckoning)
class RoomBeckoningDialog : BaseBottomAnimDialog {

    constructor()

    override fun init() {
        loadData()
    }

    private fun loadData() {
        // The request is bound to the dialog's lifecycle through AutoDispose, so its callbacks
        // stop once that lifecycle ends.
        ChatRoomApi.getBeckoningInfo(RoomDataCenter.instance.roomId)
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
            .subscribe(object : DefaultSubscriber<RespChatRoomBeckoningInfo>() {
                override fun onNetError(msg: String?) {
                    toast(R.string.net_error)
                    dismissAllowingStateLoss()
                }

                override fun onApiError(code: Int, msg: String?, error: Any?) {
                    msg.toast()
                    dismissAllowingStateLoss()
                }

                override fun onSuccess(info: RespChatRoomBeckoningInfo?) {
                    if (info != null) {
                        update(info)
                    } else {
                        // A successful response without a body is handled like a network failure:
                        // a toast is shown and the dialog closes.
                        onNetError(null)
                    }
                }
            })
    }

    private fun update(info: RespChatRoomBeckoningInfo) {
        // Status "1" means checked; any other value, including null, leaves the switch unchecked.
        // The listener is attached only after this, so the initial state sends no request.
        requireView().findViewById<SwitchButton>(R.id.switchButton)?.setCheckedImmediatelyNoEvent(info.chatRoomBeckoningStatus == "1")
        refreshManageButtonEnabled()
        requireView().findViewById<SwitchButton>(R.id.switchButton)?.setOnCheckedChangeListener { buttonView, isChecked ->
            refreshManageButtonEnabled()
            // The switch already holds its new value here, so checked means the user just turned
            // it on.
            if (requireView().findViewById<SwitchButton>(R.id.switchButton).isChecked) {
                updateSwitch(true)
            } else {
                // Ask for confirmation before turning the switch off; cancelling restores it
                DialogProvider.showCommonDialog(
                    getString(R.string.beckoning_close_tip),
                    getString(R.string.ensure),
                    getString(R.string.cancel),
                    object : CommonDialog.ConfirmCallback {
                        override fun onConfirm() {
                            updateSwitch(false)
                        }
                    },
                    object : CommonDialog.CancelCallback {
                        override fun onCancel() {
                            // Cancelling puts the switch back to checked without firing the
                            // listener, so no request is sent.
                            requireView().findViewById<SwitchButton>(R.id.switchButton)?.setCheckedImmediatelyNoEvent(true)
                            refreshManageButtonEnabled()
                        }
                    }).show(childFragmentManager, "beckoning_close_tip_dialog", activity)
            }
        }
        requireView().findViewById<TouchDownTextView>(R.id.managerEditTv)?.setOnClickListener {
            RoomDataCenter.instance.controller.showRoomBeckoningManage()
            dismissAllowingStateLoss()
        }
    }

    private fun restoreSwitch(checked: Boolean) {
        // Without an event, so that restoring the switch does not send another request.
        view?.findViewById<SwitchButton>(R.id.switchButton)?.setCheckedImmediatelyNoEvent(checked) ?: return
        refreshManageButtonEnabled()
    }

    fun refreshManageButtonEnabled() {
        // When the switch cannot be found, the manage button is disabled.
        requireView().findViewById<TouchDownTextView>(R.id.managerEditTv)?.isEnabled = requireView().findViewById<SwitchButton>(R.id.switchButton)?.isChecked ?: false
    }

    /**
     * The switch already shows the requested state, so success needs no action. On failure it is
     * reverted to the opposite of open; for example, a failed open=true leaves it unchecked again.
     */
    fun updateSwitch(open: Boolean) {
        ChatRoomApi.beckoningSwitch(RoomDataCenter.instance.roomId, open)
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
            .subscribe(object : DefaultSubscriber<Any?>() {
                override fun onNetError(msg: String?) {
                    toast(R.string.net_error)
                    restoreSwitch(!open)
                }

                override fun onApiError(code: Int, msg: String?, error: Any?) {
                    msg.toast()
                    restoreSwitch(!open)
                }

                override fun onSuccess(data: Any?) {
                }
            })
    }
}
