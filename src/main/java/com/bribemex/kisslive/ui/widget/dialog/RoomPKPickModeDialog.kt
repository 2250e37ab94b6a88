/*
 * Shows a bottom dialog where the user picks one of two PK modes, each shown as a tappable image.
 * init first paints both images from URLs cached in MMKV, or from bundled mipmaps when nothing is
 * cached. It then shows or hides the invite red point and asks the server for the current room's
 * start config. If a PK is already running, the response closes the dialog. Otherwise it swaps in
 * any newer image URLs and caches them for the next opening. Tapping an image opens the matching
 * start dialog and stores it on the room controller, and an EventBus event re-checks the red
 * point.
 */
package com.bribemex.kisslive.ui.widget.dialog

import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import cn.dranovel.simple_network_engine.other.DebugLog
import com.bribemex.kisslive.R
import com.bribemex.kisslive.engine.provider.UserAccountProvider
import com.bribemex.kisslive.eventbus.EventDismissPKInviteRedPoint
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.net.apis.PkApi
import com.bribemex.kisslive.net.bean.resp.RespPkStartConfig
import com.bribemex.kisslive.net.bean.resp.RespPkStartConfigEntity
import com.bribemex.kisslive.net.okhttp.def.DefaultSubscriber
import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.util.Constants
import com.bribemex.kisslive.util.behavior
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.load
import com.bribemex.kisslive.util.toast
import com.bribemex.kisslive.util.visible
import com.bribemex.kisslive.util.mmkv.MMKVUtil
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

@Layout(R.layout.dialog_pk_pick_mode)
class RoomPKPickModeDialog : BaseBottomAnimTransparentDialog() {
    /**
     * MMKV keys that hold the last image URLs the server sent for the two modes; each key's value
     * is the same as its name.
     */
    companion object {
        @JvmStatic
        val r2rModeImgUrl = "r2rModeImgUrl"

        @JvmStatic
        val p2pModeImgUrl = "p2pModeImgUrl"
    }

    /**
     * The cache arguments are the URLs init already displayed, so an image is reloaded and
     * re-saved only when the server sends a non-blank URL that differs from it.
     */
    private fun requestPkStartConfig(
        roomId: String,
        r2rModeImgUrlCache: String,
        p2pModeImgUrlCache: String
    ) {
        // AutoDispose ties the request to this dialog's lifecycle, so the subscription is disposed
        // by that lifecycle instead of outliving the dialog.
        PkApi.getPkStartConfig(roomId)
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this.lifecycle)))
            .subscribe(object : DefaultSubscriber<RespPkStartConfigEntity>() {
                override fun onSuccess(entity: RespPkStartConfigEntity?) {
                    DebugLog.e("QXGCUGGXDFJGXTH", "_")
                    DebugLog.e("QXGCUGGXDFJGXTH", "请求 roomPK/inlet 接口 --> success --> ")

                    // A null entity or null content goes to onNetError, which only logs, and the
                    // method returns without touching any view.
                    val data: RespPkStartConfig =
                        entity?.content ?: run {
                            onNetError("data exception")
                            return
                        }

                    // Either flag means a PK is already running: the controller hides its PK
                    // dialog, a toast appears and this dialog closes, so no mode can be picked.
                    if (data.flag == Constants.PkStatusFlag.inviteInPk.value || data.flag == Constants.PkStatusFlag.roomIsInPk.value) {
                        RoomDataCenter.instance.controller.hidePkDialog()
                        toast(R.string.title_is_pking)
                        this@RoomPKPickModeDialog.dismissAllowingStateLoss()

                    } else {
                        // Example: the cache is blank and the server sends a non-blank URL, so the
                        // image loads it and the URL is saved; if the next opening receives the
                        // same URL, nothing reloads. A blank server URL keeps whatever init
                        // showed.
                        if (!data.crossRoom?.crossRoomImg.isNullOrBlank() && r2rModeImgUrlCache != data.crossRoom?.crossRoomImg) {
                            view!!.findViewById<AppCompatImageView>(R.id.r2rModeImg)
                                .load(data.crossRoom?.crossRoomImg)
                            MMKVUtil.instance.encodePrimitive(
                                r2rModeImgUrl, data.crossRoom?.crossRoomImg ?: ""
                            )
                        }

                        // Same rule as above, applied to the in-room image and its own key.
                        if (!data.insideRoom?.insideRoomImg.isNullOrBlank() && p2pModeImgUrlCache != data.insideRoom?.insideRoomImg) {
                            view!!.findViewById<AppCompatImageView>(R.id.p2pModeImg)
                                .load(data.insideRoom?.insideRoomImg)
                            MMKVUtil.instance.encodePrimitive(
                                p2pModeImgUrl, data.insideRoom?.insideRoomImg ?: ""
                            )
                        }

                    }


                }

                // Both failure callbacks only log; the images stay as init set them and the dialog
                // stays open.
                override fun onApiError(code: Int, message: String?, data: Any?) {
                    DebugLog.e("QXGCUGGXDFJGXTH", "_")
                    DebugLog.e(
                        "QXGCUGGXDFJGXTH",
                        "请求 roomPK/inlet 接口 --> failed --> "
                    )
                }

                override fun onNetError(message: String?) {
                    DebugLog.e("QXGCUGGXDFJGXTH", "_")
                    DebugLog.e("QXGCUGGXDFJGXTH", "请求 roomPK/inlet 接口 --> failed --> ")
                }

            })
    }

    /**
     * EventBus throws if a subscriber registers twice, so registration is skipped when this
     * instance is already registered.
     */
    override fun init() {
        behavior("聊天室页面", false, "PK发起页面")


        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }

        // A missing or non-String stored value becomes an empty string, which sends the branches
        // below to the bundled mipmaps.
        val r2rModeImgUrlCache =
            MMKVUtil.instance.decodePrimitive(r2rModeImgUrl, String::class.java) as? String ?: ""
        val p2pModeImgUrlCache =
            MMKVUtil.instance.decodePrimitive(p2pModeImgUrl, String::class.java) as? String ?: ""

        if (r2rModeImgUrlCache.isNotBlank()) {
            view!!.findViewById<AppCompatImageView>(R.id.r2rModeImg)
                .load(r2rModeImgUrlCache)
        } else {
            view!!.findViewById<AppCompatImageView>(R.id.r2rModeImg)
                ?.setImageResource(R.mipmap.ic_pk_mode_r2r)
        }

        if (p2pModeImgUrlCache.isNotBlank()) {
            view!!.findViewById<AppCompatImageView>(R.id.p2pModeImg)
                .load(p2pModeImgUrlCache)
        } else {
            view!!.findViewById<AppCompatImageView>(R.id.p2pModeImg)
                ?.setImageResource(R.mipmap.ic_pk_mode_p2p)
        }

        showR2RInviteRedPoint()

        // A null room id is sent as an empty string, and the URLs just displayed are passed along
        // so the response can skip a redundant reload.
        requestPkStartConfig(
            RoomDataCenter.instance.roomId ?: "",
            r2rModeImgUrlCache,
            p2pModeImgUrlCache
        )

        // Both click handlers log the tap through behavior, then open the start dialog only while
        // the controller still holds a live activity, and store the new dialog on the controller.
        view!!.findViewById<AppCompatImageView>(R.id.r2rModeImg)?.setOnClickListener {
            behavior(
                "聊天室页面",
                true,
                "PK发起页面",
                "跨房间PK"
            )

            RoomDataCenter.instance.controller.mContext?.get()?.let { activity ->
                val dialog = RoomPkR2RStartDialog()
                dialog.show(activity.supportFragmentManager, "StartR2RPK", activity)
                RoomDataCenter.instance.controller.roomPkR2RStartDialog = dialog
            }
        }

        view!!.findViewById<AppCompatImageView>(R.id.p2pModeImg)?.setOnClickListener {
            behavior(
                "聊天室页面",
                true,
                "PK发起页面",
                "房间内PK"
            )

            RoomDataCenter.instance.controller.mContext?.get()?.let { activity ->
                val dialog = RoomPKP2PStartDialog()
                dialog.show(activity.supportFragmentManager, "StartP2PPK", activity)
                RoomDataCenter.instance.controller.roomPkP2PStartDialog = dialog
            }
        }
    }

    /**
     * The red point flag is stored per user: the key appends the current user id (empty when
     * null). Any non-blank stored value shows the point; a missing or blank value hides it.
     */
    private fun showR2RInviteRedPoint() {
        // 小红点
        val showPkR2RRedPointTag = MMKVUtil.instance.decodePrimitive(
            "showPkR2RRedPointTag${UserAccountProvider.instance().userId ?: ""}",
            String::class.java
        ) as? String ?: ""
        if (showPkR2RRedPointTag.isNotBlank()) {
            view!!.findViewById<View?>(R.id.pkR2RInviteRedPoint)?.visible()
        } else {
            view!!.findViewById<View?>(R.id.pkR2RInviteRedPoint)?.gone()
        }
    }

    /**
     * Re-reads the per-user flag each time the event is posted, so the red point follows changes
     * made elsewhere while this dialog is open.
     */
    @Subscribe()
    fun onEvent(event: EventDismissPKInviteRedPoint) {
        showR2RInviteRedPoint()
    }

}
