/*
 * Shows a bottom dialog with two tabs of on/off switches for room effect animations and sounds:
 * the user's own settings and the room-wide settings. The own settings are read from and written
 * to RoomDataCenter. The room settings are fetched once from ChatRoomApi and cached in roomConfig,
 * and each change is passed to VCRTurnOffSoundAnimManage. changeConfigType picks the tab and
 * either rebinds the switches through updateConfigUI or starts the fetch. When the fetch returns,
 * it rebinds the switches the same way. netRequestHandleForGetRoomConfig ensures only one fetch
 * runs at a time.
 */
package com.bribemex.kisslive.room.turn_off_sound_anim

import android.graphics.Typeface
import android.os.Build
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView

import cn.dranovel.other.utils.SimpleFastDoubleClick
import cn.dranovel.simple_network_engine.other.DebugLog

import com.bribemex.kisslive.NetworkInterfaceRequestStatus
import com.bribemex.kisslive.R
import com.bribemex.kisslive.engine.RoomAgoraController
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.net.apis.ChatRoomApi
import com.bribemex.kisslive.net.bean.resp.RespVCRTurnOffSoundAnimConfig
import com.bribemex.kisslive.net.okhttp.def.DefaultSubscriber
import com.bribemex.kisslive.nim.chatroom.module.VCRTurnOffSoundAnimConfig
import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.ui.widget.dialog.BaseBottomAnimTransparentDialog
import com.bribemex.kisslive.util.clear
import com.bribemex.kisslive.util.toast
import com.bribemex.kisslive.util.ViewUtil
import com.kyleduo.switchbutton.SwitchButton
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import com.uber.autodispose.AutoDispose

import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.visible

import com.github.penfeizhou.animation.loader.AssetStreamLoader
import com.github.penfeizhou.animation.webp.WebPDrawable

@Layout(R.layout.dialog_turnoff_room_sound_anim)
class RoomTurnoffSoundAnimDialog : BaseBottomAnimTransparentDialog() {

    /**
     * Room-wide settings from the last successful fetch; null until one succeeds, and kept for the
     * life of this dialog instance.
     */
    private var roomConfig: VCRTurnOffSoundAnimConfig? = null
    /**
     * True while the own-settings tab is active; the switch listeners and the request callbacks
     * read it when they run.
     */
    private var isSelfConfig = true

    /**
     * Builds the dialog: logs the current switch values, wires dismissal and the tabs, then opens
     * on the own-settings tab.
     */
    override fun init() {
        DebugLog.e("QXDDPAXOLOMZ", "_")
        DebugLog.e("QXDDPAXOLOMZ", "-------- RoomTurnoffSoundAnimDialog init() --------")

        DebugLog.e("QXDDPAXOLOMZ", "playGiftAnimationSwitch = ${RoomDataCenter.getInstance().playGiftAnimationSwitch}")
        DebugLog.e("QXDDPAXOLOMZ", "playVehicleAnimationSwitch = ${RoomDataCenter.getInstance().playVehicleAnimationSwitch}")
        DebugLog.e("QXDDPAXOLOMZ", "playRocketAnimationSwitch = ${RoomDataCenter.getInstance().playRocketAnimationSwitch}")
        DebugLog.e("QXDDPAXOLOMZ", "playAvatarFrameAnimationSwitch = ${RoomDataCenter.getInstance().playAvatarFrameAnimationSwitch}")
        DebugLog.e("QXDDPAXOLOMZ", "playCPBestFriendAnimationSwitch = ${RoomDataCenter.getInstance().playCPBestFriendAnimationSwitch}")
        DebugLog.e("QXDDPAXOLOMZ", "playFloatingScreenAnimationSwitch = ${RoomDataCenter.getInstance().playFloatingScreenAnimationSwitch}")
        DebugLog.e("QXDDPAXOLOMZ", "play_full_screen_drop_animation = ${RoomDataCenter.getInstance().playFullScreenDropAnimationSwitch}")

        DebugLog.e("QXDDPAXOLOMZ", "playGiftSoundSwitch = ${RoomDataCenter.getInstance().playGiftSoundSwitch}")
        DebugLog.e("QXDDPAXOLOMZ", "playVehicleSoundSwitch = ${RoomDataCenter.getInstance().playVehicleSoundSwitch}")
        DebugLog.e("QXDDPAXOLOMZ", "microphoneNoiseReductionSwitch = ${RoomDataCenter.getInstance().microphoneNoiseReductionSwitch}")

        // Tapping outside the body closes the dialog; the fast-double-click check ignores a second
        // tap that lands during the closing animation.
        requireView().findViewById<RelativeLayout>(R.id.rootView)?.setOnClickListener {
            if (SimpleFastDoubleClick.isFastDoubleClick()) return@setOnClickListener
            dismissAllowingStateLoss()
        }
        // Swallow clicks on the body so they do not reach the dismissing root view
        requireView().findViewById<LinearLayout>(R.id.bodyLayout)?.setOnClickListener {
        }

        // Only room admins see the tab row, so other users can reach only their own settings.
        requireView().findViewById<RelativeLayout>(R.id.tabLayout)?.visibility =
            if (RoomDataCenter.getInstance().isRoomAdmin()) {
                View.VISIBLE
            } else {
                View.GONE
            }


        // Forces the flag to the opposite value so the equality guard in changeConfigType does not
        // skip the first call, and the own-settings tab is fully applied.
        isSelfConfig = false
        changeConfigType(true)


        requireView().findViewById<TextView>(R.id.tabSelfConfig)?.setOnClickListener {
            changeConfigType(true)
        }
        requireView().findViewById<TextView>(R.id.tabRoomConfig)?.setOnClickListener {
            changeConfigType(false)
        }

    }


    /**
     * Switches the active tab, restyles both tab labels and backgrounds, and either shows cached
     * data or starts loading the room settings.
     */
    private fun changeConfigType(isSelfConfig: Boolean) {

        // Repeated taps on the already active tab do nothing, so the switches are not rebound and
        // no request is started.
        if (this.isSelfConfig == isSelfConfig) return
        this.isSelfConfig = isSelfConfig
        if (isSelfConfig) {
            requireView().findViewById<AppCompatImageView>(R.id.tabSelfConfigBg)?.visibility = View.VISIBLE
            requireView().findViewById<AppCompatImageView>(R.id.tabRoomConfigBg)?.visibility = View.GONE

            requireView().findViewById<TextView>(R.id.tabSelfConfig)?.setTextColor(resources.getColor(R.color.white))
            requireView().findViewById<TextView>(R.id.tabSelfConfig)?.setTypeface(null, Typeface.BOLD)
            requireView().findViewById<TextView>(R.id.tabRoomConfig)?.setTextColor(resources.getColor(R.color.white60))
            requireView().findViewById<TextView>(R.id.tabRoomConfig)?.setTypeface(null, Typeface.NORMAL)
            requireView().findViewById<LinearLayout>(R.id.configLayout)?.visibility = View.VISIBLE

            // A room fetch may still be running from an earlier visit to the room tab, so its
            // spinner is removed here.
            hideLoading()
            updateConfigUI()
        } else {
            requireView().findViewById<AppCompatImageView>(R.id.tabSelfConfigBg)?.visibility = View.GONE
            requireView().findViewById<AppCompatImageView>(R.id.tabRoomConfigBg)?.visibility = View.VISIBLE

            requireView().findViewById<TextView>(R.id.tabSelfConfig)?.setTextColor(resources.getColor(R.color.white60))
            requireView().findViewById<TextView>(R.id.tabSelfConfig)?.setTypeface(null, Typeface.NORMAL)
            requireView().findViewById<TextView>(R.id.tabRoomConfig)?.setTextColor(resources.getColor(R.color.white))
            requireView().findViewById<TextView>(R.id.tabRoomConfig)?.setTypeface(null, Typeface.BOLD)
            // With no cached room settings, the switches are hidden until data arrives. INVISIBLE
            // keeps the layout's space, so the sheet does not change height.
            if (roomConfig == null) {
                requireView().findViewById<LinearLayout>(R.id.configLayout)?.visibility = View.INVISIBLE
                // requestVCRTurnOffSoundAnimConfig returns early while a request is in flight and
                // would not show the spinner itself. If the user returns to this tab during a
                // pending request, the spinner is shown here instead.
                if (netRequestHandleForGetRoomConfig == NetworkInterfaceRequestStatus.DOING) showLoading()
                requestVCRTurnOffSoundAnimConfig()
            } else {
                requireView().findViewById<LinearLayout>(R.id.configLayout)?.visibility = View.VISIBLE
                updateConfigUI()
            }
        }

        // Tab background images are mirrored horizontally in right-to-left layouts; this runs on
        // every tab change.
        if (ViewUtil.isRtl()) {
            requireView().findViewById<AppCompatImageView>(R.id.tabSelfConfigBg)?.scaleX = -1f
            requireView().findViewById<AppCompatImageView>(R.id.tabRoomConfigBg)?.scaleX = -1f
        } else {
            requireView().findViewById<AppCompatImageView>(R.id.tabSelfConfigBg)?.scaleX = 1f
            requireView().findViewById<AppCompatImageView>(R.id.tabRoomConfigBg)?.scaleX = 1f
        }
    }


    /**
     * Request state: IDLE becomes DOING when a request starts, then SUCCESS or IDLE again on
     * failure, which lets a later visit to the room tab retry. After SUCCESS, no new request is
     * made for this dialog.
     */
    private var netRequestHandleForGetRoomConfig: NetworkInterfaceRequestStatus = NetworkInterfaceRequestStatus.IDLE
    private fun requestVCRTurnOffSoundAnimConfig() {
        // Skips the call while one is pending or after one has succeeded.
        if (netRequestHandleForGetRoomConfig != NetworkInterfaceRequestStatus.IDLE) return

        DebugLog.e("QKMZOMDUUOXX", "调用【chatRoom/getEffectConfig】接口 --> being -->")

        netRequestHandleForGetRoomConfig = NetworkInterfaceRequestStatus.DOING

        showLoading()
        // AutoDispose ties the subscription to this dialog's lifecycle, so the callbacks below are
        // not delivered after the dialog is torn down.
        ChatRoomApi.chatRoomGetEffectConfig(RoomDataCenter.getInstance().roomId)
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
            .subscribe(object : DefaultSubscriber<RespVCRTurnOffSoundAnimConfig?>() {
                override fun onApiError(errnumber: Int, errmsg: String?, data: Any?) {
                    DebugLog.e("QKMZOMDUUOXX", "调用【chatRoomVideo/getEffectConfig】接口 --> onApiError : code = ${errnumber} , message = ${errmsg}")
                    // Resetting to IDLE allows the next switch to the room tab to try again.
                    netRequestHandleForGetRoomConfig = NetworkInterfaceRequestStatus.IDLE
                    // The toast and spinner removal apply only if the user is still on the room
                    // tab; switching to the own tab has already hidden the spinner.
                    if (!isSelfConfig) {
                        toast(R.string.net_error)
                        hideLoading()
                    }
                }

                // Handled the same way as an API error; onSuccess also sends a response without
                // effectConfig here.
                override fun onNetError(message: String?) {
                    DebugLog.e("QKMZOMDUUOXX", "调用【chatRoomVideo/getEffectConfig】接口 --> onNetError : message = ${message}")
                    netRequestHandleForGetRoomConfig = NetworkInterfaceRequestStatus.IDLE
                    if (!isSelfConfig) {
                        toast(R.string.net_error)
                        hideLoading()
                    }
                }

                override fun onSuccess(respVCRTurnOffSoundAnimConfig: RespVCRTurnOffSoundAnimConfig?) {
                    // A response without effectConfig is treated as a network failure, so the
                    // state returns to IDLE and the user sees the error toast.
                    if (respVCRTurnOffSoundAnimConfig?.effectConfig == null) {
                        onNetError("data exception")
                        return
                    }
                    DebugLog.e("QKMZOMDUUOXX", "调用【chatRoomVideo/getEffectConfig】接口 --> onSuccess")

                    netRequestHandleForGetRoomConfig = NetworkInterfaceRequestStatus.SUCCESS
                    // As in the error paths, the spinner is removed only if the room tab is still
                    // showing.
                    if (!isSelfConfig) {
                        hideLoading()
                    }


                    roomConfig = respVCRTurnOffSoundAnimConfig.effectConfig
                    // The version number comes from the outer response and is copied onto the
                    // config object before it is passed on.
                    roomConfig!!.version = respVCRTurnOffSoundAnimConfig.version
                    VCRTurnOffSoundAnimManage.updateConfigFromHttpProtocolApi(roomConfig!!)

                    // Runs even if the user is on the own tab; the switches are then rebound to
                    // their own values, so nothing visible changes.
                    updateConfigUI()
                }

            })
    }

    /**
     * Loads the animated loading.webp asset into loadingView and shows it. Each call creates a new
     * drawable.
     */
    private fun showLoading() {
        val context = RoomDataCenter.getInstance().controller.mContext
        // The context comes from the room controller, not from this dialog. If that reference is
        // null or no longer holds a context, no spinner is shown.
        if (context == null) return

        val mContext = context.get()
        if (mContext != null) {
            val assetWebpLoader = AssetStreamLoader(mContext, "loading.webp")
            val webpDrawableCompat = WebPDrawable(assetWebpLoader)
            requireView()?.findViewById<AppCompatImageView>(R.id.loadingView)?.setImageDrawable(webpDrawableCompat)
            requireView()?.findViewById<AppCompatImageView>(R.id.loadingView)?.visible()
        }
    }

    /**
     * Clears the spinner image and collapses its view; this is safe to call when no spinner is
     * showing.
     */
    private fun hideLoading() {
        requireView()?.findViewById<AppCompatImageView>(R.id.loadingView)?.clear()
        requireView()?.findViewById<AppCompatImageView>(R.id.loadingView)?.gone()
    }



    /**
     * Rebinds every switch to the active tab's values. For each switch, the listener is removed
     * first, then the checked state is set, then a new listener is attached. Without that order,
     * the programmatic setChecked would fire the old listener and write the displayed value back
     * to RoomDataCenter or the room manager.
     */
    private fun updateConfigUI() {
        requireView().findViewById<LinearLayout>(R.id.configLayout)?.visibility = View.VISIBLE

        requireView().findViewById<SwitchButton>(R.id.playGiftAnimationSwitch)?.setOnCheckedChangeListener(null)
        // Room values are stored as integers where 1 means on. Any other value, or a null
        // roomConfig, shows the switch as off.
        requireView().findViewById<SwitchButton>(R.id.playGiftAnimationSwitch)?.isChecked =
            if (isSelfConfig) {
                RoomDataCenter.getInstance().playGiftAnimationSwitch
            } else {
                roomConfig?.giftAnimationSwitch == 1
            }
        // The listener checks isSelfConfig when the user toggles the switch. It writes either to
        // RoomDataCenter or to the cached room config plus VCRTurnOffSoundAnimManage.
        requireView().findViewById<SwitchButton>(R.id.playGiftAnimationSwitch)?.setOnCheckedChangeListener { view, isChecked ->
            if (isSelfConfig) {
                RoomDataCenter.getInstance().playGiftAnimationSwitch = isChecked
            } else {
                // The cached copy is updated as 1 or 0, so a later rebind shows the new value
                // without another fetch.
                roomConfig?.giftAnimationSwitch = if (isChecked) 1 else 0
                VCRTurnOffSoundAnimManage.updateConfig(VCRTurnOffSoundAnimTypeEnum.giftAnimationSwitch, isChecked)
            }
        }

        // The vehicle switch maps to the room config's mount fields, here and for the vehicle
        // sound switch below.
        requireView().findViewById<SwitchButton>(R.id.playVehicleAnimationSwitch)?.setOnCheckedChangeListener(null)
        requireView().findViewById<SwitchButton>(R.id.playVehicleAnimationSwitch)?.isChecked =
            if (isSelfConfig) {
                RoomDataCenter.getInstance().playVehicleAnimationSwitch
            } else {
                roomConfig?.mountAnimationSwitch == 1
            }
        requireView().findViewById<SwitchButton>(R.id.playVehicleAnimationSwitch)?.setOnCheckedChangeListener { view, isChecked ->
            if (isSelfConfig) {
                RoomDataCenter.getInstance().playVehicleAnimationSwitch = isChecked
            } else {
                roomConfig?.mountAnimationSwitch = if (isChecked) 1 else 0
                VCRTurnOffSoundAnimManage.updateConfig(VCRTurnOffSoundAnimTypeEnum.mountAnimationSwitch, isChecked)
            }
        }

        requireView().findViewById<SwitchButton>(R.id.playRocketAnimationSwitch)?.setOnCheckedChangeListener(null)
        requireView().findViewById<SwitchButton>(R.id.playRocketAnimationSwitch)?.isChecked =
            if (isSelfConfig) {
                RoomDataCenter.getInstance().playRocketAnimationSwitch
            } else {
                roomConfig?.rocketAnimationSwitch == 1
            }
        requireView().findViewById<SwitchButton>(R.id.playRocketAnimationSwitch)?.setOnCheckedChangeListener { view, isChecked ->
            if (isSelfConfig) {
                RoomDataCenter.getInstance().playRocketAnimationSwitch = isChecked
            } else {
                roomConfig?.rocketAnimationSwitch = if (isChecked) 1 else 0
                VCRTurnOffSoundAnimManage.updateConfig(VCRTurnOffSoundAnimTypeEnum.rocketAnimationSwitch, isChecked)
            }
        }

        requireView().findViewById<SwitchButton>(R.id.playAvatarFrameAnimationSwitch)?.setOnCheckedChangeListener(null)
        requireView().findViewById<SwitchButton>(R.id.playAvatarFrameAnimationSwitch)?.isChecked =
            if (isSelfConfig) {
                RoomDataCenter.getInstance().playAvatarFrameAnimationSwitch
            } else {
                roomConfig?.avatarFrameAnimationSwitch == 1
            }
        requireView().findViewById<SwitchButton>(R.id.playAvatarFrameAnimationSwitch)?.setOnCheckedChangeListener { view, isChecked ->
            if (isSelfConfig) {
                RoomDataCenter.getInstance().playAvatarFrameAnimationSwitch = isChecked
            } else {
                roomConfig?.avatarFrameAnimationSwitch = if (isChecked) 1 else 0
                VCRTurnOffSoundAnimManage.updateConfig(VCRTurnOffSoundAnimTypeEnum.avatarFrameAnimationSwitch, isChecked)
            }
        }

        // The CP/best-friend switch maps to relationAnimationSwitch in the room config.
        requireView().findViewById<SwitchButton>(R.id.playCPBestFriendAnimationSwitch)?.setOnCheckedChangeListener(null)
        requireView().findViewById<SwitchButton>(R.id.playCPBestFriendAnimationSwitch)?.isChecked =
            if (isSelfConfig) {
                RoomDataCenter.getInstance().playCPBestFriendAnimationSwitch
            } else {
                roomConfig?.relationAnimationSwitch == 1
            }
        requireView().findViewById<SwitchButton>(R.id.playCPBestFriendAnimationSwitch)?.setOnCheckedChangeListener { view, isChecked ->
            if (isSelfConfig) {
                RoomDataCenter.getInstance().playCPBestFriendAnimationSwitch = isChecked
            } else {
                roomConfig?.relationAnimationSwitch = if (isChecked) 1 else 0
                VCRTurnOffSoundAnimManage.updateConfig(VCRTurnOffSoundAnimTypeEnum.relationAnimationSwitch, isChecked)
            }
        }

        requireView().findViewById<SwitchButton>(R.id.playFloatingScreenAnimationSwitch)?.setOnCheckedChangeListener(null)
        requireView().findViewById<SwitchButton>(R.id.playFloatingScreenAnimationSwitch)?.isChecked =
            if (isSelfConfig) {
                RoomDataCenter.getInstance().playFloatingScreenAnimationSwitch
            } else {
                roomConfig?.floatingScreenAnimationSwitch == 1
            }
        requireView().findViewById<SwitchButton>(R.id.playFloatingScreenAnimationSwitch)?.setOnCheckedChangeListener { view, isChecked ->
            if (isSelfConfig) {
                RoomDataCenter.getInstance().playFloatingScreenAnimationSwitch = isChecked
            } else {
                roomConfig?.floatingScreenAnimationSwitch = if (isChecked) 1 else 0
                VCRTurnOffSoundAnimManage.updateConfig(VCRTurnOffSoundAnimTypeEnum.floatingScreenAnimationSwitch, isChecked)
            }
        }

        // The full-screen drop switch maps to fullScreenGiftFallAnimationSwitch in the room
        // config.
        requireView().findViewById<SwitchButton>(R.id.play_full_screen_drop_animation)?.setOnCheckedChangeListener(null)
        requireView().findViewById<SwitchButton>(R.id.play_full_screen_drop_animation)?.isChecked =
            if (isSelfConfig) {
                RoomDataCenter.getInstance().playFullScreenDropAnimationSwitch
            } else {
                roomConfig?.fullScreenGiftFallAnimationSwitch == 1
            }
        requireView().findViewById<SwitchButton>(R.id.play_full_screen_drop_animation)?.setOnCheckedChangeListener { view, isChecked ->
            if (isSelfConfig) {
                RoomDataCenter.getInstance().playFullScreenDropAnimationSwitch = isChecked
            } else {
                roomConfig?.fullScreenGiftFallAnimationSwitch = if (isChecked) 1 else 0
                VCRTurnOffSoundAnimManage.updateConfig(VCRTurnOffSoundAnimTypeEnum.fullScreenGiftFallAnimationSwitch, isChecked)
            }
        }


        // Sound switches follow the same unbind-set-rebind pattern as the animation switches
        // above.
        requireView().findViewById<SwitchButton>(R.id.playGiftSoundSwitch)?.setOnCheckedChangeListener(null)
        requireView().findViewById<SwitchButton>(R.id.playGiftSoundSwitch)?.isChecked =
            if (isSelfConfig) {
                RoomDataCenter.getInstance().playGiftSoundSwitch
            } else {
                roomConfig?.giftSoundSwitch == 1
            }
        requireView().findViewById<SwitchButton>(R.id.playGiftSoundSwitch)?.setOnCheckedChangeListener { view, isChecked ->
            if (isSelfConfig) {
                RoomDataCenter.getInstance().playGiftSoundSwitch = isChecked
            } else {
                roomConfig?.giftSoundSwitch = if (isChecked) 1 else 0
                VCRTurnOffSoundAnimManage.updateConfig(VCRTurnOffSoundAnimTypeEnum.giftSoundSwitch, isChecked)
            }
        }


        requireView().findViewById<SwitchButton>(R.id.playVehicleSoundSwitch)?.setOnCheckedChangeListener(null)
        requireView().findViewById<SwitchButton>(R.id.playVehicleSoundSwitch)?.isChecked =
            if (isSelfConfig) {
                RoomDataCenter.getInstance().playVehicleSoundSwitch
            } else {
                roomConfig?.mountSoundSwitch == 1
            }
        requireView().findViewById<SwitchButton>(R.id.playVehicleSoundSwitch)?.setOnCheckedChangeListener { view, isChecked ->
            if (isSelfConfig) {
                RoomDataCenter.getInstance().playVehicleSoundSwitch = isChecked
            } else {
                roomConfig?.mountSoundSwitch = if (isChecked) 1 else 0
                VCRTurnOffSoundAnimManage.updateConfig(VCRTurnOffSoundAnimTypeEnum.mountSoundSwitch, isChecked)
            }
        }


        // Noise reduction has no room-wide counterpart. It always shows and stores the user's own
        // value, whichever tab is active.
        requireView().findViewById<SwitchButton>(R.id.microphoneNoiseReductionSwitch)?.setOnCheckedChangeListener(null)
        requireView().findViewById<SwitchButton>(R.id.microphoneNoiseReductionSwitch)?.isChecked = RoomDataCenter.getInstance().microphoneNoiseReductionSwitch
        requireView().findViewById<SwitchButton>(R.id.microphoneNoiseReductionSwitch)?.setOnCheckedChangeListener { view, isChecked ->
            RoomDataCenter.getInstance().microphoneNoiseReductionSwitch = isChecked
            // Applied to the audio engine right away, not only saved.
            RoomAgoraController.getInstance().setNoiseReduction(isChecked)
        }
        // The row is hidden on Android 6.0 (API 23) and earlier, and on the room tab. INVISIBLE
        // keeps its space, so the sheet keeps the same height across tabs.
        requireView().findViewById<RelativeLayout>(R.id.microphoneNoiseReductionLayout)?.visibility = if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M || (!isSelfConfig)) View.INVISIBLE else View.VISIBLE

    }


}
