/*
 * Dialog that edits the room's animation settings in RoomDataCenter's shared config and sends the
 * whole config to the server. The three tier switches set animLimitNum to one of three coin
 * thresholds, which are read from MMKV or left at their defaults, or set it back to LIMIT_0. The
 * gift switch sets animLimit and clears the tier, and the mount switch sets mountLimit. Each
 * handler logs a behavior event, changes the config and then calls requestUpdate, which shows a
 * loading animation until the response arrives. onConfigChange redraws every switch from the
 * config; the dialog registers for it in loadData and unregisters in onDestroyView.
 */
package com.bribemex.kisslive.ui.widget.dialog

import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import com.bribemex.kisslive.R
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.net.apis.AppApi
import com.bribemex.kisslive.net.apis.ChatRoomApi
import com.bribemex.kisslive.net.okhttp.def.DefaultSubscriber
import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.room.observer.RoomConfigListener
import com.bribemex.kisslive.room.observer.RoomDataObserver
import com.bribemex.kisslive.util.clear
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.logWTF
import com.bribemex.kisslive.util.toJson
import com.bribemex.kisslive.util.toast
import com.bribemex.kisslive.util.visible
import com.bribemex.kisslive.util.mmkv.MMKVUtil
import com.kyleduo.switchbutton.SwitchButton
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import com.github.penfeizhou.animation.loader.AssetStreamLoader
import com.github.penfeizhou.animation.webp.WebPDrawable

@Layout(R.layout.dialog_room_config)
class RoomConfigDialog : BaseBottomAnimDialog(), RoomConfigListener {

    /**
     * Coin thresholds for the three tier switches; the defaults stay when the stored options can't
     * be parsed. LIMIT_0 is written as animLimitNum when a tier is switched off.
     */
    private var LIMIT_0 = 0
    private var LIMIT_1 = 10000
    private var LIMIT_2 = 5000
    private var LIMIT_3 = 1000

    private fun hideLoading() {
        requireView().findViewById<AppCompatImageView?>(R.id.configLoadingView)?.clear()
        requireView().findViewById<AppCompatImageView?>(R.id.configLoadingView)?.gone()
    }

    private fun showLoading() {
        // Opening the asset needs the room controller's context; if it is gone, no loading
        // animation is shown, though requestUpdate still sends the request.
        val activity = RoomDataCenter.getInstance().controller.mContext?.get() ?: return
        val loadingDrawable = WebPDrawable(AssetStreamLoader(activity, "loading.webp"))
        requireView().findViewById<AppCompatImageView?>(R.id.configLoadingView)
            ?.setImageDrawable(loadingDrawable)
        requireView().findViewById<AppCompatImageView?>(R.id.configLoadingView)?.visible()
    }

    override fun init() {
        // loadData runs first so the limits, labels and checked states are set before any listener
        // can fire.
        loadData()
        requireView().findViewById<SwitchButton>(R.id.limit1Switch).setOnClickListener {
            // Checked means this tier is being turned on; any uncheck resets animLimitNum to
            // LIMIT_0, whichever tier it was.
            if (requireView().findViewById<SwitchButton>(R.id.limit1Switch).isChecked) {
                AppApi.uploadBehavior(
                    "聊天室页面", null, "点击", *arrayOf<String?>(
                        "派对模式", "开启", "${LIMIT_1}金币动画", RoomDataCenter.getInstance().roomId
                    )
                )
                // Turning a tier on also sets animLimit to "2", which the gift switch shows as
                // on.
                RoomDataCenter.getInstance().config?.animLimit = "2"
                update(LIMIT_1)
            } else {
                AppApi.uploadBehavior(
                    "聊天室页面",
                    null,
                    "点击",
                    "派对模式",
                    "关闭",
                    "${LIMIT_1}金币动画",
                    RoomDataCenter.getInstance().roomId
                )
                update(LIMIT_0)
            }
        }
        requireView().findViewById<SwitchButton>(R.id.limit2Switch).setOnClickListener {
            if (requireView().findViewById<SwitchButton>(R.id.limit2Switch).isChecked) {
                AppApi.uploadBehavior(
                    "聊天室页面", null, "点击", *arrayOf<String?>(
                        "派对模式", "开启", "${LIMIT_2}金币动画", RoomDataCenter.getInstance().roomId
                    )
                )
                // Same pattern as the first tier, with LIMIT_2 as the threshold.
                RoomDataCenter.getInstance().config?.animLimit = "2"
                update(LIMIT_2)
            } else {
                AppApi.uploadBehavior(
                    "聊天室页面",
                    null,
                    "点击",
                    "派对模式",
                    "关闭",
                    "${LIMIT_2}金币动画",
                    RoomDataCenter.getInstance().roomId
                )
                update(LIMIT_0)
            }
        }
        requireView().findViewById<SwitchButton>(R.id.limit3Switch).setOnClickListener {
            if (requireView().findViewById<SwitchButton>(R.id.limit3Switch).isChecked) {
                AppApi.uploadBehavior(
                    "聊天室页面", null, "点击", *arrayOf<String?>(
                        "派对模式", "开启", "${LIMIT_3}金币动画", RoomDataCenter.getInstance().roomId
                    )
                )
                RoomDataCenter.getInstance().config?.animLimit = "2"
                update(LIMIT_3)
            } else {
                AppApi.uploadBehavior(
                    "聊天室页面",
                    null,
                    "点击",
                    "派对模式",
                    "关闭",
                    "${LIMIT_3}金币动画",
                    RoomDataCenter.getInstance().roomId
                )
                update(LIMIT_0)
            }
        }
        requireView().findViewById<SwitchButton>(R.id.giftLimitSwitch).setOnClickListener {
            // The gift and mount handlers take the switch's checked state as is; neither one
            // redraws the switches itself, which happens only through onConfigChange.
            updateGift(requireView().findViewById<SwitchButton>(R.id.giftLimitSwitch).isChecked)
        }
        requireView().findViewById<SwitchButton>(R.id.mountLimitSwitch).setOnClickListener {
            updateMount(requireView().findViewById<SwitchButton>(R.id.mountLimitSwitch).isChecked)
        }
    }

    fun loadData() {
        // The stored value is a comma list whose first three entries are integers. For example,
        // "20000,8000,2000" sets LIMIT_1 to 20000, LIMIT_2 to 8000 and LIMIT_3 to 2000, and any
        // extra entries are ignored. A null result becomes the text "null". That text, a shorter
        // list or a non-numeric entry throws, and the error is logged; limits parsed before the
        // failure keep their new values and the rest keep their defaults.
        try {
            with(
                MMKVUtil.getInstance().decodePrimitive(
                    "chatRoomGiftLimitOpts",
                    String::class.java
                ).toString().split(",")
            ) {
                if (this.isNotEmpty()) {
                    LIMIT_1 = this[0].toInt()
                    LIMIT_2 = this[1].toInt()
                    LIMIT_3 = this[2].toInt()
                }
            }
        } catch (e: Exception) {
            logWTF(e.message)
        }
        // Draws the switches from the current config before registering, so they are correct even
        // if no change is reported later.
        onConfigChange()
        RoomDataObserver.getInstance().registerRoomConfigListenerObserver(this, true)
        // The string resource holds a literal ${gold} placeholder; with the defaults, limit1Tv
        // shows 10000 in its place.
        requireView().findViewById<TextView>(R.id.limit1Tv).text =
            context?.getString(R.string.room_config_limit)?.replace("\${gold}", LIMIT_1.toString())
        requireView().findViewById<TextView>(R.id.limit2Tv).text =
            context?.getString(R.string.room_config_limit)?.replace("\${gold}", LIMIT_2.toString())
        requireView().findViewById<TextView>(R.id.limit3Tv).text =
            context?.getString(R.string.room_config_limit)?.replace("\${gold}", LIMIT_3.toString())
    }

    /**
     * A tier switch is checked only when animLimitNum equals its limit exactly, so 0 unchecks all
     * three. The gift and mount switches are off only for "1" (limited: those animations don't
     * play). A null config turns every switch off.
     */
    override fun onConfigChange() {
        // With the default limits, an animLimitNum of 5000 checks only the second tier and 7000
        // checks none; equal limits loaded from storage would check more than one tier.
        val roomConfig = RoomDataCenter.getInstance().config
        requireView().findViewById<SwitchButton?>(R.id.limit1Switch)
            ?.setChecked(roomConfig != null && roomConfig.animLimitNum == LIMIT_1)
        requireView().findViewById<SwitchButton?>(R.id.limit2Switch)
            ?.setChecked(roomConfig != null && roomConfig.animLimitNum == LIMIT_2)
        requireView().findViewById<SwitchButton?>(R.id.limit3Switch)
            ?.setChecked(roomConfig != null && roomConfig.animLimitNum == LIMIT_3)
        // 礼物动画总开关
        requireView().findViewById<SwitchButton?>(R.id.giftLimitSwitch)
            ?.setChecked(roomConfig != null && roomConfig.animLimit != "1")
        // 座驾动画总开关
        requireView().findViewById<SwitchButton?>(R.id.mountLimitSwitch)
            ?.setChecked(roomConfig != null && roomConfig.mountLimit != "1")
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Unregisters the listener added in loadData, so config changes no longer touch this view
        // after it is gone.
        RoomDataObserver.getInstance().registerRoomConfigListenerObserver(this, false)
    }

    fun requestUpdate() {
        // Sends the whole config as JSON, not just the changed field. Callers change
        // RoomDataCenter's config first, and no branch below restores it if the request fails.
        val config = toJson(RoomDataCenter.getInstance().config)
        showLoading()
        // AutoDispose ends the subscription with the dialog's lifecycle, so the callbacks below
        // are not run after that point.
        ChatRoomApi.roomUpdateConfig(RoomDataCenter.getInstance().roomId, config)
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(lifecycle)))
            .subscribe(object : DefaultSubscriber<Any?>() {
                // Every outcome hides the loading view before its toast: the server's message for
                // API errors, and a fixed string for network errors and success.
                override fun onApiError(code: Int, message: String?, result: Any?) {
                    hideLoading()
                    message.toast()
                }

                override fun onNetError(message: String?) {
                    hideLoading()
                    R.string.net_error.toast()
                }

                override fun onSuccess(result: Any?) {
                    hideLoading()
                    R.string.successfully.toast()
                }
            })
    }

    fun update(animLimitNum: Int) {
        // With a null config nothing is changed locally, but the request is still sent.
        val config = RoomDataCenter.getInstance().config
        config?.animLimitNum = animLimitNum
        requestUpdate()
    }

    fun updateGift(open: Boolean) {
        // Logs opening or closing all gift animations for this room before the config is changed.
        if (open) {
            AppApi.uploadBehavior(
                "聊天室页面", null, "点击", "派对模式",
                "开启", "所有礼物动画", RoomDataCenter.getInstance().roomId
            )
        } else {
            AppApi.uploadBehavior(
                "聊天室页面", null, "点击", "派对模式",
                "关闭", "所有礼物动画", RoomDataCenter.getInstance().roomId
            )
        }
        // "2" opens all gift animations and "1" closes them. Either way the tier limit resets to
        // 0, unchecking every tier switch.
        val animLimitNum = if (open) "2" else "1"
        // Both fields are set before requestUpdate serializes the config, so one request carries
        // both.
        RoomDataCenter.getInstance().config?.animLimitNum = 0
        RoomDataCenter.getInstance().config?.animLimit = animLimitNum
        requestUpdate()
    }

    fun updateMount(open: Boolean) {
        // Logs the mount-animation choice; afterwards only mountLimit is changed before the config
        // is sent.
        if (open) {
            AppApi.uploadBehavior(
                "聊天室页面", null, "点击", "派对模式",
                "开启", "座驾动画", RoomDataCenter.getInstance().roomId
            )
        } else {
            AppApi.uploadBehavior(
                "聊天室页面", null, "点击", "派对模式",
                "关闭", "座驾动画", RoomDataCenter.getInstance().roomId
            )
        }
        // "2" shows mount animations and "1" hides them. animLimit and animLimitNum are left
        // untouched.
        val mountLimit = if (open) "2" else "1"
        RoomDataCenter.getInstance().config?.mountLimit = mountLimit
        requestUpdate()
    }

}
