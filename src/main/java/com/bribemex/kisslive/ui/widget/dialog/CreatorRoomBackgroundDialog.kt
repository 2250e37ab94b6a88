/*
 * Fetches the current room's background images, marks the one in use, lists them horizontally and
 * applies the one the user picks. init starts loadData, which shows an animated loading image and
 * queries the list; on success bindData builds the adapter and the loading image is hidden, while
 * a null body or any failure shows a toast and dismisses the dialog. Item taps are debounced and
 * then either switch the background, show a room-level unlock hint, or do nothing. The adapter's
 * preview callback opens a nested preview dialog and records a behavior event.
 */
package com.bribemex.kisslive.ui.widget.dialog

import android.os.Bundle
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bribemex.kisslive.R
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.net.apis.ChatRoomApi
import com.bribemex.kisslive.net.bean.resp.RespRoomBackgroundList
import com.bribemex.kisslive.net.okhttp.def.DefaultSubscriber
import com.bribemex.kisslive.net.util.TouchUtil
import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.ui.adapter.RoomBackgroundAdapter
import com.bribemex.kisslive.util.ViewUtil
import com.bribemex.kisslive.util.behavior
import com.bribemex.kisslive.util.clear
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.toast
import com.bribemex.kisslive.util.toastNow
import com.bribemex.kisslive.util.visible
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import com.github.penfeizhou.animation.loader.AssetStreamLoader
import com.github.penfeizhou.animation.webp.WebPDrawable

@Layout(R.layout.dialog_creator_room_background)
class CreatorRoomBackgroundDialog : BaseBottomAnimDialog() {

    private var adapter: RoomBackgroundAdapter? = null

    override fun init() {
        loadData()
    }

    private fun loadData() {
        showLoading()
        // The subscription is tied to this dialog's lifecycle through AutoDispose, so the
        // callbacks below stop once that scope ends; a null room id is sent as an empty string.
        ChatRoomApi.queryBackgroundList(RoomDataCenter.getInstance().roomId ?: "")
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
            .subscribe(object : DefaultSubscriber<RespRoomBackgroundList?>() {
                override fun onSuccess(data: RespRoomBackgroundList?) {
                    if (data != null) {
                        bindData(data)
                        // Loading is hidden only after binding; the failure paths dismiss the
                        // whole dialog instead.
                        hideLoading()
                    } else {
                        // A successful call with no body is handled like a network failure:
                        // net_error toast, then dismiss.
                        onNetError(null)
                    }
                }

                override fun onApiError(errno: Int, errmsg: String?, data: Any?) {
                    toast(errmsg)
                    dismissAllowingStateLoss()
                }

                override fun onNetError(errmsg: String?) {
                    toast(R.string.net_error)
                    dismissAllowingStateLoss()
                }
            })
    }

    /**
     * imgList is searched first, and roomBgList is marked only when no imgList entry matches. For
     * example, with imgId "7" present in imgList, that entry gets isUse "1" and roomBgList is left
     * as it is. Only imgList is handed to the adapter.
     */
    private fun bindData(data: RespRoomBackgroundList) {
        //根据当前使用的背景id标记使用状态
        val imgId = data.imgId
        // A null or blank current id skips marking, so no item shows as in use.
        if (!imgId.isNullOrBlank()) {
            var exists = false
            data.imgList.forEach { c ->
                if (c.imgId == data.imgId) {
                    c.isUse = "1"
                    exists = true
                }
            }
            if (!exists) {
                data.roomBgList.forEach { c ->
                    if (c.imgId == data.imgId) {
                        c.isUse = "1"
                    }
                }
            }
        }
        adapter = RoomBackgroundAdapter(data.imgList).apply {
            listener = (object : RoomBackgroundAdapter.PreviewListener {
                override fun onPreview(url: String) {
                    this@CreatorRoomBackgroundDialog.showPreview(url)
                }
            })
        }
        adapter?.setOnItemClickListener { _, _, position ->
            if (TouchUtil.isFastClick()) {
                return@setOnItemClickListener
            }
            // position indexes the same imgList the adapter was built from, so tapped rows and
            // entries line up.
            val entity = data.imgList[position]
            if (entity.isUse == "1") {
                //如果已经使用过，不处理
            } else if (entity.canUse == "1") {
                // The list is updated before the request returns; if useBackground fails, it only
                // shows a toast and does not revert this selection.
                adapter?.notifySingle(position)
                useBackground(entity.imgId)
            } else {
                //处理提示
                if (entity.type == "roomLevel") {
                    // The literal placeholder ${level} in the string resource is replaced with the
                    // item's roomLevel; with roomLevel 5 it reads "5".
                    toastNow(
                        context?.getString(R.string.room_level_unblock)
                            ?.replace("\${level}", entity.roomLevel.toString())
                    )
                }
            }
        }
        val recy = requireView().findViewById<RecyclerView>(R.id.myBgRecy)
        recy?.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        recy?.adapter = adapter
        ViewUtil.setNoFlash(recy)
    }

    private fun useBackground(imgId: String) {
        // Unlike loadData, the room id is passed as is; errors only toast and the dialog stays
        // open.
        ChatRoomApi.useBackground(RoomDataCenter.getInstance().roomId, imgId, null)
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
            .subscribe(object : DefaultSubscriber<Any?>() {
                override fun onSuccess(data: Any?) {
                    //没啥好处理的
                }

                override fun onApiError(errno: Int, errmsg: String?, data: Any?) {
                    toast(errmsg)
                }

                override fun onNetError(errmsg: String?) {
                    toast(R.string.net_error)
                }
            })
    }

    private fun showPreview(url: String) {
        val dialog = RoomBgPreviewDialog()
        val args = Bundle()
        args.putString("url", url)
        dialog.arguments = args
        // The activity comes from a weak reference on the room controller and may be null when it
        // is passed to show.
        val activity = RoomDataCenter.getInstance().controller.mContext?.get()
        dialog.show(childFragmentManager, "room_bg_preview", activity)
        behavior(
            "聊天室页面",
            false,
            "工具弹窗",
            "背景图工具栏",
            "背景图",
            RoomDataCenter.getInstance().roomId
        )
    }

    private fun showLoading() {
        // If the activity is gone, the loading image is left unchanged, and no animated asset is
        // loaded.
        val activity = RoomDataCenter.getInstance().controller.mContext?.get() ?: return
        val drawable = WebPDrawable(AssetStreamLoader(activity, "loading.webp"))
        requireView().findViewById<AppCompatImageView>(R.id.loadingView)?.setImageDrawable(drawable)
        requireView().findViewById<AppCompatImageView>(R.id.loadingView)?.visible()
    }

    private fun hideLoading() {
        requireView().findViewById<AppCompatImageView>(R.id.loadingView)?.clear()
        requireView().findViewById<AppCompatImageView>(R.id.loadingView)?.gone()
    }
}
