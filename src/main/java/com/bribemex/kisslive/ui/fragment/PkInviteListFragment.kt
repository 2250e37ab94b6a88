/*
 * Shows pending cross-room PK invites in a RecyclerView, or an empty image when there are none.
 * initData builds the adapter once and wires its accept and decline callbacks. Each callback sends
 * the matching PkApi request, together with the current room's id from RoomDataCenter, behind a
 * loading dialog. Every result path closes that dialog and calls refreshList to drop the tapped
 * row. The owner sets listData and inviteMode before initData runs, and inviteMode picks the label
 * passed to each behavior call.
 */
package com.bribemex.kisslive.ui.fragment

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bribemex.kisslive.R
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.net.apis.PkApi
import com.bribemex.kisslive.net.bean.resp.BaseResponseEntity
import com.bribemex.kisslive.net.bean.resp.ConnectMicrophone
import com.bribemex.kisslive.net.bean.resp.RespR2RInviteEntity
import com.bribemex.kisslive.net.okhttp.def.DefaultSubscriber
import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.ui.adapter.PkInviteListAdapter
import com.bribemex.kisslive.ui.fragment.base.BaseFragment
import com.bribemex.kisslive.util.Constants
import com.bribemex.kisslive.util.PkR2RMode
import com.bribemex.kisslive.util.ViewUtil
import com.bribemex.kisslive.util.behavior
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.toast
import com.bribemex.kisslive.util.visible
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider

@Layout(R.layout.fragment_pk_invite_list2)
class PkInviteListFragment : BaseFragment() {

    /**
     * The owner sets this before initData. It reaches the adapter once, when the adapter is
     * created; after that, new contents arrive only through resetNewData on a later initData call.
     */
    var listData: List<ConnectMicrophone> = ArrayList()
    /**
     * Every behavior call compares this against the Qualifying and Recreation values to choose its
     * mode label. Any other value skips those calls, but the network requests still run.
     */
    var inviteMode: String = PkR2RMode.Qualifying.value

    /**
     * Stays null until initData first sees a non-empty list. Whether it is null is what separates
     * the first build from a refresh.
     */
    private var adapter: PkInviteListAdapter? = null

    override fun initView(view: View?) {

    }

    /**
     * May run again after listData changes. With data, it hides the empty image and then either
     * builds the adapter or refreshes it. With no data, it only shows the empty image and leaves
     * any existing adapter rows untouched.
     */
    override fun initData() {
        if (!listData.isNullOrEmpty()) {
            if(inviteMode == PkR2RMode.Qualifying.value){
                behavior("聊天室页面", false, "跨房间PK", "PK赛邀请列表", "连麦PK", "有可接受邀请")
            }else if(inviteMode == PkR2RMode.Recreation.value){
                behavior("聊天室页面", false, "跨房间PK", "PK赛邀请列表", "娱乐赛", "有可接受邀请")
            }
            hideEmpty()
            // Both callbacks receive the invite id, room id, user id and row index. The row index
            // is later passed to refreshList.
            if (adapter == null) {
                adapter = PkInviteListAdapter(listData, { inviteId, roomId, userId, index ->
                    if(inviteMode == PkR2RMode.Qualifying.value){
                        behavior("聊天室页面", true, "跨房间PK", "PK赛邀请列表", "连麦PK", "接受")
                    }else if(inviteMode == PkR2RMode.Recreation.value){
                        behavior("聊天室页面", true, "跨房间PK", "PK赛邀请列表", "娱乐赛", "接受")
                    }
                    //接受邀请
                    acceptPkInvite(inviteId, roomId, userId) {
                        //刷新列表
                        refreshList(index)
                    }
                }, { inviteId, roomId, userId, index ->
                    if(inviteMode == PkR2RMode.Qualifying.value){
                        behavior("聊天室页面", true, "跨房间PK", "PK赛邀请列表", "连麦PK", "拒绝")
                    }else if(inviteMode == PkR2RMode.Recreation.value){
                        behavior("聊天室页面", true, "跨房间PK", "PK赛邀请列表", "娱乐赛", "拒绝")
                    }
                    //拒绝
                    declinePkInvite(inviteId, roomId, userId) {
                        //刷新列表
                        refreshList(index)
                    }
                })
                // view!! requires the fragment's view to exist and throws if initData runs before
                // it is created or after it is destroyed. The same holds in showEmpty and
                // hideEmpty.
                view!!.findViewById<RecyclerView>(R.id.recyclerView)?.adapter = adapter
                view!!.findViewById<RecyclerView>(R.id.recyclerView)?.layoutManager =
                    LinearLayoutManager(context, RecyclerView.VERTICAL, false)
                ViewUtil.setNoFlash(view!!.findViewById<RecyclerView>(R.id.recyclerView))
            } else {
                adapter?.resetNewData(listData)
            }
        } else {
            //没数据直接展示空
            showEmpty()
        }
    }

    /**
     * 接受pk邀请
     */
    private fun acceptPkInvite(
        inviteId: String,
        fromRoomId: String,
        fromUserId: String,
        next: () -> Unit
    ) {
        // The loading dialog opened here is dismissed in all three subscriber callbacks below.
        showLoadingDialog()
        // The arguments are the invite id, the inviting room, this room (an empty string when
        // RoomDataCenter has no id) and the inviting user.
        PkApi.acceptInvite(
            inviteId,
            fromRoomId,
            RoomDataCenter.instance.roomId ?: "",
            fromUserId
        )
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
            .subscribe(object : DefaultSubscriber<RespR2RInviteEntity>() {
                // Shows the server message, then still calls next, so the row is removed even
                // though the accept failed.
                override fun onApiError(code: Int, msg: String?, entity: Any?) {
                    msg.toast()
                    next()
                    dismissLoadingDialog()
                }

                override fun onNetError(msg: String?) {
                    R.string.net_error.toast()
                    next()
                    dismissLoadingDialog()
                }

                // A null response or content skips the flag check but still dismisses the dialog
                // and removes the row. Flag 1 logs success only. The expired and in-PK flags toast
                // and log. The error flag only toasts. Any other flag does nothing visible.
                override fun onSuccess(t: RespR2RInviteEntity?) {
                    t?.content?.apply {
                        when (flag) {
                            1 -> {
                                if(inviteMode == PkR2RMode.Qualifying.value){
                                    behavior("聊天室页面", false, "跨房间PK", "PK赛邀请列表", "连麦PK", "接受成功")
                                }else if(inviteMode == PkR2RMode.Recreation.value){
                                    behavior("聊天室页面", false, "跨房间PK", "PK赛邀请列表", "娱乐赛", "接受成功")
                                }
                            }
                            Constants.PkStatusFlag.inviteExpired.value -> {
                                (context?.resources?.getString(R.string.r2r_pk_invite_expired)).toast()
                                if(inviteMode == PkR2RMode.Qualifying.value){
                                    behavior("聊天室页面", false, "跨房间PK", "PK赛邀请列表", "连麦PK", "PK超时失效")
                                }else if(inviteMode == PkR2RMode.Recreation.value){
                                    behavior("聊天室页面", false, "跨房间PK", "PK赛邀请列表", "娱乐赛", "PK超时失效")
                                }
                            }
                            Constants.PkStatusFlag.inviteInPk.value -> {
                                (context?.resources?.getString(R.string.r2r_pk_invite_inpk)).toast()
                                if(inviteMode == PkR2RMode.Qualifying.value){
                                    behavior("聊天室页面", false, "跨房间PK", "PK赛邀请列表", "连麦PK", "PK已进行中失效")
                                }else if(inviteMode == PkR2RMode.Recreation.value){
                                    behavior("聊天室页面", false, "跨房间PK", "PK赛邀请列表", "娱乐赛", "PK已进行中失效")
                                }
                            }
                            Constants.PkStatusFlag.inviteError.value -> {
                                (context?.resources?.getString(R.string.r2r_pk_invite_error)).toast()
                            }
                        }
                    }
                    dismissLoadingDialog()
                    next()
                }
            })
    }

    /**
     * 拒绝pk邀请
     */
    private fun declinePkInvite(inviteId: String?, roomId: String?, userId: String?, next: () -> Unit) {
        showLoadingDialog()
        PkApi.declineInvite(
            inviteId ?: "",
            roomId ?: "",
            RoomDataCenter.instance.roomId ?: "",
            userId ?: ""
        )
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
            .subscribe(object : DefaultSubscriber<BaseResponseEntity>() {
                override fun onApiError(code: Int, msg: String?, entity: Any?) {
                    dismissLoadingDialog()
                    next()
                }

                override fun onNetError(msg: String?) {
                    dismissLoadingDialog()
                    next()
                }

                override fun onSuccess(t: BaseResponseEntity?) {
                    dismissLoadingDialog()
                    next()
                }
            })
    }

    /**
     * 刷新列表
     */
    private fun refreshList(position: Int) {
        // Removes the row only when position is inside the current data. For example, with 3 rows,
        // position 2 is removed while a stale position 3 is skipped. Emptiness is judged on the
        // size before any removal.
        if (adapter?.data?.size == 0) {
            showEmpty()
        } else {
            if ((adapter?.data?.size ?: 0) > position) {
                adapter?.remove(position)
            }
        }
    }

    /**
     * 显示空布局
     */
    fun showEmpty() {
        // findViewById with ?. tolerates a missing id in the layout. hideEmpty below applies the
        // inverse visibility to the same two views.
        view!!.findViewById<ImageView>(R.id.emptyIv)?.let {
            visible(it)
        }
        view!!.findViewById<RecyclerView>(R.id.recyclerView)?.let {
            gone(it)
        }
    }

    /**
     * 隐藏空布局
     */
    fun hideEmpty() {
        view!!.findViewById<ImageView>(R.id.emptyIv)?.let {
            gone(it)
        }
        view!!.findViewById<RecyclerView>(R.id.recyclerView)?.let {
            visible(it)
        }
    }

}
