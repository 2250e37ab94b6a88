/*
 * Shows the room's close board: minimize and close buttons that forward to a Callback, the time
 * spent in the room and on a seat, and the gold sent and received. init logs a view event,
 * registers with the room countdown controller, slides the board and buttons in and fills the
 * views. Each countUpdate then refreshes the times. onDestroyView unregisters and drops the
 * callback, so the dialog keeps neither after its view is gone.
 */
package com.bribemex.kisslive.ui.widget.dialog

import android.animation.ObjectAnimator
import android.view.ViewGroup
import com.bribemex.kisslive.R
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.net.apis.AppApi
import com.bribemex.kisslive.nim.common.util.sys.ScreenUtil
import com.bribemex.kisslive.nim.common.util.sys.TimeUtil
import com.bribemex.kisslive.room.control.RoomCountDownController
import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.util.StringUtil
import com.bribemex.kisslive.util.ViewUtil
import com.bribemex.kisslive.util.visible
import kotlinx.android.synthetic.main.dialog_room_close_board.view.*

@Layout(R.layout.dialog_room_close_board)
class RoomCloseBoardDialog : BaseDialog(), RoomCountDownController.RoomCountDownListener {

    // Set by the owner; each button calls its method before logging and dismissing the dialog.
    interface Callback{
        fun minimize()
        fun close()
    }

    var callback:Callback?=null

    // Shows the time spent in the room, one digit per view
    private fun setTime() {
        try {
            // Expects "hh : mm : ss" with two-digit parts, so "01 : 05 : 09" fills the six views
            // with 0, 1, 0, 5, 0, 9. A one-character part or fewer pieces throws, which is caught,
            // leaving the views already set in place.
            val tx = TimeUtil.getTimeShow(System.currentTimeMillis() - RoomDataCenter.instance.inRoomTime)

            val hhmm = tx?.split(" : ")
            val hh = hhmm?.get(0)?.toCharArray()
            val mm = hhmm?.get(1)?.toCharArray()
            val ss = hhmm?.get(2)?.toCharArray()

            view?.inRoomTimeTv1?.text = hh?.get(0)?.toString() ?: ""
            view?.inRoomTimeTv2?.text = hh?.get(1)?.toString() ?: ""
            view?.inRoomTimeTv3?.text = mm?.get(0)?.toString() ?: ""
            view?.inRoomTimeTv4?.text = mm?.get(1)?.toString() ?: ""
            view?.inRoomTimeTv5?.text = ss?.get(0)?.toString() ?: ""
            view?.inRoomTimeTv6?.text = ss?.get(1)?.toString() ?: ""
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun setTimeView() {
        try {
            // Posted to the main handler so the views are written on the main thread whichever
            // thread the countdown callback runs on.
            ViewUtil.getMainHandler()?.post {
                setTime()
                val seatTime = RoomDataCenter.instance.run {
                    // Adds the running stint only while inSeatTime is non-zero, so 60000 ms saved
                    // plus a seat taken 10000 ms ago gives 70000 ms.
                    saveSeatTime + if (inSeatTime != 0L) (System.currentTimeMillis() - inSeatTime) else 0L
                }

                view?.seatTimeTv?.text = TimeUtil.getTimeShow(seatTime)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun init() {
        AppApi.uploadBehavior(
            "聊天室页面",
            null,
            "浏览",
            "最小化窗口",
            "房主关闭弹窗",
            "",
            RoomDataCenter.instance.roomId
        )

        RoomCountDownController.instance.registerObserver(this)

        val screenWidth =  ScreenUtil.getDisplayWidth().toFloat()
        // Half the display height, so the board drops in from that far above its place while the
        // minimize and close buttons slide in from the left and right edges, each over 200 ms.
        val screenHeight = ScreenUtil.getDisplayHeight() / 2.toFloat()

        post {
            try {
                if (view?.boardLay != null) {
                    ObjectAnimator.ofFloat(view?.boardLay,"translationY",-screenHeight,0F).setDuration(200).start()
                }
                if (view?.minimizeIv != null) {
                    ObjectAnimator.ofFloat(view?.minimizeIv,"translationX",-screenWidth,0F).setDuration(200).start()
                }
                if (view?.closeIv != null) {
                    ObjectAnimator.ofFloat(view?.closeIv,"translationX",screenWidth,0F).setDuration(200).start()
                }
            } catch (e: Exception) {

            }

            // Made visible after the animators start, and also when starting them failed.
            view?.boardLay?.visible()
            view?.minimizeIv?.visible()
            view?.closeIv?.visible()
        }

        view?.minimizeIv?.setOnClickListener {
            callback?.minimize()

            AppApi.uploadBehavior(
                "聊天室页面",
                null,
                "点击",
                "最小化窗口",
                "房主关闭弹窗",
                "",
                RoomDataCenter.instance.roomId
            )

            AppApi.uploadBehavior("聊天室页面","","点击","最小化关闭选择页面","最小化")

            dismissAllowingStateLoss()
        }

        view?.closeIv?.setOnClickListener {
            callback?.close()

            AppApi.uploadBehavior(
                "聊天室页面",
                null,
                "点击",
                "关闭",
                "房主关闭弹窗",
                "",
                RoomDataCenter.instance.roomId
            )

            AppApi.uploadBehavior("聊天室页面","","点击","最小化关闭选择页面","关闭")

            dismissAllowingStateLoss()
        }

        // A tap that reaches the root closes the board without calling the callback; because
        // onStart makes the window full screen, the root spans the whole display.
        view?.root?.setOnClickListener {
            dismissAllowingStateLoss()
        }

        AppApi.uploadBehavior("聊天室页面","","浏览","最小化关闭选择页面")

        setTimeView()

        view?.sendDiamondTv?.text = StringUtil.convertThousand(RoomDataCenter.instance.sendGold)
        view?.getDiamondTv?.text = StringUtil.convertThousand(RoomDataCenter.instance.getGold)
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Pairs with the registration in init so countUpdate no longer reaches a dialog without a
        // view.
        RoomCountDownController.instance.unregisterObserver(this)
        callback = null
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    override fun countUpdate() {
        setTimeView()
    }
}
