/*
 * Bottom-sheet dialog for room admin tools: an auto mic-seat switch, a private-room switch and an
 * admin count with a link to admin management. init shows the private controls only to the room
 * creator and then loads the settings. update fills the switches from the response before
 * attaching their listeners, so loading does not send a request. Each request is bound to the
 * dialog's lifecycle through AutoDispose. It shows a loading animation that each callback hides or
 * that goes away when the dialog closes.
 */
package com.bribemex.kisslive.ui.widget.dialog

import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.Group

import com.bribemex.kisslive.R
import com.bribemex.kisslive.engine.provider.UserAccountProvider
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.net.apis.ChatRoomApi
import com.bribemex.kisslive.net.bean.resp.RespCheckRoomPrivate
import com.bribemex.kisslive.net.bean.resp.RespQueryAdmin
import com.bribemex.kisslive.net.bean.resp.RespUpdateAutoApplySeat
import com.bribemex.kisslive.net.okhttp.def.DefaultSubscriber
import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.util.clear
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.toast
import com.bribemex.kisslive.util.visible
import com.kyleduo.switchbutton.SwitchButton
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider

import com.github.penfeizhou.animation.loader.AssetStreamLoader
import com.github.penfeizhou.animation.webp.WebPDrawable

@Layout(R.layout.dialog_room_tools)
class RoomToolsDialog : BaseBottomAnimDialog() {

    /**
     * The dialog cannot work without these settings, so any failure shows a toast and closes it. A
     * null body counts as a network error.
     */
    private fun loadData() {
        showLoading()
        // AutoDispose ends the subscription with the dialog's lifecycle, so callbacks do not run
        // on a closed dialog.
        ChatRoomApi.queryAdmin(RoomDataCenter.getInstance().roomId)
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
            .subscribe(object : DefaultSubscriber<RespQueryAdmin>() {
                override fun onApiError(code: Int, message: String?, data: Any?) {
                    toast(message)
                    dismissAllowingStateLoss()
                }

                override fun onNetError(msg: String?) {
                    toast(R.string.net_error)
                    dismissAllowingStateLoss()
                }

                override fun onSuccess(admin: RespQueryAdmin?) {
                    admin?.run {
                        update(this)
                        hideLoading()
                    } ?: onNetError(null)
                }
            })
    }

    /**
     * Sends no desired state; the server flips the setting. On failure the switch goes back to its
     * previous position.
     */
    private fun toggle() {
        showLoading()
        ChatRoomApi.toggleUpdateAutoApplySeat(RoomDataCenter.getInstance().roomId)
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
            .subscribe(object : DefaultSubscriber<RespUpdateAutoApplySeat>() {
                override fun onApiError(code: Int, message: String?, data: Any?) {
                    hideLoading()
                    // The switch is set back without firing its listener, so undoing it does not
                    // send another toggle request.
                    view!!.findViewById<SwitchButton>(R.id.autoSwitch)?.run { setCheckedImmediatelyNoEvent(!isChecked) }
                    toast(message)
                }

                override fun onNetError(msg: String?) {
                    hideLoading()
                    view!!.findViewById<SwitchButton>(R.id.autoSwitch)?.run { setCheckedImmediatelyNoEvent(!isChecked) }
                    toast(R.string.net_error)
                }

                override fun onSuccess(seat: RespUpdateAutoApplySeat?) {
                    hideLoading()
                }
            })
    }

    private fun update(admin: RespQueryAdmin) {
        // Only "1" means on; any other value, null included, shows the switch off.
        view!!.findViewById<SwitchButton>(R.id.autoSwitch)?.setChecked(admin.autoConnMic == "1")
        view!!.findViewById<SwitchButton>(R.id.privateSwitch)?.setChecked(admin.privateSwitch == "1")
        // Listeners are attached after the initial setChecked calls, so showing the loaded state
        // sends no request.
        view!!.findViewById<SwitchButton>(R.id.autoSwitch)?.setOnCheckedChangeListener { buttonView, isChecked ->
            toggle()
        }
        view!!.findViewById<SwitchButton>(R.id.privateSwitch)?.setOnCheckedChangeListener { buttonView, isChecked ->
            togglePrivate(isChecked)
        }
        // For example, 2 admins with a limit of 5 gives the label followed by " (2/5)".
        view!!.findViewById<TextView>(R.id.managerTv)?.setText(context?.resources?.getString(R.string.manager_setting) + " (" + admin.list.size + "/" + admin.maxAdminNumber + ")" )
        view!!.findViewById<TextView>(R.id.managerEditTv)?.let {
            it.setOnClickListener {
                RoomDataCenter.getInstance().controller.showRoomAdminManage()
                dismissAllowingStateLoss()
            }
        }
    }

    private fun togglePrivate(checked:Boolean){
        showLoading()
        // Turning on first asks the server whether the room can be private. Turning off calls
        // closePwd directly.
        if (checked) {
            ChatRoomApi.checkRoomPrivate(RoomDataCenter.getInstance().roomId)
                .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(object : DefaultSubscriber<RespCheckRoomPrivate>() {
                    override fun onApiError(code: Int, message: String?, data: Any?) {
                        hideLoading()
                        // The failed check leaves the room public, so the switch goes back to off
                        // without firing its listener.
                        view!!.findViewById<SwitchButton>(R.id.privateSwitch)?.run { setCheckedImmediatelyNoEvent(false) }
                        toast(message)
                    }

                    override fun onNetError(msg: String?) {
                        hideLoading()
                        view!!.findViewById<SwitchButton>(R.id.privateSwitch)?.run { setCheckedImmediatelyNoEvent(false) }
                        toast(R.string.net_error)
                    }

                    override fun onSuccess(rcrp: RespCheckRoomPrivate?) {
                        rcrp?.run {
                            hideLoading()

                            // "1" leads to password setup; any other value offers the lock service
                            // for purchase.
                            if (rcrp.canPrivate == "1"){
                                showInputPwd()
                            }else{
                                showBuy(rcrp)
                            }
                        } ?: onNetError(null)
                    }
                })
        } else {
            ChatRoomApi.closePwd(RoomDataCenter.getInstance().roomId)
                .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(object : DefaultSubscriber<Any>() {
                    override fun onApiError(code: Int, message: String?, data: Any?) {
                        hideLoading()
                        toast(message)
                    }

                    override fun onNetError(msg: String?) {
                        hideLoading()
                        toast(R.string.net_error)
                    }

                    override fun onSuccess(seat: Any?) {
                        hideLoading()
                        toast(R.string.successfully)
                    }
                })
        }
    }

    private fun hideLoading(){
        view!!.findViewById<AppCompatImageView>(R.id.loadingView)?.run { clear() }
        view!!.findViewById<AppCompatImageView>(R.id.loadingView)?.run { gone() }

    }

    private fun showBuy(rcrp: RespCheckRoomPrivate){
        // The room is not locked until the service is bought and a password is set, so the switch
        // shows off.
        view!!.findViewById<SwitchButton>(R.id.privateSwitch)?.run { setCheckedImmediatelyNoEvent(false) }

        val dialog = DialogProvider.showBuyLockRoomServiceDialog(rcrp.goldPrice.toString(),rcrp.days,object : BuyLockRoomServiceDialog.ConfirmCallback{
            override fun onConfirm() {
                // For example, a balance of 50 gold against a price of 100 opens the pay screen,
                // and nothing is bought.
                if (UserAccountProvider.instance().gold < rcrp.goldPrice){
                    RoomDataCenter.getInstance().controller.showPayGold()
                    return
                }

                // The purchase is made only when propId is present and not blank; otherwise
                // confirming does nothing.
                if (rcrp.propId!=null&&!rcrp.propId.isNullOrBlank()){
                    RoomDataCenter.getInstance().controller.buyPrivateProp(rcrp.propId)
                }
            }
        })
        dialog.mCancelable = true
        dialog.mCanceledOnTouchOutside = true
        dialog.show(childFragmentManager,"buy",activity)

    }

    private fun showInputPwd(){
        // This dialog closes before password settings open, so only one of the two stays on
        // screen.
        dismissAllowingStateLoss()
        RoomDataCenter.getInstance().controller.showRoomPwdSetting()
    }

    private fun showLoading(){
        // The animation is shown only while the controller's context is still available; otherwise
        // no loading indicator appears.
        RoomDataCenter.getInstance().controller.mContext?.get()?.run {
            val loader = AssetStreamLoader(context, "loading.webp")
            val drawable = WebPDrawable(loader)
            view!!.findViewById<AppCompatImageView>(R.id.loadingView)?.setImageDrawable(drawable)
            view!!.findViewById<AppCompatImageView>(R.id.loadingView)?.visible()
        }

    }

    override fun init() {
        // Only the room creator sees the private controls; for others they keep their state from
        // the layout.
        if (RoomDataCenter.getInstance().isRoomCreator) view!!.findViewById<Group>(
            R.id.privateGroup)?.visible()
        loadData()
    }
}
