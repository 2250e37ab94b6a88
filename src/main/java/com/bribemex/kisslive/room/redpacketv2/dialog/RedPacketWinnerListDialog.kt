/*
 * Bottom-sheet dialog that fetches and lists the users who received a given red packet. The caller
 * sets redPacketId before the dialog's init runs. init then wires a tap-to-close root and starts
 * the request. The request shows an animated loading image and subscribes to the roster API, and
 * the subscription is disposed with the dialog's lifecycle. On success it fills the RecyclerView,
 * and on API or network failure it shows a toast; in every case the loading image is hidden.
 */
package com.bribemex.kisslive.room.redpacketv2.dialog

import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.github.penfeizhou.animation.webp.WebPDrawable
import com.github.penfeizhou.animation.loader.AssetStreamLoader
import cn.dranovel.other.utils.SimpleFastDoubleClick
import com.bribemex.kisslive.R
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.net.apis.ChatRoomApi
import com.bribemex.kisslive.net.bean.resp.RespRedEnvelopesReceiveRoster
import com.bribemex.kisslive.net.bean.resp.RespRedEnvelopesReceiveRoster.ReceiveRosterEntity
import com.bribemex.kisslive.net.okhttp.def.DefaultSubscriber
import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.room.redpacketv2.adapter.VCRRedPacketWinnerListAdapter
import com.bribemex.kisslive.ui.widget.dialog.BaseBottomAnimDialog
import com.bribemex.kisslive.util.clear
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.toast
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import com.bribemex.kisslive.util.visible

@Layout(R.layout.dialog_red_packet_winner_list)
class RedPacketWinnerListDialog : BaseBottomAnimDialog() {

    /**
     * Must be assigned before init; a blank value, such as the default empty string, makes the
     * dialog close without loading.
     */
    var redPacketId: String = ""

    override fun init() {
        if (redPacketId.isBlank()) {
            dismissAllowingStateLoss()
            return
        }
        requireView().findViewById<RelativeLayout>(R.id.rootView)?.setOnClickListener {
            // Taps that come too quickly in a row are ignored, so a double tap does not try to
            // dismiss twice.
            if (SimpleFastDoubleClick.isFastDoubleClick()) {
                return@setOnClickListener
            }
            dismissAllowingStateLoss()
        }
        loadWinners()
    }

    private fun loadWinners() {
        showLoading()
        // AutoDispose ties the subscription to the lifecycle, so no callback reaches the views
        // after the dialog has gone.
        ChatRoomApi.envelopesReceiveRoster(redPacketId).`as`(AutoDispose.autoDisposable(
            AndroidLifecycleScopeProvider.from(lifecycle)))
            .subscribe(object : DefaultSubscriber<RespRedEnvelopesReceiveRoster>() {
                override fun onApiError(code: Int, message: String?, data: Any?) {
                    toast(message)
                    hideLoading()
                }

                override fun onNetError(message: String?) {
                    toast(R.string.net_error)
                    hideLoading()
                }

                // A null response body is handled as a network error, which shows the generic
                // net_error toast and hides the loader.
                override fun onSuccess(data: RespRedEnvelopesReceiveRoster?) {
                    data?.let {
                        hideLoading()
                        // A null roster becomes an empty list, which shows the empty-state layout
                        // instead of rows.
                        initWinnersListView(data.receiveRoster?.toList() ?: emptyList())
                    } ?: onNetError("data exception")
                }

            })
    }

    private fun showLoading() {
        // The loader is built from the room controller's context. If that context is missing, the
        // chain stops and no loading image is shown.
        RoomDataCenter.getInstance().controller.mContext?.get()?.let {
            AssetStreamLoader(it, "loading.webp")
        }?.let {
            WebPDrawable(it)
        }?.let {
            requireView().findViewById<AppCompatImageView>(R.id.loadingView)?.setImageDrawable(it)
            requireView().findViewById<AppCompatImageView>(R.id.loadingView)?.visible()
        }
    }

    private fun hideLoading() {
        requireView().findViewById<AppCompatImageView>(R.id.loadingView)?.clear()
        requireView().findViewById<AppCompatImageView>(R.id.loadingView)?.gone()
    }

    private fun initWinnersListView(data: List<ReceiveRosterEntity>) {
        if (data.isEmpty()) {
            // The empty-state layout and the list are set up together, so an empty result still
            // gets an adapter with zero rows.
            requireView().findViewById<LinearLayout>(R.id.emptyLay).visible()
        } else {
            requireView().findViewById<LinearLayout>(R.id.emptyLay).gone()
        }
        requireView().findViewById<RecyclerView>(R.id.recyclerView).let {
            it.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            it.adapter = VCRRedPacketWinnerListAdapter(data)
        }
    }
}
