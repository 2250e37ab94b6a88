/*
 * Shows the chat-room background music player in a popup and keeps it in step with playback
 * events. initView registers the popup on the default EventBus. When ChatRoomBGMPlayer supplies a
 * player, initView also wires the list and close buttons and shows the recent song as not playing.
 * Later EventPlayBGM events show the event's audio file as playing. Dismissal clears both
 * references, unregisters from the bus and asks the room container listener to show its BGM entry
 * again on the room activity's main scope.
 */
package com.bribemex.kisslive.ui.widget.pop

import android.content.Context
import androidx.lifecycle.lifecycleScope
import com.bribemex.kisslive.R
import com.bribemex.kisslive.eventbus.EventPlayBGM
import com.bribemex.kisslive.navigate.Navigator
import com.bribemex.kisslive.nim.chatroom.helper.ChatRoomBGMPlayer
import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.room.observer.RoomDataObserver
import com.bribemex.kisslive.room.ui.widget.BgmPlayer
import com.bribemex.kisslive.ui.activity.SelectBGMActivity
import com.bribemex.kisslive.util.AppUtil
import com.bribemex.kisslive.util.coroutines.CoroutinesUtil
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class RoomBGMPop(context: Context) :
    CommonPopupWindow(context, R.layout.pop_chat_room_bgm) {

    private var player: ChatRoomBGMPlayer? = null
    var bgmPlayer: BgmPlayer? = null

    override fun initView() {
        // The guard keeps a repeated initView from registering twice, which EventBus rejects.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        player = ChatRoomBGMPlayer.getPlayer(context)

        bgmPlayer = contentView.findViewById(R.id.bgmPlayer)
        if (player != null) {
            val bgm = player!!.recentSongsEntity
            bgmPlayer?.setListBtn {
                // When the host activity is destroyed, navigation is skipped and the popup also
                // stays open.
                if (!AppUtil.checkActivityDestroy(context)) {
                    mInstance?.dismiss()
                    Navigator.startActivity(context, SelectBGMActivity::class.java)
                }
            }?.setCloseBtn {
                mInstance?.dismiss()
            }?.setPlayInfo(bgm, false)
        }
    }

    override fun initWindow() {
        super.initWindow()
        mInstance.apply {
            isOutsideTouchable = false
            setOnDismissListener {
                player = null
                bgmPlayer = null
                if (EventBus.getDefault().isRegistered(this@RoomBGMPop)) {
                    EventBus.getDefault().unregister(this@RoomBGMPop)
                }

                // If mContext or its referent is null, showBgm is not called.
                RoomDataCenter.getInstance().controller.mContext?.get()?.let {
                    CoroutinesUtil.launchMain(it.lifecycleScope) {
                        RoomDataObserver.getInstance().roomContainerListener?.apply {
                            showBgm()
                        }
                    }
                }
            }
        }
    }

    @Subscribe
    fun onEventMainThread(event: EventPlayBGM) {
        bgmPlayer?.setPlayInfo(event.audioFile, true)
    }

}
