/*
 * Shows the long-hang-up kick-out dialog in an empty activity. It reads a RoomTimeOutEntity and a
 * room id from the intent, passes the current language's get-out texts and the room id to
 * RoomHangUpKickOutDialog, finishes when the dialog is dismissed, and records a view event
 * labelled by whether the user is the room creator.
 */
package com.bribemex.kisslive.ui.activity

import android.os.Bundle
import com.bribemex.kisslive.R
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.model.RoomTimeOutEntity
import com.bribemex.kisslive.net.apis.AppApi
import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.ui.activity.base.BaseActivity
import com.bribemex.kisslive.ui.widget.dialog.RoomHangUpKickOutDialog
import com.bribemex.kisslive.util.AppUtil

/**
 *  长时间挂机请出房间提示页
 */
@Layout(R.layout.activity_empty)
class RoomHangUpKickOutActivity : BaseActivity(){
    override fun initView() {
        val data = intent.getSerializableExtra("data") as RoomTimeOutEntity?
        val roomId = intent.getStringExtra("roomId")
        // A missing entity closes the activity at once, but the room id may be null and is passed
        // on as it is.
        if (data == null) {
            finish()
            return
        }
        val dialog = RoomHangUpKickOutDialog()
        val bundle = Bundle()
        data.languageInfo[AppUtil.getAppLanguageString()]?.getOutInfo?.let {
            bundle.putString("image",it.img)
            bundle.putString("content",it.textContent)
            bundle.putString("confirm",it.confirm)
            bundle.putString("cancel",it.cancel)
        }
        bundle.putString("roomId",roomId)
        dialog.arguments = bundle
        dialog.setOnDismissListener { finish() }
        dialog.show(supportFragmentManager,"hangUpKickOut",this)
        AppApi.uploadBehavior("聊天室页面","", "浏览", if (RoomDataCenter.getInstance().isRoomCreator()) "房主挂机关闭房间提示" else "用户断开连接弹窗")
    }

    override fun initData() {
    }
}
