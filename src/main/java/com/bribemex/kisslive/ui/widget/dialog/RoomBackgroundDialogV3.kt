/*
 * Bottom dialog that lets a chat-room user pick a room background from two horizontal lists: the
 * user's own backgrounds, and, for the room creator only, purchasable dress backgrounds plus a
 * custom-upload button. Each time the dialog becomes visible, it requests the background list,
 * marks the entry in use, and binds or refreshes both RecyclerViews with RoomBGAdapterV3. Tapping
 * an item opens a single RoomBgPreviewDialogV3. EventBus events delivered on the main thread keep
 * the in-use flag, the owned flag and the remaining custom time in step with changes made
 * elsewhere. A purchase triggers a reload that leaves the dress list as it is.
 */
package com.bribemex.kisslive.ui.widget.dialog

import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.dranovel.other.utils.SimpleFastDoubleClick
import cn.dranovel.simple_network_engine.other.DebugLog
import com.bribemex.kisslive.R
import com.bribemex.kisslive.eventbus.EventBuyBgSucces
import com.bribemex.kisslive.eventbus.EventRoomBGChanged
import com.bribemex.kisslive.eventbus.EventRoomBGPurchaseSucceed
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.model.DressEntity
import com.bribemex.kisslive.model.RoomBackgroundEntity
import com.bribemex.kisslive.navigate.Navigator
import com.bribemex.kisslive.net.apis.AppApi
import com.bribemex.kisslive.net.apis.ChatRoomApi
import com.bribemex.kisslive.net.bean.resp.RespRoomBackgroundList
import com.bribemex.kisslive.net.okhttp.def.DefaultSubscriber
import com.bribemex.kisslive.nim.common.util.sys.TimeUtil
import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.ui.adapter.RoomBGAdapterV3
import com.bribemex.kisslive.util.ViewUtil
import com.bribemex.kisslive.util.behavior
import com.bribemex.kisslive.util.clear
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.toast
import com.bribemex.kisslive.util.visible
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import com.uber.autodispose.AutoDispose
import com.github.penfeizhou.animation.loader.AssetStreamLoader
import com.github.penfeizhou.animation.webp.WebPDrawable
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@Layout(R.layout.dialog_room_background_v3)
class RoomBackgroundDialogV3 : BaseBottomAnimTransparentDialog() {

    /**
     * The preview currently open, if any. showPreview uses it to dismiss the previous preview, and
     * the background-changed event is forwarded to it.
     */
    private var previewDialog: RoomBgPreviewDialogV3? = null

    /**
     * Registration is guarded so a repeated call does not register twice. The dress title, dress
     * list and upload button are shown only to the room creator; other users see just their own
     * list.
     */
    override fun init() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }

        if (RoomDataCenter.getInstance().isRoomCreator) {
            requireView().findViewById<RelativeLayout>(R.id.dressBgTitleLayout)?.visible()
            requireView().findViewById<RecyclerView>(R.id.dressBgBanner)?.visible()
            requireView().findViewById<AppCompatImageView>(R.id.customUploadBtn)?.visible()
        } else {
            requireView().findViewById<RelativeLayout>(R.id.dressBgTitleLayout)?.gone()
            requireView().findViewById<RecyclerView>(R.id.dressBgBanner)?.gone()
            requireView().findViewById<AppCompatImageView>(R.id.customUploadBtn)?.gone()
        }
    }

    /**
     * Handles a change of the active background. In the own list, an item whose imgId matches gets
     * isUse "1" and is scrolled into view, and any other item still at "1" is reset to "0". Items
     * that are not RoomBackgroundEntity are skipped. If the list has no RoomBGAdapterV3 yet, the
     * method returns early, which also skips the preview update.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventRoomBGChanged) {
        val adapter =
            (requireView().findViewById<RecyclerView>(R.id.myBgBanner)?.adapter as? RoomBGAdapterV3)
                ?: return
        adapter.items.forEachIndexed { index, data ->
            if (data is RoomBackgroundEntity) {
                if (data.imgId == event.bgId) {
                    // 已经是当前换肤使用中的背景
                    data.isUse = "1"
                    adapter.notifyItemChanged(index)

                    requireView().findViewById<RecyclerView>(R.id.myBgBanner)
                        ?.scrollToPosition(index)
                } else {
                    if (data.isUse == "1") {
                        // 如果其他项还是开启状态,则关闭
                        data.isUse = "0"
                        adapter.notifyItemChanged(index)
                    }

                }
            }
        }
        // The open preview gets the same event so its state matches the list.
        previewDialog?.notifyState(event)
    }

    /**
     * Fetches the background list and passes it to bindData. With refreshDress false, only the own
     * list is rebound and the dress list keeps its items. An API error or a null body shows a
     * toast and closes the whole dialog.
     */
    private fun loadData(refreshDress: Boolean) {
        DebugLog.e(Tag, "_")
        DebugLog.e(Tag, "loadData --> 请求背景接口 --> refreshDress = $refreshDress")
        showLoading()
        // Only a room admin (isRoomOnlyAdmin) sends the room ID; everyone else, and an admin with
        // no room ID, sends an empty string. The subscription is tied to this dialog's lifecycle
        // through AutoDispose.
        ChatRoomApi.queryBackgroundList(
            if (RoomDataCenter.getInstance().isRoomOnlyAdmin) RoomDataCenter.getInstance().roomId
                ?: "" else ""
        )
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
            .subscribe(object : DefaultSubscriber<RespRoomBackgroundList>() {
                // A null body takes the network-error path. The loading view is hidden only after
                // a successful bind; on failure the dialog is dismissed instead.
                override fun onSuccess(data: RespRoomBackgroundList?) {
                    if (data == null) {
                        onNetError(null)
                        return
                    }

                    bindData(data, refreshDress)
                    hideLoading()
                }

                override fun onApiError(code: Int, msg: String?, data: Any?) {
                    toast(msg)
                    dismissAllowingStateLoss()
                }

                override fun onNetError(error: String?) {
                    toast(R.string.net_error)
                    dismissAllowingStateLoss()
                }
            })
    }

    /**
     * The in-use item is found only when imgId is not blank. imgList is searched first, and
     * roomBgList only if nothing matched. For example, if imgId "12" appears in both lists, only
     * the imgList entry gets isUse "1".
     */
    private fun bindData(data: RespRoomBackgroundList, refreshDress: Boolean) {
        DebugLog.e(Tag, "_")
        DebugLog.e(Tag, "bindData --> 请求背景接口成功")
        DebugLog.e(Tag, "当前正在使用的壁纸ID = ${data.imgId}")
        val imgId = data.imgId
        setRemainTime(data.customBackGroundRemainingTime)
        if (imgId.isNullOrBlank().not()) {
            var mark = false
            data.imgList?.forEach {
                if (it.imgId == data.imgId) {
                    mark = true
                    it.isUse = "1"
                    DebugLog.e(Tag, "在【我的壁纸列表】中找到了，正在使用的壁纸ID = ${data.imgId}")
                }
            }
            if (!mark) {
                data.roomBgList?.forEach {
                    if (it.imgId == data.imgId) {
                        it.isUse = "1"
                        DebugLog.e(Tag, "在【可以购买的壁纸列表】中找到了，正在使用的壁纸ID = ${data.imgId}")
                    }
                }
            }
        }
        // The upload listener is reattached on every bind, so it reads the latest response's open
        // flag and cost.
        val uploadBtn = requireView().findViewById<AppCompatImageView>(R.id.customUploadBtn)
        uploadBtn?.setOnClickListener {
            // Taps counted as fast double clicks are ignored.
            if (SimpleFastDoubleClick.isFastDoubleClick()) return@setOnClickListener
            AppApi.uploadBehavior(
                "聊天室页面",
                null,
                "点击",
                "工具弹窗",
                "背景图工具栏",
                "点击上传",
                RoomDataCenter.getInstance().roomId
            )

            // A value of "1" means custom backgrounds are unlocked and opens the editor. Otherwise
            // a purchase dialog opens with the response's cost, or "6666" when the cost is absent.
            if (data.customBackGroundOpen == "1") {
                Navigator.navRoomEditBackground(context)
            } else {// 未开通用户
                val dialog = RoomBgBuyCustomPermissionDialog()
                dialog.price = (data.customBackGroundOpenCost?:"6666")
                dialog.show(childFragmentManager, "RoomBgBuyCustomPermissionDialog", activity)
            }

        }

        // The first bind sets the layout manager, adapter, click listener and one item decoration.
        // Later binds reuse the adapter through refreshItems and scroll back to the start, so
        // decorations are not added again. Items are passed as a copy made with toList.
        requireView().findViewById<RecyclerView>(R.id.myBgBanner)?.let {
            // 已经初始化过，直接刷新数据
            val adapter = it.adapter
            (adapter as? RoomBGAdapterV3)?.let { existingAdapter ->
                existingAdapter.refreshItems(data.imgList!!.toList())
                it.scrollToPosition(0)
            } ?: run {
                // 首次初始化 UI 设置
                it.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
                val newAdapter = RoomBGAdapterV3(data.imgList!!.toList())
                // Only RoomBackgroundEntity taps open the preview, with the adapter's whole item
                // list and the tapped position.
                newAdapter.setOnItemClickListener { itemView, adapterPosition, item ->
                    if (item is RoomBackgroundEntity) {
                        showPreview(newAdapter.items, adapterPosition)
                    }
                }
                it.adapter = newAdapter
                it.addItemDecoration(
                    MarginItemDecoration()
                )
                ViewUtil.setNoFlash(it)
            }
        }

        // The dress list is rebound only when refreshDress is true. After a purchase it therefore
        // keeps the owned flag set locally and its scroll position.
        if (refreshDress) {
            requireView().findViewById<RecyclerView>(R.id.dressBgBanner)?.let {
                // 已经初始化过，直接刷新数据
                val adapter = it.adapter
                (adapter as? RoomBGAdapterV3)?.let { existingAdapter ->
                    existingAdapter.refreshItems(data.roomBgList!!.toList())
                    it.scrollToPosition(0)

                } ?: run {
                    // 首次初始化 UI 设置
                    it.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
                    val newAdapter = RoomBGAdapterV3(data.roomBgList!!.toList())
                    // Only DressEntity taps open the preview from this list.
                    newAdapter.setOnItemClickListener { _, adapterPosition, item ->
                        if (item is DressEntity) {
                            showPreview(newAdapter.items, adapterPosition)
                        }
                    }
                    it.adapter = newAdapter
                    it.addItemDecoration(
                        MarginItemDecoration()
                    )
                    ViewUtil.setNoFlash(it)
                }
            }
        }
    }

    /**
     * The remaining-time label is shown only when the time is positive and the user is the room
     * creator. The time is formatted in days into room_theme_expired. Zero, a negative time or a
     * non-creator hides the label. If the context is null in the shown case, the label is left
     * unchanged.
     */
    private fun setRemainTime(customBackGroundRemainingTime: Long) {
        if (customBackGroundRemainingTime > 0
            && RoomDataCenter.getInstance().isRoomCreator
        ) {
            if (context != null) {
                requireView().findViewById<TextView>(R.id.remain_time_text)?.let {
                    it.text = String.format(
                        context!!.getString(R.string.room_theme_expired)
                        , TimeUtil.formatTimeToDay(customBackGroundRemainingTime)
                    )
                    it.visible()
                }
            }

        } else {
            requireView().findViewById<TextView>(R.id.remain_time_text)?.let {
                it.gone()
            }
        }
    }

    /**
     * The animated WebP is loaded with the context held by RoomDataCenter's controller. If that
     * reference is gone, no loading indicator appears.
     */
    private fun showLoading() {
        val activity = RoomDataCenter.getInstance().controller.mContext?.get()
        if (activity != null) {
            val decoder = AssetStreamLoader(activity, "loading.webp")
            val webpDrawable = WebPDrawable(decoder)
            requireView().findViewById<AppCompatImageView>(R.id.loadingView)
                ?.setImageDrawable(webpDrawable)
            requireView().findViewById<AppCompatImageView>(R.id.loadingView)?.visible()
        }
    }

    /**
     * The image is cleared before the view is hidden.
     */
    private fun hideLoading() {
        requireView().findViewById<AppCompatImageView>(R.id.loadingView)?.clear()
        requireView().findViewById<AppCompatImageView>(R.id.loadingView)?.gone()
    }

    /**
     * Keeps at most one preview open. Any existing preview is dismissed, then a new one is created
     * with the full list and start position, shown in the child fragment manager, and a behavior
     * event is reported.
     */
    private fun showPreview(data: List<Any>, defaultPosition: Int) {
        previewDialog?.apply {
            dismissAllowingStateLoss()
            previewDialog = null
        }

        previewDialog = RoomBgPreviewDialogV3()
        previewDialog?.apply {
            this.defaultPosition = defaultPosition
            this.dataSource = data
            show(
                this@RoomBackgroundDialogV3.childFragmentManager,
                "room_bg_preview",
                this@RoomBackgroundDialogV3.activity
            )
        }

        behavior(
            "聊天室页面", false, "工具弹窗",
            "背景图工具栏", "背景图", RoomDataCenter.getInstance().roomId
        )

    }

    /**
     * Everything is reloaded, including the dress list, every time the dialog becomes visible, so
     * changes made while it was hidden are picked up.
     */
    override fun onSupportVisible() {
        super.onSupportVisible()
        loadData(true)
    }

    /**
     * After a purchase, the matching DressEntity is marked owned in place, with a cell refresh
     * only if the flag actually changed. The dialog then reloads with refreshDress false, so the
     * own list picks up the new background while the dress list stays as it is.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventRoomBGPurchaseSucceed) {
        DebugLog.e(Tag, "_")
        DebugLog.e(Tag, "onEvent --> EventRoomBGPurchaseSucceed(用户购买壁纸成功) --> dressId = ${event.dressId}")
        val adapter =
            (requireView().findViewById<RecyclerView>(R.id.dressBgBanner)?.adapter as? RoomBGAdapterV3)
                ?: return
        adapter.items.forEachIndexed { index, data ->
            if (data is DressEntity) {
                if (data.dressId == event.dressId) {
                    DebugLog.e(Tag, "_")
                    DebugLog.e(Tag, "找到了购买成功的壁纸，item.isOwn = ${data.isOwn}")
                    if (data.isOwn != "1") {
                        data.isOwn = "1"
                        adapter.notifyItemChanged(index)
                        DebugLog.e(Tag, "刷新CELL状态！！！")
                    }
                }
            }
        }

        loadData(false)
    }

    /**
     * Updates the remaining-time label only when the event carries a value, converted to Long.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventBuyBgSucces) {
        event.customBackGroundRemainingTime?.let { setRemainTime(it.toLong()) }
    }

    /**
     * Log tag shared by every debug log in this dialog.
     */
    companion object {
        private const val Tag = "RADPFSLNKDNM"
    }

}
