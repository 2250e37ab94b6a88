/*
 * Confirms sending a room circle invitation. `init` wires the close, cancel and send buttons and
 * immediately calls `loadData`, which fetches the online member count and gold price for the
 * current room. Send stays inert until that fetch succeeds, and then `sendInvite` posts the
 * invitation. Both requests go through AutoDispose tied to this dialog's lifecycle. Loading and
 * failed loading close the dialog, while a failed send usually keeps it open for another try.
 */
package com.bribemex.kisslive.ui.widget.dialog

import android.text.Spannable
import android.text.SpannableStringBuilder
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import cn.dranovel.other.utils.SimpleFastDoubleClick
import com.bribemex.kisslive.R
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.net.apis.ChatRoomApi
import com.bribemex.kisslive.net.bean.resp.RespGetRoomInvitationInfoEntity
import com.bribemex.kisslive.net.okhttp.def.DefaultSubscriber
import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.ui.view.VerticalImageSpan
import com.bribemex.kisslive.util.behavior
import com.bribemex.kisslive.util.clear
import com.bribemex.kisslive.util.getDpInt
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.toast
import com.bribemex.kisslive.util.visible
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import com.github.penfeizhou.animation.loader.AssetStreamLoader
import com.github.penfeizhou.animation.webp.WebPDrawable

@Layout(R.layout.dialog_invite_online_room_circle_members)
class InviteOnlineRoomCircleMembersDialog : BaseDialog() {

    /**
     * Set only when the invitation info arrives with content. Until then taps on the send button
     * are ignored.
     */
    private var isLoadDataSuccess = false

    /**
     * The loading WebP is loaded from assets using the room controller's context. If that context
     * is gone, no loading indicator appears.
     */
    private fun showLoading() {
        RoomDataCenter.instance.controller.mContext?.get()?.let {
            val drawable = WebPDrawable(AssetStreamLoader(it, "loading.webp"))
            requireView().findViewById<AppCompatImageView?>(R.id.loadingView)
                ?.apply {
                    setImageDrawable(drawable)
                }
            requireView().findViewById<AppCompatImageView?>(R.id.loadingView)
                ?.apply {
                    visible(this)
                }
        }
    }

    /**
     * The image is cleared before hiding, so the animated drawable does not stay attached to the
     * hidden view.
     */
    private fun hideLoading() {
        requireView().findViewById<AppCompatImageView?>(R.id.loadingView)
            ?.apply {
                clear(this)
            }
        requireView().findViewById<AppCompatImageView?>(R.id.loadingView)
            ?.apply {
                gone(this)
            }
    }

    override fun init() {
        requireView().findViewById<TextView?>(R.id.onlineTxt)?.apply {
            text = getString(R.string.online) + "："
        }

        requireView().findViewById<ImageView?>(R.id.closeImg)?.apply {
            setOnClickListener {
                // Rapid repeated taps are dropped so the dialog is not dismissed twice.
                if (SimpleFastDoubleClick.isFastDoubleClick()) {
                    return@setOnClickListener
                }
                this@InviteOnlineRoomCircleMembersDialog.dismissAllowingStateLoss()
            }
        }

        requireView().findViewById<TextView?>(R.id.cancelBtn)?.apply {
            setOnClickListener {
                if (SimpleFastDoubleClick.isFastDoubleClick()) {
                    return@setOnClickListener
                }
                this@InviteOnlineRoomCircleMembersDialog.dismissAllowingStateLoss()
            }
        }

        requireView().findViewById<TextView?>(R.id.sendBtn)?.apply {
            setOnClickListener {
                if (SimpleFastDoubleClick.isFastDoubleClick()) {
                    return@setOnClickListener
                }

                // This blocks sending before the price and member count are known, including while
                // `loadData` is still running.
                if (!isLoadDataSuccess) return@setOnClickListener
                sendInvite()
            }
        }

        loadData()
    }

    private fun loadData() {
        showLoading()
        // AutoDispose stops delivering results once the dialog's lifecycle ends, so callbacks do
        // not touch views of a closed dialog.
        ChatRoomApi.getRoomInvitationInfo(RoomDataCenter.instance.roomId)
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
            .subscribe(object :
                DefaultSubscriber<RespGetRoomInvitationInfoEntity>() {
                override fun onSuccess(data: RespGetRoomInvitationInfoEntity?) {
                    // A null response or null content is handled like a network failure: a toast
                    // is shown and the dialog closes.
                    data?.content?.apply content@{
                        isLoadDataSuccess = true
                        hideLoading()
                        requireView().findViewById<TextView>(R.id.onlineMemberCountTxt)?.apply {
                            text = this@content.clubOnlineUserNum
                        }
                        setSendBtnTxt(this@content.gold)
                    } ?: kotlin.run {
                        onNetError(null)
                    }
                }

                // Failing to load the invitation info closes the dialog, because nothing useful
                // can be sent without it.
                override fun onApiError(error: Int, msg: String?, data: Any?) {
                    toast(msg)
                    this@InviteOnlineRoomCircleMembersDialog.dismissAllowingStateLoss()
                }

                override fun onNetError(msg: String?) {
                    toast(R.string.net_error)
                    this@InviteOnlineRoomCircleMembersDialog.dismissAllowingStateLoss()
                }
            })
    }

    private fun sendInvite() {
        showLoading()
        ChatRoomApi.sendRoomInvitation(RoomDataCenter.instance.roomId)
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
            .subscribe(object :
                DefaultSubscriber<Any>() {
                // A successful send just closes the dialog. No confirmation is shown here.
                override fun onSuccess(data: Any?) {
                    this@InviteOnlineRoomCircleMembersDialog.dismissAllowingStateLoss()
                }

                // Unlike loading, a failed send hides the spinner and leaves the dialog open,
                // except for the case below.
                override fun onApiError(error: Int, msg: String?, data: Any?) {
                    toast(msg)
                    hideLoading()
                    // For this code the dialog closes first, then the top-up screen is opened with
                    // reason "1", and the popup is logged through `behavior`.
                    if (error == 32340) {//32340(余额不足)
                        this@InviteOnlineRoomCircleMembersDialog.dismissAllowingStateLoss()
                        val controller = RoomDataCenter.instance.controller
                        controller.showPayGold(
                            "1" //1：余额不足
                        )
                        //余额不足
                        //弹框埋点
                        behavior(
                            "聊天室页面",
                            true, //弹框是否为用户主动操作触发【true/false】
                            "发送进厅邀请",//弹框名称
                            "余额不足",//弹框返回
                        )
                    }
                }

                // A network failure while sending keeps the dialog open so the user can tap send
                // again.
                override fun onNetError(msg: String?) {
                    toast(R.string.net_error)
                    hideLoading()
                }
            })
    }

    /**
     * Builds a label such as "Send（50 coin）" with a gold icon. A null price leaves the button text
     * unchanged.
     */
    private fun setSendBtnTxt(gold: String?) {
        gold?.let { gold ->
            requireView().findViewById<TextView?>(R.id.sendBtn)
                ?.apply {
                    val spannableStringBuilder = SpannableStringBuilder().apply {
                        append(getString(R.string.send) + "（" + gold)
                        val imageSpan = VerticalImageSpan(
                            this@InviteOnlineRoomCircleMembersDialog.context,
                            R.mipmap.ic_transfer_gold
                        ).apply {
                            setImageSize(getDpInt(20), getDpInt(20))
                        }
                        // The space appended next is what the icon span covers. With "Send" and
                        // gold "50", the text "Send（50" has length 7, so the span runs from 7 to 8
                        // over that single space, and "）" follows it.
                        val length: Int = length
                        append(" ")
                        setSpan(
                            imageSpan,
                            length,
                            this.length,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                        append("）")
                    }
                    this@apply.text = spannableStringBuilder
                }
        }
    }


    /**
     * Runs on every start, so tapping outside or pressing back always cancels this dialog.
     */
    override fun onStart() {
        super.onStart()
        dialog?.setCancelable(true)
        dialog?.setCanceledOnTouchOutside(true)
    }
}
