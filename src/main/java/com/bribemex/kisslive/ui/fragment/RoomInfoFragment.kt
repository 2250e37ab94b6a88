/*
 * Shows a chat room's level, member count, tag, announcement and the follow and join controls.
 * initData calls loadData, which fetches room info through ChatRoomApi and hands a non-null result
 * to bindData. bindData fills the views and then calls refreshButton. refreshButton reads the
 * follow and join flags from RoomDataCenter's roomInfo, not from the fetched response. The
 * fragment registers on EventBus in initView and unregisters in onDetach. While registered, update
 * events either refetch everything or only redraw the buttons. The unfollow and exit-club dialogs
 * call the room controller, and an exit reloads the data when it completes.
 */
package com.bribemex.kisslive.ui.fragment

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout

import com.bribemex.kisslive.R
import com.bribemex.kisslive.eventbus.EventDismissRoomInfoDialog
import com.bribemex.kisslive.eventbus.EventRoomAttentionOrJoinUpdate
import com.bribemex.kisslive.eventbus.EventRoomInfoUpdate
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.navigate.NativeDataHolder
import com.bribemex.kisslive.navigate.Navigator
import com.bribemex.kisslive.net.apis.AppApi
import com.bribemex.kisslive.net.apis.ChatRoomApi
import com.bribemex.kisslive.net.bean.resp.RespRoomInfo
import com.bribemex.kisslive.net.okhttp.def.DefaultSubscriber
import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.ui.activity.RoomInfoSettingActivity
import com.bribemex.kisslive.ui.fragment.base.BaseFragment
import com.bribemex.kisslive.ui.widget.TouchDownConstraintLayout
import com.bribemex.kisslive.ui.widget.dialog.CommonFilterDialog
import com.bribemex.kisslive.ui.widget.dialog.DialogProvider
import com.bribemex.kisslive.ui.widget.dialog.UnfollowDialog
import com.bribemex.kisslive.util.ViewUtil
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.toastNow
import com.bribemex.kisslive.util.visible
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

@Layout(R.layout.fragment_room_info)
class RoomInfoFragment : BaseFragment() {
    override fun initView(view: View?) {
        // EventBus throws if the same subscriber registers twice, so the guard keeps a repeated
        // initView call from failing.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this@RoomInfoFragment)
        }
    }


    /**
     * The registration lasts until the fragment detaches, so the subscriber methods below can run
     * at any point in that span.
     */
    override fun onDetach() {
        super.onDetach()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this@RoomInfoFragment)
        }
    }

    /**
     * A room info change refetches the whole response and rebinds every view.
     */
    @Subscribe
    fun onEvent(event: EventRoomInfoUpdate) {
        loadData()
    }

    /**
     * A follow or join change makes no network call. It only redraws the buttons from the state
     * already held in RoomDataCenter.
     */
    @Subscribe
    fun onEvent(event: EventRoomAttentionOrJoinUpdate) {
        refreshButton()
    }

    override fun initData() {
        loadData()
    }

    private fun bindData(info: RespRoomInfo) {
        // requireView throws when no view exists, so bindData must run while the fragment's view
        // is alive.
        requireView().findViewById<TextView>(R.id.room_level_text).text = "LV.${info.roomLevel}"
        // Only the room creator sees the level tip icon. Its click opens the level page in a
        // full-screen web view.
        if (RoomDataCenter.instance.isRoomCreator()) {
            requireView().findViewById<AppCompatImageView>(R.id.lvTipIv)?.visible()
        } else {
            requireView().findViewById<AppCompatImageView>(R.id.lvTipIv)?.gone()
        }
        requireView().findViewById<AppCompatImageView>(R.id.lvTipIv)?.setOnClickListener {
            Navigator.navToHtmlFullScreen(context, info.levelWebUrl, "")
            AppApi.uploadBehavior("聊天室页面", null, "点击", "特权介绍")
        }
        refreshButton()
        requireView().findViewById<TextView>(R.id.member_count)?.text = info.clubAmount
        requireView().findViewById<TextView>(R.id.tag_button)?.apply {
            // tagColor holds the ARGB value as a decimal number
            val tagColor = info.currentTag?.tagColor?.toLong() ?: 0L
            // Values from 0 to 0xFFFFFF have no alpha byte, so 0xFF000000 is ORed in to make them
            // opaque. For example, 16711680 (0xFF0000) becomes 0xFFFF0000, and 0 becomes opaque
            // 0xFF000000. Larger values are used as given.
            background = ViewUtil.getTagDrawable(context, if (tagColor in 0L..0xFFFFFFL) (tagColor or 0xFF000000L).toInt() else tagColor.toInt(),8,false)
            text = info.currentTag!!.tagName
            // The current tag id is kept in RoomDataCenter so other code can read the room's tag
            // without this response.
            RoomDataCenter.instance.roomTag = info.currentTag!!.tagId
        }
        requireView().findViewById<TextView>(R.id.tag_text)?.text = info.roomAnnouncement
        // The current tag and the tag list are stored in NativeDataHolder before the settings
        // activity starts. The dismiss event is posted last so that the dialog hosting this
        // fragment closes.
        requireView().findViewById<TextView>(R.id.set_up)?.setOnClickListener {
            NativeDataHolder.saveData("roomCurrentTag", info.currentTag)
            NativeDataHolder.saveData("tagList", info.roomTagList)
            startActivity(Intent(context, RoomInfoSettingActivity::class.java))
            AppApi.uploadBehavior("聊天室信息", null, "点击", "房间信息设置")

            EventBus.getDefault().post(EventDismissRoomInfoDialog())
        }
    }

    fun loadData() {
        // AutoDispose ties the request to this fragment's lifecycle, so the subscription is
        // disposed when the lifecycle reaches the matching end event.
        ChatRoomApi.getChatRoomInfo(RoomDataCenter.instance.roomId)
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
            .subscribe(object : DefaultSubscriber<RespRoomInfo?>() {
                override fun onSuccess(t: RespRoomInfo?) {
                    if (t != null) {
                        bindData(t)
                    } else {
                        // A successful call with a null body is handled like a network failure and
                        // shows the net_error toast.
                        onNetError(null)
                    }
                }

                override fun onApiError(code: Int, message: String?, data: Any?) {
                    // The server's message is shown to the user exactly as received.
                    message.toastNow()
                }

                override fun onNetError(error: String?) {
                    R.string.net_error.toastNow()

                }

            })
    }

    /**
     * For the creator, the follow and join footer is hidden and the settings entry is shown. The
     * early return then skips the follow and join state. For other users the footer is shown and
     * the settings entry is hidden.
     */
    private fun refreshButton() {
        if (RoomDataCenter.instance.isRoomCreator()) {
            requireView().findViewById<ConstraintLayout>(R.id.footerLay)?.gone()
            requireView().findViewById<TextView>(R.id.set_up)?.visible()
            return
        } else {
            requireView().findViewById<ConstraintLayout>(R.id.footerLay)?.visible()
            requireView().findViewById<TextView>(R.id.set_up)?.gone()
        }
        val follow = RoomDataCenter.instance.roomInfo?.isAttentionRoom
        val joinClub = RoomDataCenter.instance.roomInfo?.isJoinClub
        // The flags are compared with the string "1". A null roomInfo or any other value counts as
        // not followed or not joined. Each refresh replaces the click listener, so a tap always
        // performs the action that matches the state shown.
        if (follow == "1") {
            requireView().findViewById<android.widget.ImageView>(R.id.followIv)
                ?.setImageResource(R.mipmap.ic_follow_check)
            requireView().findViewById<TextView>(R.id.followTv)?.text =
                resources.getString(R.string.following)
            requireView().findViewById<TouchDownConstraintLayout>(R.id.followLay)?.setOnClickListener {
                AppApi.uploadBehavior("聊天室信息", null, "点击", "房间信息页面", "已关注")
                showCancelAttentionDialog()
            }
        } else {
            requireView().findViewById<android.widget.ImageView>(R.id.followIv)
                ?.setImageResource(R.mipmap.ic_follow_add)
            requireView().findViewById<TextView>(R.id.followTv)?.text =
                resources.getString(R.string.follow)
            requireView().findViewById<TouchDownConstraintLayout>(R.id.followLay)?.setOnClickListener {
                RoomDataCenter.instance.controller.doAttentionRoom(true)
                AppApi.uploadBehavior("聊天室信息", null, "点击", "房间信息页面", "关注房间")
            }
        }
        // Once the user has joined, the follow button is hidden entirely. The exit dialog is told
        // whether the room is followed so that it can offer the combined exit-and-unfollow option.
        if (joinClub == "1") {
            requireView().findViewById<TouchDownConstraintLayout>(R.id.followLay)?.gone()
            requireView().findViewById<TextView>(R.id.joinTv)?.text =
                resources.getString(R.string.joined)
            requireView().findViewById<TouchDownConstraintLayout>(R.id.joinLay)?.setOnClickListener {
                showExitClubDialog(follow == "1")
                AppApi.uploadBehavior("聊天室信息", null, "点击", "房间信息页面", "已加入")
            }
        } else {
            // When the user has not joined, the follow button is shown again, so it reappears
            // after the user leaves the club.
            requireView().findViewById<TouchDownConstraintLayout>(R.id.followLay)?.visible()
            requireView().findViewById<TextView>(R.id.joinTv)?.text =
                resources.getString(R.string.join)
            requireView().findViewById<TouchDownConstraintLayout>(R.id.joinLay)?.setOnClickListener {
                RoomDataCenter.instance.controller.showJoinClub()
                AppApi.uploadBehavior("聊天室信息", null, "点击", "房间信息页面", "加入房间")
            }
        }
    }

    /**
     * The room cover and name reach the dialog as arguments under the "avatar" and "nick" keys.
     * Confirming calls doAttentionRoom(false) and records two behaviour events.
     */
    private fun showCancelAttentionDialog() {
        val dialog = UnfollowDialog()
        val bundle = Bundle()
        bundle.putString("avatar", RoomDataCenter.instance.roomInfo?.roomCover)
        bundle.putString("nick", RoomDataCenter.instance.roomInfo?.roomName)
        dialog.arguments = bundle
        dialog.setUnfollowListener(object : UnfollowDialog.UnfollowListener {
            override fun unfollow() {
                RoomDataCenter.instance.controller.doAttentionRoom(false)
                AppApi.uploadBehavior("聊天室信息", null, "点击", "房间信息页面", "取消关注")
                AppApi.uploadBehavior("聊天室信息", null, "点击", "房间信息页面", "已关注", "取消关注")
            }
        })
        dialog.show(childFragmentManager, "unfollow", activity)
    }

    /**
     * The dialog always lists exit_club. It adds exit_club_cancel_follow only when attention is
     * true, so with attention false only one option appears. onSelect compares the chosen text
     * with those same strings. Both branches call joinRoomClub with false, passing null or true as
     * the second argument, and call loadData in the completion callback.
     */
    private fun showExitClubDialog(attention: Boolean) {
        DialogProvider.createFilterDialog(object : CommonFilterDialog.OnSelectListener {
            override fun onSelect(what: String) {
                if (what == this@RoomInfoFragment.resources.getString(R.string.exit_club)) {
                    RoomDataCenter.instance.controller.joinRoomClub(false, null) {
                        loadData()
                    }
                    AppApi.uploadBehavior("聊天室信息", null, "点击", "房间信息页面", "已加入", "退出房间")

                } else if (what == this@RoomInfoFragment.resources.getString(R.string.exit_club_cancel_follow)) {
                    RoomDataCenter.instance.controller.joinRoomClub(false, true) {
                        loadData()
                    }
                    AppApi.uploadBehavior("聊天室信息", null, "点击", "房间信息页面", "已加入", "退出房间+取消关注")
                }
            }

        }, resources.getString(R.string.exit_club), if (attention) resources.getString(R.string.exit_club_cancel_follow) else null).show(
            childFragmentManager,
            "joinFilter",
            activity
        )
    }
}
