/*
 * Shows a bottom dialog listing the current room admins and lets the user drop one of them. init
 * calls loadData, which shows an animated WebP loading image, queries the admins of the room id
 * held by RoomDataCenter, and passes the result to update. update either reveals the empty-state
 * views or builds an AdminManageListAdapter whose callback opens a confirm dialog that cannot be
 * dismissed by touching outside it. Confirming calls the room controller's updateAdmin with false;
 * on success it toasts and closes this dialog, and on failure it only toasts. Query errors toast
 * and dismiss the dialog immediately.
 */
package com.bribemex.kisslive.ui.widget.dialog

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bribemex.kisslive.R
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.net.apis.ChatRoomApi
import com.bribemex.kisslive.net.bean.resp.RespQueryAdmin
import com.bribemex.kisslive.net.okhttp.def.DefaultSubscriber
import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.room.model.RoomUser
import com.bribemex.kisslive.ui.adapter.AdminManageListAdapter
import com.bribemex.kisslive.util.CollectionUtil
import com.bribemex.kisslive.util.ViewUtil
import com.bribemex.kisslive.util.clear
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.toast
import com.bribemex.kisslive.util.visible
import com.github.penfeizhou.animation.loader.AssetStreamLoader
import com.github.penfeizhou.animation.webp.WebPDrawable

@Layout(R.layout.dialog_room_admin_manage)
class RoomAdminManageDialog : BaseBottomAnimDialog() {

    private fun loadData() {
        // showLoading returns early when the controller has no context, so the list can load
        // without any loading image appearing.
        showLoading()
        ChatRoomApi.queryAdmin(RoomDataCenter.getInstance().roomId)
            .`as`(
                com.uber.autodispose.AutoDispose.autoDisposable(
                    com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider.from(
                        this
                    )
                )
            )
            .subscribe(object : DefaultSubscriber<RespQueryAdmin>() {
                override fun onSuccess(t: RespQueryAdmin?) {
                    // A null body is routed to onNetError, so it toasts and dismisses just like a
                    // network failure.
                    if (null != t) {
                        // A null admin list becomes an empty list, so update shows the empty
                        // state; the loading image is hidden only after update returns.
                        update(t.list?.toList() ?: emptyList())
                        hideLoading()
                    } else {
                        onNetError(null)
                    }
                }

                override fun onApiError(code: Int, msg: String?, data: Any?) {
                    toast(msg)
                    dismissAllowingStateLoss()
                }

                override fun onNetError(msg: String?) {
                    toast(R.string.net_error)
                    dismissAllowingStateLoss()
                }
            })
    }

    private fun showLoading() {
        val mContext = RoomDataCenter.getInstance().controller.mContext?.get() ?: return

        // The animation is decoded from the loading.webp asset each time showLoading runs.
        val loadingDrawable =
            WebPDrawable(AssetStreamLoader(mContext, "loading.webp"))
        requireView().findViewById<AppCompatImageView>(R.id.loadingView)
            ?.setImageDrawable(loadingDrawable)
        requireView().findViewById<AppCompatImageView>(R.id.loadingView)?.visible()
    }

    /**
     * Also called from the updateAdmin callback, which is why this is internal rather than
     * private.
     */
    internal fun hideLoading() {
        requireView().findViewById<AppCompatImageView>(R.id.loadingView)?.clear()
        requireView().findViewById<AppCompatImageView>(R.id.loadingView)?.gone()
    }

    private fun update(list: List<RoomUser>?) {
        // On an empty list no adapter is attached; only the empty image and text are made visible.
        if (list == null || CollectionUtil.isEmpty(list)) {
            requireView().findViewById<ImageView?>(R.id.emptyIv)?.visibility = View.VISIBLE
            requireView().findViewById<TextView?>(R.id.emptyTv)?.visibility = View.VISIBLE
            return
        }
        // The callback receives the tapped row's user id; a null id is sent to updateAdmin as an
        // empty string.
        val adapter = AdminManageListAdapter(list) { userId ->
            val confirmDialog = DialogProvider.showCommonDialog(
                resources.getString(R.string.room_admin_manage_title),
                resources.getString(R.string.room_admin_manage_desc),
                resources.getString(R.string.confirm),
                resources.getString(R.string.cancel),
                object : CommonDialog.ConfirmCallback {
                    override fun onConfirm() {
                        RoomDataCenter.getInstance().controller.updateAdmin(
                            userId ?: "",
                            false
                        ) {
                            // On failure the dialog stays open with the list intact, so the user
                            // can try again.
                            hideLoading()
                            if (it) {
                                toast(R.string.successfully)
                                dismissAllowingStateLoss()
                            } else {
                                toast(R.string.net_error)
                            }
                        }
                    }
                },
                object : CommonDialog.CancelCallback {
                    override fun onCancel() {
                        // no-op
                    }
                })
            confirmDialog.apply {
                // Both flags make the confirm dialog ignore back-press and outside taps, so the
                // user must choose confirm or cancel.
                mCancelable = false
                mCanceledOnTouchOutside = false
            }
            // Showing it on childFragmentManager ties the confirm dialog's lifetime to this
            // dialog.
            confirmDialog.show(childFragmentManager, "roomInfoSet")
        }
        adapter.setOnItemClickListener { _, _, position ->
            adapter.click(position)
        }
        // The layout manager is set before the adapter on the next line, giving a vertical,
        // non-reversed list.
        requireView().findViewById<RecyclerView>(R.id.recyclerView)?.apply {
            layoutManager = LinearLayoutManager(
                this@RoomAdminManageDialog.context,
                LinearLayoutManager.VERTICAL,
                false
            )
        }
        requireView().findViewById<RecyclerView>(R.id.recyclerView)?.adapter = adapter
        ViewUtil.setNoFlash(requireView().findViewById<RecyclerView>(R.id.recyclerView))
    }

    override fun init() {
        loadData()
    }
}
