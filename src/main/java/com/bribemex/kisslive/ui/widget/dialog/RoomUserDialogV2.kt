/*
 * Bottom dialog that lists the members of the current room with header rows marking nobility and
 * non-nobility members, and opens a member's info through the room controller on tap. loadData
 * reads the room member cache on an IO coroutine, builds a flat list of header and user rows, then
 * switches to the main thread to install a fresh adapter. The dialog registers with EventBus in
 * init and unregisters in onDestroy, so each EventNobilityUpdate rebuilds the list while it is
 * alive. Admins of a non-public room also get a button that swaps this dialog for the seat users
 * management dialog.
 */
package com.bribemex.kisslive.ui.widget.dialog

import android.view.View
import android.view.WindowManager
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.dranovel.other.utils.SimpleFastDoubleClick
import com.bribemex.kisslive.R
import com.bribemex.kisslive.engine.provider.UserAccountProvider
import com.bribemex.kisslive.eventbus.EventNobilityUpdate
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.model.MultiItemEntity
import com.bribemex.kisslive.navigate.NavUtil
import com.bribemex.kisslive.net.apis.UserApi
import com.bribemex.kisslive.net.bean.resp.RespAppInit
import com.bribemex.kisslive.net.okhttp.def.DefaultSubscriber
import com.bribemex.kisslive.nim.common.util.sys.ScreenUtil
import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.room.data.RoomMemberCache
import com.bribemex.kisslive.room.model.RoomUser
import com.bribemex.kisslive.ui.activity.base.BaseActivity
import com.bribemex.kisslive.ui.adapter.RoomUserAdapterV2
import com.bribemex.kisslive.util.behavior
import com.bribemex.kisslive.util.coroutines.CoroutinesUtil.launchIO
import com.bribemex.kisslive.util.visible
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import java.util.concurrent.CopyOnWriteArrayList

/**
 * 房间用户列表
 */
@Layout(R.layout.dialog_room_user_v2)
class RoomUserDialogV2: BaseBottomAnimTransparentDialog() {

    /**
     * 控制agora上麦用户 开启：true
     */
    private val agoraUsersSetting: Boolean = true

    /**
     * Shows the activity's loading dialog, fetches app init data and navigates to its nobility
     * skip target. Success, API error and network error each dismiss the loading dialog. context
     * is cast to BaseActivity, so the host must be one.
     */
    private fun getNobilitySkip() {
        (context as BaseActivity).showLoadingDialog()
        UserApi.getAppInit()
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
            .subscribe(object: DefaultSubscriber<RespAppInit>() {
                override fun onSuccess(t: RespAppInit?) {
                    (context as BaseActivity).dismissLoadingDialog()
                    // A null response, nobility or skip returns here without navigating or calling
                    // behavior; the loading dialog is already dismissed.
                    val skip = t?.nobility?.skip ?: return
                    NavUtil.nav(context, skip)
                    behavior("\u804a\u5929\u5ba4\u9875\u9762", true, "\u5728\u7ebf\u5217\u8868", "\u6211\u7684\u7235\u4f4d")
                }

                override fun onApiError(code: Int, msg: String?, t: Any?) {
                    (context as BaseActivity).dismissLoadingDialog()
                }

                override fun onNetError(msg: String?) {
                    (context as BaseActivity).dismissLoadingDialog()
                }


            })
    }

    override fun init() {
        requireView().findViewById<com.bribemex.kisslive.ui.widget.TouchDownImageView>(R.id.closeIv)?.setOnClickListener {
            dismissAllowingStateLoss()
        }
        requireView().findViewById<View>(R.id.nobility)?.setOnClickListener {
            // Rapid repeat taps are dropped, so a burst of taps starts only one request and one
            // loading dialog.
            if (SimpleFastDoubleClick.isFastDoubleClick()) {
                return@setOnClickListener
            }
            getNobilitySkip()
        }


        // The isRegistered check avoids EventBus's exception when the same subscriber is
        // registered twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        loadData()
        if (!agoraUsersSetting) {
            return
        }
        // The manage button is made visible and wired only for a room admin in a non-public room;
        // otherwise it keeps the layout's visibility.
        if (RoomDataCenter.getInstance().isRoomAdmin && !RoomDataCenter.getInstance().isPublicRoom) {
            requireView().findViewById<com.bribemex.kisslive.ui.widget.TouchDownImageView>(R.id.usersIv)?.let {
                visible(it)
                it.setOnClickListener {
                    // The manage dialog is shown on the fragment manager hosting this dialog, not
                    // its child manager, and then this dialog closes.
                    RoomSeatUsersManageDialog().show(fragmentManager, "manage", activity)
                    dismissAllowingStateLoss()
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    @Subscribe
    fun onEvent(event: EventNobilityUpdate) {
        loadData()
    }

    override fun onStart() {
        super.onStart()
        // Height scales with screen width at 503 per 375: a 1080-pixel-wide display gives 1080 /
        // 375 * 503 = 1448 pixels.
        dialog?.window?.setLayout(
            WindowManager.LayoutParams.MATCH_PARENT,
            (ScreenUtil.getDisplayWidth()/375f* 503).toInt()
        )
    }

    private fun loadData() {
        // Nothing loads if the controller no longer holds a context. The coroutine runs in that
        // context's lifecycleScope, not this dialog's, so the view lookup after it is null-safe.
        RoomDataCenter.getInstance().controller.mContext?.get()?.apply {
            lifecycleScope.launchIO {
                val result = ArrayList<MultiItemEntity>()
                try {
                    var isAddedNoNobility = false
                    // A null room id falls back to an empty key; a missing member map leaves
                    // result empty and the list shows no rows.
                    RoomMemberCache.getInstance().getMembers(RoomDataCenter.getInstance().roomId ?: "")?.values?.toList()?.let {
                        CopyOnWriteArrayList(it).forEach {
                            // This writes the account's nobility into the cached RoomUser itself,
                            // so the current user's row shows the latest value after an
                            // EventNobilityUpdate.
                            if (it.userId == UserAccountProvider.instance().userId) {
                                it.nobility = UserAccountProvider.instance().nobility
                            }
                            // The type 1 header can only come before the first member, and the
                            // type 2 header comes before the first member with nobility 0. The
                            // list is not sorted. For example, members A(3), B(0), C(2) give [1,
                            // A, 2, B, C], and a first member with 0 gives no type 1 header.
                            if (result.isEmpty() && it.nobility > 0) {
                                result.add(MultiItemEntity(1, null))
                            } else if (!isAddedNoNobility && it.nobility == 0) {
                                isAddedNoNobility = true
                                result.add(MultiItemEntity(2, null))
                            }
                            result.add(MultiItemEntity(0, it))
                        }
                    }

                } catch (e: java.lang.Exception) {
                    // A failure while building keeps the rows gathered so far, and the list is
                    // still shown with them.
                    e.printStackTrace()
                }

                // Views are touched only on the main thread. Each load sets a new layout manager
                // and adapter, replacing the previous list.
                withContext(Dispatchers.Main) {
                    this@RoomUserDialogV2.view?.findViewById<RecyclerView>(R.id.recycler)?.apply {
                        try {
                            layoutManager = LinearLayoutManager(this@RoomUserDialogV2.context, LinearLayoutManager.VERTICAL, false)
                            adapter = RoomUserAdapterV2(result).apply {
                                setOnItemClickListener { adapter, view, position ->
                                    val info = result[position]
                                    // Only user rows (type 0) react to a tap; header rows ignore
                                    // it. result is the list the adapter was built from, so
                                    // position indexes it directly.
                                    if (info.type == 0) {
                                        val userId = (info.obj as? RoomUser)?.userId
                                        if (userId != null) {
                                            RoomDataCenter.getInstance().controller.getUserInfo(
                                                userId,
                                                (info.obj as? RoomUser)?.svipLevel
                                            )
                                        }
                                        // The dialog closes on any user row tap, even when the row
                                        // has no user id.
                                        this@RoomUserDialogV2.dismissAllowingStateLoss()
                                    }
                                }
                            }
                        } catch (e: Exception) {

                        }
                    }
                }
            }
        }
    }



}
