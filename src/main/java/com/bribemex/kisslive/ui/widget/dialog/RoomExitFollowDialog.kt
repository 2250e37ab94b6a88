/*
 * Offers a choice on leaving a room: exit, or follow the room manager and then exit, with a "don't
 * remind" checkbox. Both buttons first store the checkbox state in MMKV under
 * "room_exit_follow_hide". Exit calls the controller directly. Follow calls doAttention and leaves
 * the exit to the EventAttentionStatus handler. The dialog registers on EventBus in init and
 * unregisters in onDetach, so the handler only fires while it is attached.
 */
package com.bribemex.kisslive.ui.widget.dialog

import android.view.View
import android.widget.ImageView
import com.bribemex.kisslive.R
import com.bribemex.kisslive.eventbus.EventAttentionStatus
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.nim.ImageLoaderKit
import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.ui.widget.TouchDownTextView
import com.bribemex.kisslive.util.Loader
import com.bribemex.kisslive.util.StringUtil
import com.bribemex.kisslive.util.mmkv.MMKVUtil
import com.google.android.material.imageview.ShapeableImageView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

@Layout(R.layout.dialog_room_exit_follow)
class RoomExitFollowDialog : BaseDialog() {
    override fun init() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        val data = RoomDataCenter.getInstance().roomInfo
        Loader.load(
            StringUtil.getImageUrl(data?.managerHeadImg, "_100x100_0_100"),
            requireView().findViewById<ShapeableImageView>(R.id.avatar),
            ImageLoaderKit.getDefaultImage()
        )
        // The image's selected state serves as the checkbox value, flipped on each tap of the
        // wider click area.
        requireView().findViewById<View>(R.id.remindClickView)?.setOnClickListener {
            requireView().findViewById<ImageView>(R.id.remindCheckIv).isSelected = !requireView().findViewById<ImageView>(R.id.remindCheckIv).isSelected
        }
        requireView().findViewById<TouchDownTextView>(R.id.exitAndFollowTv)?.setOnClickListener {
            saveConfig()
            // No exit happens here; the room is left once an EventAttentionStatus arrives. A
            // missing manager id is sent as an empty string.
            RoomDataCenter.getInstance().controller.doAttention(
                RoomDataCenter.getInstance().roomInfo?.managerUserId ?: "",
                RoomDataCenter.getInstance().roomInfo?.managerNickName
            )
        }
        requireView().findViewById<TouchDownTextView>(R.id.exitTv)?.setOnClickListener {
            saveConfig()
            exit()
        }
    }

    override fun onDetach() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        super.onDetach()
    }

    /**
     * Any EventAttentionStatus exits the room, whatever it contains.
     */
    @Subscribe
    fun onEvent(event: EventAttentionStatus) {
        exit()
    }

    private fun exit() {
        RoomDataCenter.getInstance().controller.exitRoom()
    }

    /**
     * Stores whatever selected state the checkbox has at the moment a button is clicked.
     */
    private fun saveConfig() {
        MMKVUtil.getInstance().encodePrimitive(
            "room_exit_follow_hide",
            requireView().findViewById<ImageView>(R.id.remindCheckIv).isSelected
        )
    }
}
