/*
 * Hosts the hang-up confirmation dialog in an empty activity and acts on the user's answer. It
 * reads a RoomTimeOutEntity and a room id from the intent, fills the dialog with the popup texts
 * for the app language, and finishes whenever the dialog is dismissed or cannot be shown.
 * Cancelling either re-arms or stops the hang-up watch, based on a daily count kept in MMKV.
 * Letting the countdown run out leaves the room and opens the kick-out screen.
 */
package com.bribemex.kisslive.ui.activity

import android.os.Bundle
import com.bribemex.kisslive.R
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.model.RoomTimeOutEntity
import com.bribemex.kisslive.net.apis.AppApi
import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.ui.activity.base.BaseActivity
import com.bribemex.kisslive.ui.widget.dialog.RoomHangUpDialog
import com.bribemex.kisslive.util.AppUtil
import com.bribemex.kisslive.app.CommonInfoProvider
import com.bribemex.kisslive.model.RoomHangUpLog
import com.bribemex.kisslive.navigate.Navigator
import com.bribemex.kisslive.nim.common.util.sys.TimeUtil
import com.bribemex.kisslive.ui.view.floatingview.FloatingView
import com.bribemex.kisslive.util.RoomHangUpObserver
import com.bribemex.kisslive.util.mmkv.MMKVUtil

@Layout(R.layout.activity_empty)
class RoomHangUpActivity : BaseActivity(){
    override fun initView() {
        val data = intent.getSerializableExtra("data") as RoomTimeOutEntity?
        val roomId = intent.getStringExtra("roomId")?:""
        if (data == null) {
            finish()
            return
        }
        val dialog = RoomHangUpDialog()
        val bundle = Bundle()
        // The texts and overTime are only set when a confirm popup exists for the current
        // language, while the countdown length in "time" is set either way.
        data.languageInfo[AppUtil.getAppLanguageString()]?.confirmPopup?.let {
            bundle.putString("image",it.img)
            bundle.putString("content",it.textContent)
            bundle.putString("confirm",it.confirm)
            bundle.putString("bottomContent",it.bottomText)
            bundle.putInt("overTime",intent.getIntExtra("overTime",0))
        }
        bundle.putInt("time",data.confirmPopupTimeOut)
        dialog.arguments = bundle
        dialog.setCallback(object : RoomHangUpDialog.Callback {
            //         取消按钮回调
            override fun cancel() {
                // The stored log keeps the time of the last cancel and how many cancels happened
                // that day. Example: a cancel on a new day stores num 1 and restarts the watch. A
                // second cancel on the same day raises num to 2 and unsubscribes the room instead.
                var log = MMKVUtil.instance.getMMKV().decodeParcelable("roomHangUpLog",RoomHangUpLog::class.java, RoomHangUpLog())
                if (log == null) log = RoomHangUpLog()
                if (TimeUtil.isSameDay(log.time,System.currentTimeMillis())) {
                    log.num += 1
                    if (log.num >= 2) {
                        RoomHangUpObserver.unsubscribeRoom(roomId)
                    }else {
                        RoomHangUpObserver.startHangUp(data,roomId)
                    }
                    log.time = System.currentTimeMillis()
                    MMKVUtil.instance.getMMKV().encode("roomHangUpLog",log)
                }else {
                    log.time = System.currentTimeMillis()
                    log.num = 1
                    MMKVUtil.instance.getMMKV().encode("roomHangUpLog",log)
                    RoomHangUpObserver.startHangUp(data,roomId)
                }
                AppApi.uploadBehavior("聊天室页面","", "点击", if (RoomDataCenter.getInstance().isRoomCreator()) "房主互动引导弹窗" else "用户发言引导弹窗")
            }

            //         倒计时结束回调
            override fun timeOut() {
                // Only a non-creator's floating room window and back-task flag are cleared; a
                // creator's are left as they are.
                if (!RoomDataCenter.getInstance().isRoomCreator()) {
                    FloatingView.getInstance().remove()
                    CommonInfoProvider.hasRoomInBackTask = false
                }
                RoomHangUpObserver.unsubscribeRoom(roomId)
                RoomDataCenter.getInstance().controller.exitRoom()
                Navigator.navToRoomHangUpKickOut(data,roomId)
            }
        })
        dialog.setOnDismissListener { finish() }
        try {
            // If showing throws, the activity finishes rather than stay open with nothing on
            // screen.
            dialog.show(supportFragmentManager,"hangUp",this)
        } catch (e: Exception) {
            finish()
        }
        AppApi.uploadBehavior("聊天室页面","", "浏览", if (RoomDataCenter.getInstance().isRoomCreator()) "房主互动引导弹窗" else "用户发言引导弹窗")
    }

    override fun initData() {
    }
}
