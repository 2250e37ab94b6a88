/*
 * Shows a PK invite from another room and lets the user accept it, which opens the invite list, or
 * decline it through the room controller. The invite is read as a JSON string from
 * NativeDataHolder under the data key and parsed into PkInviteData. With blank input, neither
 * button gets a click handler. Any exception during setup is caught and printed, and the buttons
 * not yet wired stay without handlers.
 */
package com.bribemex.kisslive.ui.widget.pop

import android.content.Context
import cn.dranovel.other.utils.SimpleFastDoubleClick
import com.bribemex.kisslive.R
import com.bribemex.kisslive.navigate.NativeDataHolder
import com.bribemex.kisslive.navigate.Navigator
import com.bribemex.kisslive.net.okhttp.GsonManager
import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.room.observer.RoomDataObserver
import com.bribemex.kisslive.ui.widget.TouchDownTextView
import com.bribemex.kisslive.util.behavior
import com.bribemex.kisslive.util.mmkv.MMKVUtil

class RoomPkInvitePop(context: Context?) : CommonPopupWindow(
    context, R.layout.pop_pk_invite
) {

    companion object {
        @JvmStatic
        val data = "RoomPkInvitePopData"
    }

    override fun initView() {
        try {
            val jsonStr = NativeDataHolder.removeData(data, "") as? String ?: ""
            if (jsonStr.isNotBlank()) {
                behavior("聊天室页面", false, "跨房间PK", "公屏PK邀请弹窗")
                // Both handlers capture this parsed object, so they act on the invite that was
                // shown when the pop was built.
                val pkInviteData = GsonManager.getDefaultGson().fromJson(jsonStr, PkInviteData::class.java)
                contentView.findViewById<TouchDownTextView>(R.id.pkInvitePopAccept)?.apply {
                    this.setOnClickListener {
                        behavior("聊天室页面", true, "跨房间PK", "公屏PK邀请弹窗", "去应战")
                        Navigator.navToPkInviteList(this.context, pkInviteData.inviteType)
                        mInstance.dismiss()
                    }
                }
                contentView.findViewById<TouchDownTextView>(R.id.pkInvitePopDecline)?.apply {
                    this.setOnClickListener {
                        // A fast second tap is dropped, so declinePkInvite is not sent twice.
                        if (SimpleFastDoubleClick.isFastDoubleClick()){
                            return@setOnClickListener
                        }
                        MMKVUtil.getInstance().apply {
                            // Before the decline is sent, false is stored under showRoomR2RInvite
                            // and every action bar listener hides its interaction red dot.
                            encodePrimitive("showRoomR2RInvite", false)
                        }
                        RoomDataObserver.getInstance().roomActionBarListener.forEach {
                            it.setInteractionRedVisibility(false)
                        }
                        behavior("聊天室页面", true, "跨房间PK", "公屏PK邀请弹窗", "不接受")
                        RoomDataCenter.getInstance().controller.declinePkInvite(pkInviteData.inviteId, pkInviteData.fromRoomId, pkInviteData.fromUserId)
                        mInstance.dismiss()
                    }
                }
            }
        }catch (e:Exception){
            e.printStackTrace()
        }
    }
}
