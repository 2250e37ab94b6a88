/*
 * Shows a bottom sheet with a five-column grid of share targets and sends each tapped target to
 * the host through `ShareCallback`. `init` takes the payload and an optional warm-up id from
 * `NativeDataHolder` and dismisses at once if there is nothing to share. Otherwise it builds the
 * link as `shareUrl` plus an `activityId` suffix, hands it to the matching callback method and,
 * unless the share is a web share, uploads a behavior event tagged with room or profile context.
 * Some targets close the dialog after acting, while others leave it open for the host to handle.
 */
package com.bribemex.kisslive.ui.widget.dialog

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bribemex.kisslive.R
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.navigate.NativeDataHolder
import com.bribemex.kisslive.net.apis.AppApi
import com.bribemex.kisslive.net.bean.resp.RespAppShare
import com.bribemex.kisslive.net.util.TouchUtil
import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.ui.adapter.ShareAdapter
import com.bribemex.kisslive.util.Constants.ShareType
import com.bribemex.kisslive.util.getDpInt
import com.bribemex.kisslive.util.toast

@Layout(R.layout.dialog_app_share)
class AppShareDialog : BaseBottomAnimTransparentDialog() {
    /**
     * Set by the host before the dialog is shown; every branch calls it with `?.`, so with no
     * callback a tap only runs its local work, such as copying and tracking.
     */
    private var callback: ShareCallback? = null

    fun setCallback(callback: ShareCallback?) {
        this.callback = callback
    }
    override fun init() {
        // Both values are fetched by key from `NativeDataHolder`; a missing or non-String warm-up
        // id becomes "", which `getActivityId` turns into an empty suffix.
        val share =
            NativeDataHolder.removeData("AppShareDialogData") as RespAppShare?
        val warmUpId = NativeDataHolder.removeData("WarmUpId") as? String ?: ""
        // Five columns per row, so six targets wrap to a second row.
        requireView().findViewById<RecyclerView>(R.id.recycler)?.layoutManager =
            GridLayoutManager(context, 5, GridLayoutManager.VERTICAL, false)

        // Web shares skip every `AppApi.uploadBehavior` call in the click handler.
        val isWeb = share?.isWebShare ?: false
        // A non-blank `roomId` marks a room share; this picks both the page label and whether
        // `roomId` or `userId` is reported as the subject.
        val isRoom = !share?.roomId.isNullOrBlank()
        // A missing payload or an empty target list leaves nothing to show, so the dialog closes
        // before any adapter is attached.
        if (share == null || share.canShareThirdParty.isNullOrEmpty()) {
            dismissAllowingStateLoss()
            return
        }
        // The "zalo" entry is taken out of the payload's own list before the adapter gets it, so
        // it never appears as a tile.
        if (share.canShareThirdParty.contains("zalo")) share.canShareThirdParty.remove("zalo")
        requireView().findViewById<RecyclerView>(R.id.recycler)?.apply {
            val adapter = ShareAdapter(share.canShareThirdParty)
            // The tapped position is mapped back to its target string and compared against
            // `ShareType` values; an item matching none of them does nothing.
            adapter.setOnItemClickListener { _, _, position ->
                if (TouchUtil.isFastClick()) return@setOnItemClickListener
                val item = adapter.data[position]
                if (item == ShareType.FaceBook.value) {//facebook
                    // With `shareUrl` "u?x=1" and warm-up id "42", the link passed on is
                    // "u?x=1&activityId=42".
                    callback?.shareFacebook(share.shareUrl + warmUpId.getActivityId(), share.title)
                    if (!isWeb) {
                        // The first argument is the page label: the lobby or the chat room page
                        // for room shares, depending on `isPublicRoom`, and the profile page
                        // otherwise.
                        AppApi.uploadBehavior(
                            if (isRoom) {
                                if (RoomDataCenter.getInstance().isPublicRoom) "聊天大厅" else "聊天室页面"
                            } else "个人页面",
                            "",
                            "点击",
                            if (isRoom) "房间分享至" else "个人资料分享至",
                            ShareType.FaceBook.value,
                            if (isRoom) share.roomId else share.userId
                        )
                    }
                } else if (item == ShareType.Twitter.value) {//twitter
                    callback?.shareToX(share.shareUrl + warmUpId.getActivityId(), share.title)
                    if (!isWeb) {
                        AppApi.uploadBehavior(
                            if (isRoom) {
                                if (RoomDataCenter.getInstance().isPublicRoom) "聊天大厅" else "聊天室页面"
                            } else "个人页面",
                            "",
                            "点击",
                            if (isRoom) "房间分享至" else "个人资料分享至",
                            ShareType.Twitter.value,
                            if (isRoom) share.roomId else share.userId
                        )
                    }
                } else if (item == ShareType.Line.value) {//line
                    callback?.shareLine(share.shareUrl + warmUpId.getActivityId())
                    if (!isWeb) {
                        AppApi.uploadBehavior(
                            if (isRoom) {
                                if (RoomDataCenter.getInstance().isPublicRoom) "聊天大厅" else "聊天室页面"
                            } else "个人页面",
                            "",
                            "点击",
                            if (isRoom) "房间分享至" else "个人资料分享至",
                            ShareType.Line.value,
                            if (isRoom) share.roomId else share.userId
                        )
                    }
                } else if (item == ShareType.Ins.value) {//ins
                    callback?.shareIns(
                        share.shareUrl + warmUpId.getActivityId(),
                        share.previewImg,
                        share.title
                    )
                    if (!isWeb) {
                        AppApi.uploadBehavior(
                            if (isRoom) {
                                if (RoomDataCenter.getInstance().isPublicRoom) "聊天大厅" else "聊天室页面"
                            } else "个人页面",
                            "",
                            "点击",
                            if (isRoom) "房间分享至" else "个人资料分享至",
                            "instagram",
                            if (isRoom) share.roomId else share.userId
                        )
                    }
                } else if (item == ShareType.Whats.value) {//whatsApp
                    callback?.shareWhatsApp(share.shareUrl + warmUpId.getActivityId())
                    if (!isWeb) {
                        AppApi.uploadBehavior(
                            if (isRoom) {
                                if (RoomDataCenter.getInstance().isPublicRoom) "聊天大厅" else "聊天室页面"
                            } else "个人页面",
                            "",
                            "点击",
                            if (isRoom) "房间分享至" else "个人资料分享至",
                            "instagram",
                            if (isRoom) share.roomId else share.userId
                        )
                    }
                } else if (item == ShareType.Friends.value) {
                    // Friends gets the whole payload, not a link, and the dialog stays open.
                    callback?.shareFriends(share)
                    if (!isWeb) {
                        AppApi.uploadBehavior(
                            if (isRoom) {
                                if (RoomDataCenter.getInstance().isPublicRoom) "聊天大厅" else "聊天室页面"
                            } else "个人页面",
                            "",
                            "点击",
                            if (isRoom) "房间分享至" else "个人资料分享至",
                            "我的好友",
                            if (isRoom) share.roomId else share.userId
                        )
                    }
                } else if (item == ShareType.Copy.value) {
                    // Copy is handled here rather than by the host: the same link the other
                    // targets get is placed on the system clipboard.
                    val clipboard =
                        requireContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    val clip: ClipData = ClipData.newPlainText(
                        "Label",
                        share.shareUrl + warmUpId.getActivityId()
                    )
                    clipboard.setPrimaryClip(clip)
                    toast(R.string.copy_success)
                    if (!isWeb) {
                        AppApi.uploadBehavior(
                            if (isRoom) {
                                if (RoomDataCenter.getInstance().isPublicRoom) "聊天大厅" else "聊天室页面"
                            } else "个人页面",
                            "",
                            "点击",
                            if (isRoom) "房间分享至" else "个人资料分享至",
                            "复制链接",
                            if (isRoom) share.roomId else share.userId
                        )
                        // Copy sends two events, a click followed by a share-success view, because
                        // the copy itself finishes the share.
                        AppApi.uploadBehavior(
                            if (isRoom) {
                                if (RoomDataCenter.getInstance().isPublicRoom) "聊天大厅" else "聊天室页面"
                            } else "个人页面",
                            "",
                            "浏览",
                            if (isRoom) "房间分享成功" else "个人资料分享成功",
                            "复制链接",
                            if (isRoom) share.roomId else share.userId
                        )
                    }
                    // The host is told only after the clipboard write and the tracking, and the
                    // dialog then closes.
                    callback?.shareCopySuccess()
                    dismissAllowingStateLoss()
                } else if (item == ShareType.Sms.value) {
                    // SMS uses the payload's prepared `contentSms` text instead of the link and
                    // sends no tracking event.
                    callback?.shareSMS(share.contentSms)
                    dismissAllowingStateLoss()
                } else if (item == ShareType.IsSudInStation.value) {
                    callback?.shareDominoInStation()
                    dismissAllowingStateLoss()
                } else if (item == ShareType.dynamic.value) {
                    // These last three targets only notify the host; they neither track nor
                    // dismiss, so any closing is up to the callback.
                    callback?.shareWarmUp()
                } else if (item == ShareType.image.value) {
                    callback?.saveWarmUpImage()
                } else if (item == ShareType.active.value) {
                    callback?.shareActive()
                }
            }
            // The adapter is attached only after its click listener is set.
            this.adapter = adapter
        }
        requireView().findViewById<RecyclerView>(R.id.recycler)
            ?.addItemDecoration(object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(
                    outRect: Rect,
                    view: View,
                    parent: RecyclerView,
                    state: RecyclerView.State
                ) {
                    super.getItemOffsets(outRect, view, parent, state)
                    // Only the very first child gets the smaller offset, not the whole first row
                    // of five.
                    val pos = parent.getChildLayoutPosition(view)
                    // Top padding only: 14.5dp for position 0 and 15.5dp for every other tile,
                    // converted to pixels by `getDpInt`.
                    outRect.set(0, if (pos == 0) 14.5f.getDpInt() else 15.5f.getDpInt(), 0, 0)
                }

            })

    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the callback drops the reference to the host once the view is gone; any later
        // click path turns into a no-op call.
        callback = null
    }

    /**
     * A warm-up id "42" yields "&activityId=42", and a blank id yields "", so the share URL is
     * left unchanged.
     */
    private fun String.getActivityId(): String {
        return if (this.isNotBlank()) "&activityId=$this" else ""
    }

    /**
     * Implemented by the host; the dialog passes each action on through these methods and handles
     * only the clipboard copy itself.
     */
    interface ShareCallback {
        fun shareFacebook(url: String, title: String)

        fun shareLine(url: String)

        fun shareWhatsApp(url: String)

        fun shareFriends(share: RespAppShare)

        fun shareIns(url: String, previewImg: String, title: String)

        fun shareToX(url: String, title: String)

        fun shareCopySuccess()

        fun shareSMS(content: String?)

        fun shareDominoInStation()

        fun shareWarmUp()

        fun saveWarmUpImage()

        fun shareActive()
    }


}
