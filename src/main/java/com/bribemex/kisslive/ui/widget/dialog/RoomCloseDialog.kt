/*
 * Full-screen dialog that lets a room viewer either minimize or close the room, and logs behavior
 * events through AppApi when it opens and on each choice. After a post, the minimize icon slides
 * down from half a screen above and the close icon slides up from half a screen below, each over
 * 200 ms. Either icon calls the matching Callback method, logs two click events and dismisses the
 * dialog. The labels reuse the icon clicks, and a tap on the root only dismisses.
 */
package com.bribemex.kisslive.ui.widget.dialog

import android.animation.ObjectAnimator
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.bribemex.kisslive.R
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.net.apis.AppApi
import com.bribemex.kisslive.nim.common.util.sys.ScreenUtil
import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.ui.widget.TouchDownImageView
import com.bribemex.kisslive.util.visible

@Layout(R.layout.dialog_room_close)
class RoomCloseDialog : BaseDialog() {

    override fun init() {
        AppApi.uploadBehavior(
            "聊天室页面", null,
            "浏览", "最小化窗口",
            "观众关闭弹窗", "", RoomDataCenter.getInstance().roomId
        )
        // For a 2000 px display the offset is 1000, so the minimize icon animates translationY
        // from -1000 to 0 and the close icon from 1000 to 0.
        val offset = ScreenUtil.getDisplayHeight() / 2F
        post {
            try {
                if (requireView().findViewById<TouchDownImageView?>(R.id.minimizeIv) != null) {
                    ObjectAnimator.ofFloat(
                        requireView().findViewById<TouchDownImageView?>(R.id.minimizeIv),
                        "translationY",
                        -offset, 0F
                    ).setDuration(200).start()
                }
                if (requireView().findViewById<TouchDownImageView?>(R.id.closeIv) != null) {
                    ObjectAnimator.ofFloat(
                        requireView().findViewById<TouchDownImageView?>(R.id.closeIv),
                        "translationY",
                        offset, 0F
                    ).setDuration(200).start()
                }
            } catch (e: Exception) {
            }
            // These calls sit outside the try, so both icons are made visible even if starting an
            // animation throws.
            requireView().findViewById<TouchDownImageView?>(R.id.minimizeIv)?.visible()
            requireView().findViewById<TouchDownImageView?>(R.id.closeIv)?.visible()
        }
        // The callback runs before dismissal, while it is still set; onDestroyView clears it
        // afterwards.
        requireView().findViewById<TouchDownImageView>(R.id.minimizeIv)?.setOnClickListener {
            callback?.minimize()
            AppApi.uploadBehavior(
                "聊天室页面", null,
                "点击", "最小化窗口",
                "观众关闭弹窗", "", RoomDataCenter.getInstance().roomId
            )
            AppApi.uploadBehavior(
                "聊天室页面", "", "点击",
                "最小化关闭选择页面", "最小化"
            )
            dismissAllowingStateLoss()
        }
        requireView().findViewById<TouchDownImageView>(R.id.closeIv)?.setOnClickListener {
            callback?.close()
            AppApi.uploadBehavior(
                "聊天室页面", null,
                "点击", "关闭",
                "观众关闭弹窗", "", RoomDataCenter.getInstance().roomId
            )
            AppApi.uploadBehavior(
                "聊天室页面", "", "点击",
                "最小化关闭选择页面", "关闭"
            )
            dismissAllowingStateLoss()
        }
        // Each word under its icon does what the icon does.
        requireView().findViewById<TextView>(R.id.minimizeTv)?.setOnClickListener {
            requireView().findViewById<TouchDownImageView>(R.id.minimizeIv)?.performClick()
        }
        requireView().findViewById<TextView>(R.id.closeTv)?.setOnClickListener {
            requireView().findViewById<TouchDownImageView>(R.id.closeIv)?.performClick()
        }
        // Tapping anywhere outside the buttons and their words dismisses without calling the callback.
        requireView().findViewById<ConstraintLayout>(R.id.root)?.setOnClickListener {
            dismissAllowingStateLoss()
        }
        AppApi.uploadBehavior(
            "聊天室页面", "", "浏览",
            "最小化关闭选择页面"
        )
    }

    // 回调
    var callback: Callback? = null

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the callback keeps the destroyed view from holding on to the host that set it.
        this.callback = null
    }

    override fun onStart() {
        super.onStart()
        // If there is no dialog or window, nothing is resized. Matching the parent on both axes
        // lets the root's tap-to-dismiss cover the whole screen.
        val window = dialog?.window ?: return
        window.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
        )
    }

    /**
     * Implemented by whoever shows the dialog; one of the two methods is called per icon tap, and
     * neither is called on a background tap.
     */
    interface Callback {

        /**
         * 最小化
         */
        fun minimize()

        /**
         * 关闭
         */
        fun close()

    }

}
