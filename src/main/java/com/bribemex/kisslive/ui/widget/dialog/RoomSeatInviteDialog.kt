/*
 * Lets the user pick one room member to invite onto a seat. update lists cached members who are
 * unseated, not the room manager and not the current user. It keeps the invite button disabled
 * until a row is tapped. invite logs a behavior event and sends the invite for the chosen user and
 * seatNum, which init reads from the "seatNum" argument. The request is bound to the dialog's
 * lifecycle through AutoDispose. An animated WebP loader is shown while the list is built and
 * while the request runs.
 */
package com.bribemex.kisslive.ui.widget.dialog

import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bribemex.kisslive.R
import com.bribemex.kisslive.engine.provider.UserAccountProvider
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.net.apis.AppApi
import com.bribemex.kisslive.net.apis.ChatRoomApi
import com.bribemex.kisslive.net.okhttp.def.DefaultSubscriber
import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.room.data.RoomMemberCache
import com.bribemex.kisslive.room.model.RoomUser
import com.bribemex.kisslive.ui.adapter.RoomSeatInviteAdapter
import com.bribemex.kisslive.ui.widget.TouchDownImageView
import com.bribemex.kisslive.ui.widget.TouchDownTextView
import com.bribemex.kisslive.util.CollectionUtil
import com.bribemex.kisslive.util.ViewUtil
import com.bribemex.kisslive.util.behavior
import com.bribemex.kisslive.util.clear
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.toast
import com.bribemex.kisslive.util.visible
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import com.github.penfeizhou.animation.loader.AssetStreamLoader
import com.github.penfeizhou.animation.webp.WebPDrawable

@Layout(R.layout.dialog_room_seat_invite)
class RoomSeatInviteDialog : BaseDialog() {
    /**
     * Sent with inviteSeat; init overwrites it from the arguments, so a value set before the
     * dialog is shown is replaced.
     */
    var seatNum: String? = null
    /**
     * Set by a row tap; update never clears it, so it keeps its value across refreshes.
     */
    var selectedUserId: String? = null

    private fun hideEmpty() {
        view?.findViewById<RecyclerView?>(R.id.recyclerView)?.visibility = View.VISIBLE
        view?.findViewById<Group?>(R.id.emptyGroup)?.visibility = View.GONE
    }

    private fun hideLoading() {
        view?.findViewById<AppCompatImageView?>(R.id.loadingView)?.clear()
        view?.findViewById<AppCompatImageView?>(R.id.loadingView)?.gone()
    }

    private fun invite() {
        showLoading()
        if (!selectedUserId.isNullOrEmpty()) {
            val roomInfo = RoomDataCenter.getInstance().roomInfo
            // Records the invite tap with the invited user and the room id before the request goes
            // out.
            AppApi.uploadBehavior(
                "聊天室页面",
                null,
                "点击",
                "点击邀请上麦",
                selectedUserId,
                null,
                roomInfo?.roomId
            )
            // AutoDispose disposes this subscription at the matching lifecycle end event, so the
            // callbacks stop once the dialog is torn down.
            ChatRoomApi.inviteSeat(
                RoomDataCenter.getInstance().roomId,
                selectedUserId,
                seatNum
            ).`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(object : DefaultSubscriber<Any>() {
                    override fun onSuccess(result: Any?) {
                        hideLoading()
                        toast(R.string.successfully)
                        // Only success closes the dialog; on either error the dialog stays open
                        // for another try.
                        dismissAllowingStateLoss()
                    }

                    override fun onApiError(code: Int, msg: String?, data: Any?) {
                        // The server code and message go to the room controller, with a null
                        // message passed as an empty string.
                        RoomDataCenter.getInstance().controller.showPermissionDialog(
                            code,
                            msg ?: ""
                        )
                        hideLoading()
                    }

                    override fun onNetError(msg: String?) {
                        toast(R.string.net_error)
                        hideLoading()
                    }
                })
        }
    }

    private fun showEmpty() {
        // INVISIBLE keeps the list's space in the layout while the empty group is shown.
        view?.findViewById<RecyclerView?>(R.id.recyclerView)?.visibility = View.INVISIBLE
        view?.findViewById<Group?>(R.id.emptyGroup)?.visibility = View.VISIBLE
    }

    private fun showLoading() {
        // Without a live context the loader is simply not shown. Otherwise loading.webp is decoded
        // from the app assets.
        val context = RoomDataCenter.getInstance().controller.mContext?.get() ?: return
        val webpDrawable = WebPDrawable(AssetStreamLoader(context, "loading.webp"))
        view?.findViewById<AppCompatImageView?>(R.id.loadingView)?.setImageDrawable(webpDrawable)
        view?.findViewById<AppCompatImageView?>(R.id.loadingView)?.visible()
    }

    override fun init() {
        // Reread each time init runs, and null when no arguments or key were given.
        seatNum = arguments?.getString("seatNum")
        update()
        view?.findViewById<TouchDownImageView?>(R.id.closeIv)
            ?.setOnClickListener { dismissAllowingStateLoss() }
        view?.findViewById<TouchDownImageView?>(R.id.refreshIv)?.setOnClickListener { update() }
        view?.findViewById<TouchDownTextView?>(R.id.inviteTv)?.setOnClickListener { invite() }
        behavior(
            "聊天室页面",
            false,
            "上麦邀请弹窗",
            RoomDataCenter.getInstance().roomId
        )
    }

    fun update() {
        showLoading()
        // Disabled for every rebuild because the new adapter starts with no marked row; only a tap
        // enables it again.
        view?.findViewById<TouchDownTextView?>(R.id.inviteTv)?.isEnabled = false
        var list = mutableListOf<RoomUser>()
        // Works on a snapshot of the cache values. Example: with A seated, B the manager, C the
        // current user and D, only D is listed. No cached members gives an empty list and the
        // empty state.
        RoomMemberCache.getInstance().getMembers(RoomDataCenter.getInstance().roomId)?.values?.toList()?.forEach { user ->
            if (user.seat == null && user.userId != RoomDataCenter.getInstance().roomInfo?.managerUserId && user.userId != UserAccountProvider.instance().userId) {
                list.add(user)
            }
        }
        if (!CollectionUtil.isEmpty(list)) {
            hideEmpty()
            val roomSeatInviteAdapter = RoomSeatInviteAdapter(list)
            // The id comes from the same list the adapter was built from, so the tapped position
            // matches the row.
            roomSeatInviteAdapter.setOnItemClickListener { adapter, itemView, position ->
                roomSeatInviteAdapter.notifySingle(position)
                selectedUserId = list[position]?.userId
                view?.findViewById<TouchDownTextView?>(R.id.inviteTv)?.isEnabled = true
            }
            view?.findViewById<RecyclerView?>(R.id.recyclerView)?.layoutManager =
                LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            view?.findViewById<RecyclerView?>(R.id.recyclerView)?.adapter = roomSeatInviteAdapter
            ViewUtil.setNoFlash(view?.findViewById<RecyclerView?>(R.id.recyclerView))
        } else {
            showEmpty()
        }
        // The list comes from the in-memory cache in this same call, so the loader can be hidden
        // right away.
        hideLoading()
    }
}
