/*
 * Lists the users waiting for a seat in the current room, lets the host approve each one, and
 * switches the room's seat mode. init registers for EventBus and runs loadData, which fills the
 * list, the empty state and the mode switch from one request. An item's seat button asks the room
 * controller to approve that user, and the matching EventAgreeApplySeatSuccess later removes the
 * row. Tapping the switch first asks for confirmation; the confirm reaches toggle through
 * ToggleConfirmCallback, and toggle flips the cached mode once the server accepts.
 */
package com.bribemex.kisslive.ui.widget.dialog

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bribemex.kisslive.R
import com.bribemex.kisslive.eventbus.EventAgreeApplySeatSuccess
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.net.apis.ChatRoomApi
import com.bribemex.kisslive.net.bean.resp.RespApplySeatList
import com.bribemex.kisslive.net.bean.resp.RespUpdateAutoApplySeat
import com.bribemex.kisslive.net.okhttp.def.DefaultSubscriber
import com.bribemex.kisslive.nim.ImageLoaderKit
import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.room.model.RoomUser
import com.bribemex.kisslive.util.Loader
import com.bribemex.kisslive.util.StringUtil
import com.bribemex.kisslive.util.behavior
import com.bribemex.kisslive.util.clear
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.toast
import com.bribemex.kisslive.util.visible
import com.bribemex.kisslive.util.ViewUtil
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import com.github.penfeizhou.animation.loader.AssetStreamLoader
import com.github.penfeizhou.animation.webp.WebPDrawable

@Layout(R.layout.dialog_room_apply_seat_list)
class RoomApplySeatListDialog : BaseBottomAnimTransparentDialog() {
    /**
     * Created only when the fetched list is non-empty and cleared in onDestroyView. Events that
     * arrive with no list, or after the view is gone, are therefore ignored.
     */
    private var adapter: ApplySeatListAdapter? = null
    /**
     * Local copy of the room's auto mode. It is set from the fetch, then inverted on each
     * successful toggle without being read back, and it picks both the switch icon and the prompt
     * text.
     */
    private var isAutoConnMic = false

    override fun init() {
        // The check keeps a repeated init from registering twice; onDetach undoes the
        // registration.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }

        loadData()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        this.adapter = null
    }

    override fun onDetach() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        super.onDetach()
    }

    @Subscribe
    fun onEvent(event: EventAgreeApplySeatSuccess) {
        // Rows are matched by userId. An event with an empty id, or for a user not in the list,
        // changes nothing. Removing the last row shows the empty state again.
        if (!TextUtils.isEmpty(event.userId)) {
            this.adapter?.apply {
                val find = this.data.firstOrNull { TextUtils.equals(it.userId, event.userId) }
                find?.let { it ->
                    this.data.indexOf(it).let {
                        this.remove(it)
                        if (this.data.size == 0) {
                            this@RoomApplySeatListDialog.requireView()
                                .findViewById<ConstraintLayout>(R.id.emptyLay).visibility =
                                View.VISIBLE
                        }
                    }
                }
            }
        }
    }

    private fun loadData() {
        showLoading()
        ChatRoomApi.getApplySeatList(RoomDataCenter.getInstance().roomId)
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(lifecycle)))
            .subscribe(object : DefaultSubscriber<RespApplySeatList>() {
                override fun onSuccess(data: RespApplySeatList?) {
                    // A null body is treated as a network failure, which hides the loading
                    // indicator and shows the network error toast.
                    if (data == null) {
                        onNetError(null)
                        return
                    }
                    hideLoading()
                    if ((data.list?.size ?: 0) > 0) {
                        this@RoomApplySeatListDialog.requireView().findViewById<RecyclerView>(R.id.recycler).layoutManager =
                            LinearLayoutManager(
                                this@RoomApplySeatListDialog.context,
                                RecyclerView.VERTICAL,
                                false
                            )
                        adapter = ApplySeatListAdapter(
                            data = data.list,
                            listener = BaseQuickAdapter.OnItemClickListener { adapter, view, position ->
                                if (position >= 0) {
                                    val item = adapter?.data?.get(position) as? RoomUser
                                    item?.let {
                                        // This only requests the approval; the row stays until the
                                        // success event arrives. A missing applySeatNum falls back
                                        // to 99999.
                                        RoomDataCenter.getInstance().controller.agreeApplyMic(
                                            it.applySeatNum ?: 99999,
                                            it.userId
                                        )
                                    }
                                    behavior("聊天室页面", true, "上麦清单用户", "选择上麦")
                                }
                            })
                        this@RoomApplySeatListDialog.requireView()
                            .findViewById<RecyclerView>(R.id.recycler).adapter =
                            adapter
                        ViewUtil.setNoFlash(this@RoomApplySeatListDialog.requireView().findViewById<RecyclerView?>(R.id.recycler))
                    } else {
                        this@RoomApplySeatListDialog.requireView()
                            .findViewById<ConstraintLayout>(R.id.emptyLay).visibility = View.VISIBLE
                    }
                    // The switch is enabled here, once the current mode has been read from the
                    // response.
                    this@RoomApplySeatListDialog.requireView()
                        .findViewById<AppCompatImageView?>(R.id.openWaitSeatSwitch)?.let {
                            it.isEnabled = true
                            // Only the value "1" counts as auto mode; any other value, including
                            // null, means off.
                            isAutoConnMic = data?.autoConnMic == "1"
                            it.setImageResource(
                                if (isAutoConnMic) R.mipmap.seat_list_open else R.mipmap.seat_list_close
                            )
                            it.setOnClickListener {
                                // The title and tip strings are chosen from the current
                                // isAutoConnMic. Confirm calls toggle, cancel does nothing, and
                                // back or outside touches do not close the prompt.
                                DialogProvider.showCommonDialog(
                                    this@RoomApplySeatListDialog.resources.getString(
                                        if (isAutoConnMic) R.string.apply_for_mic
                                        else R.string.direct_for_mic
                                    ),
                                    this@RoomApplySeatListDialog.resources.getString(
                                        if (isAutoConnMic) R.string.apply_for_mic_tips
                                        else R.string.direct_for_mic_tips
                                    ),
                                    this@RoomApplySeatListDialog.resources.getString(R.string.confirm),
                                    this@RoomApplySeatListDialog.resources.getString(R.string.cancel),
                                    ToggleConfirmCallback(this@RoomApplySeatListDialog),
                                    object : CommonDialog.CancelCallback {
                                        override fun onCancel() {
                                            // Do nothing.
                                        }
                                    }).apply {
                                    this.mCancelable = false
                                    this.mCanceledOnTouchOutside = false
                                }.show(
                                    this@RoomApplySeatListDialog.childFragmentManager,
                                    "seatApplyFor"
                                )
                            }
                        }
                }

                override fun onApiError(code: Int, message: String?, data: Any?) {
                    toast(message)
                    hideLoading()
                }

                override fun onNetError(message: String?) {
                    toast(R.string.net_error)
                    hideLoading()
                }
            })
    }

    /**
     * The response body is not read. On success the local flag is inverted and the icon is redrawn
     * from it.
     */
    internal fun toggle() {
        showLoading()
        ChatRoomApi.toggleUpdateAutoApplySeat(RoomDataCenter.getInstance().roomId)
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
            .subscribe(object : DefaultSubscriber<RespUpdateAutoApplySeat>() {
                override fun onSuccess(data: RespUpdateAutoApplySeat?) {
                    hideLoading()
                    isAutoConnMic = !isAutoConnMic
                    this@RoomApplySeatListDialog.requireView()
                        .findViewById<AppCompatImageView?>(R.id.openWaitSeatSwitch)?.let {
                            it.setImageResource(if (isAutoConnMic) R.mipmap.seat_list_open else R.mipmap.seat_list_close)
                        }
                }

                override fun onApiError(code: Int, message: String?, data: Any?) {
                    hideLoading()
                    toast(message)
                }

                override fun onNetError(message: String?) {
                    hideLoading()
                    toast(R.string.net_error)
                }
            })
    }

    private fun showLoading() {
        // The animated indicator appears only while the controller still holds its context
        // reference; otherwise nothing is shown, and hideLoading just clears and hides the view.
        RoomDataCenter.getInstance().controller.mContext?.get()?.let {
            val webpImageLoader = AssetStreamLoader(it, "loading.webp")
            val webpDrawable = WebPDrawable(webpImageLoader)

            this.requireView().findViewById<AppCompatImageView?>(R.id.loadingView)
                ?.setImageDrawable(webpDrawable)
            this.requireView().findViewById<AppCompatImageView?>(R.id.loadingView)?.visible()
        }
    }

    private fun hideLoading() {
        // The drawable is cleared before the view is hidden.
        this.requireView().findViewById<AppCompatImageView?>(R.id.loadingView)?.clear()
        this.requireView().findViewById<AppCompatImageView?>(R.id.loadingView)?.gone()
    }

    /**
     * Binds the avatar and nickname for each row. Taps on the seat button, not the whole row, go
     * to listener with the holder's current position, and the view argument is null.
     */
    private class ApplySeatListAdapter(
        data: MutableList<RoomUser>,
        val listener: BaseQuickAdapter.OnItemClickListener
    ) : BaseQuickAdapter<RoomUser, BaseViewHolder>(R.layout.item_apply_seat_list, data) {
        override fun convert(holder: BaseViewHolder?, item: RoomUser?) {
            holder?.getView<ImageView?>(R.id.headIv)?.let {
                // The head image goes through StringUtil.getImageUrl with a fixed suffix, and the
                // default image is used as the fallback.
                Loader.load(
                    StringUtil.getImageUrl(item?.headImg, "_100x100_0_100"),
                    it,
                    ImageLoaderKit.getDefaultImage()
                )
            }

            holder?.getView<AppCompatTextView?>(R.id.name)?.text = item?.nickName

            holder?.getView<View?>(R.id.seatIv)?.setOnClickListener {
                listener.onItemClick(this, null, holder.layoutPosition)
            }
        }
    }
}
