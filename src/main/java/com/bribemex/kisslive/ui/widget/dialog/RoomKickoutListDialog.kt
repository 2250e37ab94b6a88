/*
 * Shows a bottom dialog listing the users that ChatRoomApi.getKickOutList returns for the current
 * room, and lets each row be removed through ChatRoomApi.terminalKickOut. init registers the
 * dialog on EventBus, shows the log button only to the room creator, and calls loadData. loadData
 * shows an animated loading view, then either builds the RecyclerView adapter or reveals the empty
 * layout. A row leaves the list when its delete request succeeds or when an
 * EventAgreeApplySeatSuccess names its user, and both paths reset selectedPosition because
 * positions shift. EventBus registration starts in init and ends in onDetach.
 */
package com.bribemex.kisslive.ui.widget.dialog

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bribemex.kisslive.R
import com.bribemex.kisslive.eventbus.EventAgreeApplySeatSuccess
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.navigate.Navigator
import com.bribemex.kisslive.net.apis.AppApi
import com.bribemex.kisslive.net.apis.ChatRoomApi
import com.bribemex.kisslive.net.bean.resp.RespKickOutList
import com.bribemex.kisslive.net.bean.resp.RespTerminalKickOut
import com.bribemex.kisslive.net.okhttp.def.DefaultSubscriber
import com.bribemex.kisslive.nim.ImageLoaderKit
import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.room.model.RoomKickoutUser
import com.bribemex.kisslive.util.Loader
import com.bribemex.kisslive.util.StringUtil
import com.bribemex.kisslive.util.ViewUtil
import com.bribemex.kisslive.util.clear
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.parseNick
import com.bribemex.kisslive.util.toast
import com.bribemex.kisslive.util.visible
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import com.github.penfeizhou.animation.loader.AssetStreamLoader
import com.github.penfeizhou.animation.webp.WebPDrawable

@Layout(R.layout.dialog_room_kickout_list)
class RoomKickoutListDialog :
    BaseBottomAnimTransparentDialog() {

    /**
     * Stays null until a non-empty list arrives and is cleared again in onDestroyView, so every
     * use goes through ?. and events that come earlier or later change nothing.
     */
    private var adapter: RoomKickoutListAdapter? = null
    /**
     * -1 means no row is selected; the click listener reads it to know which earlier row to
     * redraw.
     */
    private var selectedPosition = -1

    override fun init() {
        // The isRegistered check keeps a second init from registering twice, which EventBus
        // rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        // The log button is shown only when RoomDataCenter reports the user as room creator, and
        // it is explicitly hidden otherwise.
        if(RoomDataCenter.getInstance().isRoomCreator){
            requireView().findViewById<AppCompatImageView>(R.id.kick_out_log_view).visibility = View.VISIBLE
        }else{
            requireView().findViewById<AppCompatImageView>(R.id.kick_out_log_view).visibility = View.GONE
        }
        loadData()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the adapter lets later events and callbacks skip the list through the null
        // checks.
        adapter = null
    }

    override fun onDetach() {
        // Unregisters in onDetach, the counterpart of the registration in init.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        super.onDetach()
    }

    @Subscribe
    fun onEvent(event: EventAgreeApplySeatSuccess) {
        // A null or empty userId is ignored; otherwise the first row whose userId matches is
        // removed.
        if(!event.userId.isNullOrEmpty()){
            adapter?.let {
                for (item in it.data) {
                    if(TextUtils.equals(item.userId, event.userId)){
                        val indexOf = it.data.indexOf(item)
                        // The break right after remove matters, because continuing the for-each
                        // over the list just modified would fail on the next step.
                        it.remove(indexOf)
                        // For example, with rows A, B, C and an event for B, row 1 is removed, C
                        // moves to position 1, and any old selection no longer points at the same
                        // user.
                        selectedPosition = -1
                        break
                    }
                }
            }
        }
    }

    private fun loadData() {
        // The loading animation appears only while the controller's context reference still yields
        // a context; the request below is sent either way.
        RoomDataCenter.getInstance().controller.mContext?.get()?.let {
            val webpLoader = AssetStreamLoader(it, "loading.webp")
            val webpDrawable = WebPDrawable(webpLoader)
            requireView().findViewById<AppCompatImageView>(R.id.loadingView)?.setImageDrawable(webpDrawable)
            requireView().findViewById<AppCompatImageView>(R.id.loadingView)?.visible()
        }
        // AutoDispose ties the subscription to this dialog's lifecycle, so callbacks stop once
        // that scope ends.
        ChatRoomApi.getKickOutList(RoomDataCenter.getInstance().roomId)
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(lifecycle)))
            .subscribe(object : DefaultSubscriber<RespKickOutList>() {
                override fun onNetError(message: String?) {
                    requireView().findViewById<AppCompatImageView>(R.id.loadingView)?.clear()
                    requireView().findViewById<AppCompatImageView>(R.id.loadingView)?.gone()
                    toast(R.string.net_error)
                }

                override fun onSuccess(t: RespKickOutList?) {
                    requireView().findViewById<AppCompatImageView>(R.id.loadingView)?.clear()
                    requireView().findViewById<AppCompatImageView>(R.id.loadingView)?.gone()
                    // A null response only hides the loader, showing neither the list nor the
                    // empty layout.
                    if (null != t) {
                        // A null list counts as size 0, so null and empty lists both take the
                        // empty-layout branch.
                        if ((t.kickoutList?.size?: 0) > 0) {
                            AppApi.uploadBehavior("聊天室页面", null, "浏览",  "房间黑名单", "列表长度："+(t.kickoutList?.size ?: 0), "", RoomDataCenter.getInstance().roomId)
                            val linearLayoutManager = LinearLayoutManager(context)
                            linearLayoutManager.orientation = LinearLayoutManager.VERTICAL
                            requireView().findViewById<RecyclerView>(R.id.recycler).layoutManager =
                                linearLayoutManager

                            // The size check above guarantees the list is non-null here.
                            adapter = RoomKickoutListAdapter(t.kickoutList!!)
                            adapter?.setOnItemClickListener(object :
                                BaseQuickAdapter.OnItemClickListener {
                                // Refresh the previously selected row and the tapped one
                                override fun onItemClick(
                                    adapter: BaseQuickAdapter<*, *>?,
                                    view: View?,
                                    position: Int
                                ) {
                                    // Tapping row 5 after row 2 redraws both rows, while tapping
                                    // row 5 again redraws only row 5. The adapter parameter here
                                    // shadows the dialog's field.
                                    val prePosition = selectedPosition

                                    selectedPosition = position

                                    if (prePosition >= 0 && prePosition != selectedPosition) {
                                        adapter?.notifyItemChanged(prePosition)
                                    }

                                    adapter?.notifyItemChanged(selectedPosition)
                                }

                            })
                            requireView().findViewById<RecyclerView>(R.id.recycler).adapter = adapter
                            ViewUtil.setNoFlash(requireView().findViewById<RecyclerView>(R.id.recycler))
                        } else {
                            // Records the empty case with the same page and action labels as the
                            // non-empty branch.
                            AppApi.uploadBehavior("聊天室页面", null, "浏览",  "房间黑名单", "空", "", RoomDataCenter.getInstance().roomId)
                            requireView().findViewById<ConstraintLayout>(R.id.emptyLay).visibility =
                                View.VISIBLE
                        }
                    }
                }

                override fun onApiError(code: Int, message: String?, data: Any?) {
                    requireView().findViewById<AppCompatImageView>(R.id.loadingView)?.clear()
                    requireView().findViewById<AppCompatImageView>(R.id.loadingView)?.gone()
                    // API errors show the server's message, whereas network errors show the fixed
                    // net_error string.
                    toast(message)
                }

            })

        // The listener is attached even when the log button is hidden, so it has effect only for
        // the room creator.
        requireView().findViewById<AppCompatImageView>(R.id.kick_out_log_view).setOnClickListener {
            showLogListView()
        }
    }

    /**
     * An inner class so that row callbacks can reach requireView, lifecycle, the adapter field and
     * selectedPosition.
     */
    private inner class RoomKickoutListAdapter(data: MutableList<RoomKickoutUser>) :
        BaseQuickAdapter<RoomKickoutUser, BaseViewHolder>(
            R.layout.item_room_kickout_list, data
        ) {

        /**
         * Binds the avatar with a fixed size suffix on the image URL, then the parsed nickname and
         * the identityId.
         */
        override fun convert(holder: BaseViewHolder?, item: RoomKickoutUser?) {
            holder?.getView<ImageView>(R.id.headIv)?.let {
                Loader.load(
                    StringUtil.getImageUrl(item?.headImg, "_100x100_0_100"),
                    it,
                    ImageLoaderKit.getDefaultImage()
                )
            }
            holder?.setText(R.id.userNameTv, parseNick(item?.nickName))
            holder?.setText(R.id.userIdTv, item?.identityId)

            if (holder != null) {
                // Each bind sets a fresh listener capturing the current item, so a recycled view
                // always acts on the user it now shows.
                holder.getView<View>(R.id.deleteTv_new)?.setOnClickListener {
                    RoomDataCenter.getInstance().controller.mContext?.get()?.let {
                        val webpLoader = AssetStreamLoader(it, "loading.webp")
                        val webpDrawable = WebPDrawable(webpLoader)
                        requireView().findViewById<AppCompatImageView>(R.id.loadingView)?.setImageDrawable(webpDrawable)
                        requireView().findViewById<AppCompatImageView>(R.id.loadingView)?.visible()
                    }

                    // Sends the removal for this row's userId under the same lifecycle scope as
                    // the list request.
                    ChatRoomApi.terminalKickOut(RoomDataCenter.getInstance().roomId, item?.userId)
                        .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(lifecycle)))
                        .subscribe(object : DefaultSubscriber<RespTerminalKickOut>() {
                            override fun onSuccess(t: RespTerminalKickOut?) {
                                // Logs the removal with the user's id, or an empty string when the
                                // item has none.
                                AppApi.uploadBehavior("聊天室页面", null, "浏览", "房间黑名单", "移除成员", item?.userId ?: "", RoomDataCenter.getInstance().roomId)
                                requireView().findViewById<AppCompatImageView>(R.id.loadingView)?.clear()
                                requireView().findViewById<AppCompatImageView>(R.id.loadingView)?.gone()
                                // The position is looked up by item when the response arrives,
                                // because earlier removals may have shifted or removed this row.
                                val index = item?.let { adapter?.data?.indexOf(it) } ?: -1
                                // A row already removed, for example by onEvent, gives -1, and
                                // nothing is removed.
                                if (index >= 0) {
                                    adapter?.remove(index)
                                    selectedPosition = -1
                                }
                            }

                            // On failure the row stays in place; only the loader is hidden and a
                            // message shown.
                            override fun onApiError(code: Int, message: String?, data: Any?) {
                                requireView().findViewById<AppCompatImageView>(R.id.loadingView)?.clear()
                                requireView().findViewById<AppCompatImageView>(R.id.loadingView)?.gone()
                                toast(message)
                            }

                            override fun onNetError(message: String?) {
                                requireView().findViewById<AppCompatImageView>(R.id.loadingView)?.clear()
                                requireView().findViewById<AppCompatImageView>(R.id.loadingView)?.gone()
                                toast(R.string.net_error)
                            }
                        })
                }
            }
        }
    }

    private fun showLogListView(){
        // Opens the log search screen with the fragment's current context.
        Navigator.nav2KickOutLogSearchActivity(context)
    }
}
