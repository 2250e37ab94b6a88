/*
 * Shows the members of the current room in a list and lets the user kick any member except
 * themselves. init wires the close icon and calls loadData, whose success path passes the member
 * list to bindData, which builds a UserAdapter. Tapping a row's settings icon opens a filter
 * dialog, and choosing the kick-out option calls kick. kick asks the server to remove the member,
 * mirrors the kick in the NIM chat room when that IM backend is active, and then drops the row.
 * showLoading and hideLoading wrap every request with an animated WebP spinner. AutoDispose ties
 * both requests to this dialog's lifecycle.
 */
package com.bribemex.kisslive.ui.widget.dialog

import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.dranovel.simple_network_engine.other.DebugLog
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bribemex.kisslive.R
import com.bribemex.kisslive.engine.provider.UserAccountProvider
import com.bribemex.kisslive.im.manager.IMManager
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.net.apis.ChatRoomApi
import com.bribemex.kisslive.net.bean.resp.RespAgoraMemberList
import com.bribemex.kisslive.net.bean.resp.RespKickAgoraResult
import com.bribemex.kisslive.net.okhttp.def.DefaultSubscriber
import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.ui.widget.TouchDownImageView
import com.bribemex.kisslive.util.clear
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.load
import com.bribemex.kisslive.util.toastNow
import com.bribemex.kisslive.util.visible
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.RequestCallback
import com.netease.nimlib.sdk.chatroom.ChatRoomService
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import com.github.penfeizhou.animation.loader.AssetStreamLoader
import com.github.penfeizhou.animation.webp.WebPDrawable

@Layout(R.layout.dialog_seat_user_manage)
class RoomSeatUsersManageDialog : BaseDialog() {

    /**
     * Set only by bindData once the member list has loaded. While it is null, the row removal in
     * kick does nothing.
     */
    private var userAdapter: UserAdapter? = null

    private fun bindData(data: RespAgoraMemberList) {
        // A fresh adapter is built on each successful load, and the kick listener is attached to
        // it before it is given to the RecyclerView.
        userAdapter = UserAdapter(data.memberList).apply {
            this.kickListener = object : UserAdapter.KickListener {
                override fun showKick(userId: String, identityId: String, position: Int) {
                    val listener = object : CommonFilterDialog.OnSelectListener {
                        override fun onSelect(what: String) {

                            // The chosen label is compared with the localized kick-out string, so
                            // any other option does nothing. If the context is gone the right side
                            // is null, and no kick happens.
                            if (what == context?.getString(R.string.seat_kick_out)) {
                                kick(userId, identityId, position)
                            }

                        }
                    }
                    // Shown on childFragmentManager, so the filter dialog belongs to this dialog's
                    // fragments.
                    DialogProvider.createFilterDialog(listener, context?.getString(R.string.seat_kick_out))
                        .show(childFragmentManager, "setting", activity)

                }
            }
        }
        // Only reached from loadData's success callback, which runs after init, so the view exists
        // when requireView is called.
        requireView().findViewById<RecyclerView>(R.id.recyclerView)?.apply {
            layoutManager = LinearLayoutManager(this.context, LinearLayoutManager.VERTICAL, false)
            adapter = userAdapter
        }
    }

    /**
     * The server call is keyed by identityId and the roomId, while the NIM kick below uses userId.
     * Callers must pass both for the same member.
     */
    fun kick(userId: String, identityId: String, position: Int) {
        showLoading()
        ChatRoomApi.kickOffAgora(identityId, RoomDataCenter.getInstance().roomId)
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
            .subscribe(object : DefaultSubscriber<RespKickAgoraResult>() {
                // On failure the spinner is hidden but the dialog stays open, unlike loadData,
                // which dismisses.
                override fun onApiError(code: Int, msg: String?, data: Any?) {
                    toastNow(msg)
                    hideLoading()
                }

                override fun onNetError(msg: String?) {
                    toastNow(R.string.net_error)
                    hideLoading()
                }

                override fun onSuccess(data: RespKickAgoraResult?) {
                    DebugLog.e("SWDSSSSIKQWB", "调用踢人接口成功 --> ret = : " + data?.ret)
                    // A null body or a ret that is false or null falls to the else branch.
                    if (data?.ret == true) {

                        // 调用云信踢人接口
                        if (IMManager.isNIM()) {
                            DebugLog.e(
                                "SWDSSSSIKQWB", "当前是云信环境, 调用云信API kickMember --> roomId = " +
                                    RoomDataCenter.getInstance().roomId + ", userId(被踢人账号) = " + userId
                            )
                            // The NIM kick is fire-and-forget. Its callback only logs, and the
                            // success toast and row removal below run without waiting for it.
                            NIMClient.getService(ChatRoomService::class.java)
                                .kickMember(RoomDataCenter.getInstance().roomId, userId, null)
                                .setCallback(object : RequestCallback<Void?> {
                                    override fun onSuccess(param: Void?) {
                                        DebugLog.e(
                                            "SWDSSSSIKQWB",
                                            "调用云信API kickMember onSuccess"
                                        )
                                    }

                                    override fun onFailed(code: Int) {
                                        DebugLog.e(
                                            "SWDSSSSIKQWB",
                                            "调用云信API kickMember onFailed --> code = $code"
                                        )
                                    }

                                    override fun onException(exception: Throwable?) {
                                        DebugLog.e(
                                            "SWDSSSSIKQWB",
                                            "调用云信API kickMember onException --> throwable = ${exception?.message}"
                                        )
                                    }
                                })
                        }

                        toastNow(R.string.successfully)
                        // position is the layoutPosition read when the settings icon was tapped.
                        // The row is looked up again here by userId, since earlier removals may
                        // have shifted that index.
                        val index = userAdapter?.data?.indexOfFirst { it.userId == userId } ?: -1
                        // indexOfFirst gives -1 when the member is no longer listed or the adapter
                        // is null, and then no row is removed.
                        if (index >= 0) userAdapter?.remove(index)
                        hideLoading()
                    } else {
                        // Reuses the network-error path, so a refused kick shows the generic
                        // network-error toast and hides the spinner.
                        onNetError(null)
                    }
                }
            })
    }

    private fun loadData() {
        showLoading()
        // A null channelId or roomId is sent as an empty string instead of skipping the request.
        ChatRoomApi.getAgoraMemberList(
            RoomDataCenter.getInstance().channelId ?: "",
            RoomDataCenter.getInstance().roomId ?: ""
        )
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
            .subscribe(object : DefaultSubscriber<RespAgoraMemberList>() {
                // Without a member list the dialog has nothing to show, so each failure path also
                // dismisses it.
                override fun onApiError(code: Int, msg: String?, data: Any?) {
                    toastNow(msg)
                    hideLoading()
                    dismissAllowingStateLoss()
                }

                override fun onNetError(msg: String?) {
                    toastNow(R.string.net_error)
                    hideLoading()
                    dismissAllowingStateLoss()
                }

                override fun onSuccess(data: RespAgoraMemberList?) {
                    if (data != null) {
                        bindData(data)
                        hideLoading()
                    } else {
                        // A null body is treated as a network failure, which toasts and dismisses.
                        onNetError(null)
                    }
                }

            })
    }


    /**
     * Does nothing when the controller's context is gone, and then no spinner is shown. Each call
     * sets a new WebPDrawable.
     */
    fun showLoading() {
        RoomDataCenter.getInstance().controller.mContext?.get()?.let { context ->
            WebPDrawable(AssetStreamLoader(context, "loading.webp")).also { drawable ->
                requireView().findViewById<AppCompatImageView?>(R.id.loadingView)?.setImageDrawable(
                    drawable
                )
            }
            // Sits inside the let, so the spinner view becomes visible only when a context was
            // found.
            requireView().findViewById<AppCompatImageView?>(R.id.loadingView)?.visible()
        }
    }

    /**
     * Unlike showLoading, this does not depend on the controller's context, so it always clears
     * the image and hides the view.
     */
    fun hideLoading() {
        requireView().findViewById<AppCompatImageView?>(R.id.loadingView)?.let { iv ->
            iv.clear()
        }
        requireView().findViewById<AppCompatImageView?>(R.id.loadingView)?.gone()
    }

    /**
     * The close listener is set before loadData, so the dialog can be dismissed while the list is
     * still loading.
     */
    override fun init() {
        requireView().findViewById<TouchDownImageView>(R.id.closeIv)?.setOnClickListener {
            dismissAllowingStateLoss()
        }
        loadData()
    }

    /**
     * Binds one row per member. It reports kick requests through kickListener and never removes
     * rows itself.
     */
    private class UserAdapter(data: List<RespAgoraMemberList.AgoraMember>) :
        BaseQuickAdapter<RespAgoraMemberList.AgoraMember, BaseViewHolder>(
            R.layout.item_agora_room_user, data
        ) {
        /**
         * Assigned in bindData right after construction. Taps before that would be ignored because
         * of the safe call.
         */
        var kickListener: KickListener? = null

        override fun convert(
            helper: BaseViewHolder?,
            item: RespAgoraMemberList.AgoraMember?
        ) {

            helper?.getView<AppCompatImageView>(R.id.imageView).load(item?.headImg)

            helper?.getTextView(R.id.name)?.let { name ->
                name.text = (item?.nickName)
            }

            helper?.let { holder ->
                holder.getView<View?>(R.id.settingIv)?.let { settingIv ->
                    if (item?.userId == UserAccountProvider.instance().getUserId()) {
                        settingIv.gone()
                    } else {
                        settingIv.visible()
                        // The click listener is set on every bind because rows are recycled, and
                        // it captures the item and holder of the current binding.
                        settingIv.setOnClickListener {
                            // holder.layoutPosition is read at tap time, not at bind time.
                            kickListener?.showKick(item!!.userId, item.identityId, holder.layoutPosition)
                        }
                    }
                }

            }

        }

        interface KickListener {
            // position == layoutPosition
            fun showKick(userId: String, identityId: String, position: Int)
        }
    }
}
