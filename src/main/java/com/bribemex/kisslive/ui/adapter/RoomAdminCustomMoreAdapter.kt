/*
 * Builds a sectioned grid of room tools: header rows show the section's header text, and each tool
 * row gets an icon and label chosen by its toolId. Some icons reflect live state read at bind
 * time, namely the global mute flag and isRoomLockOpen. Some rows also show a red dot driven by
 * flags stored in MMKV. Changing isRoomLockOpen redraws every row, while other state changes
 * appear only when the rows are bound again.
 */
package com.bribemex.kisslive.ui.adapter

import android.view.View
import com.chad.library.adapter.base.BaseSectionQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bribemex.kisslive.R
import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.util.mmkv.MMKVUtil

class RoomAdminCustomMoreAdapter(data: MutableList<RoomToolSection>) :
    BaseSectionQuickAdapter<RoomToolSection, BaseViewHolder>(
        R.layout.item_admin_custom_more,
        R.layout.item_admin_custom_more_header,
        data
    ) {
    override fun convert(helper: BaseViewHolder, item: RoomToolSection) {
        // Rows are recycled, so the red dot is hidden first and only the cases below turn it back
        // on.
        helper.getView<View>(R.id.interaction_red)?.visibility = View.GONE
        // A toolId not listed here sets no icon or label, so the reused row keeps whatever it
        // showed before. Ids 4 and 15 share the background entry, and ids 13 and 14 share the
        // theme entry.
        when (item.toolId) {
            // 邀请
            24 ->{
                helper.setImageResource(R.id.iconIv, R.mipmap.ic_more_room_invitation)
                helper.setText(R.id.nameTv, mContext.getString(R.string.be_invite_club_title))
            }
            // 公屏特效
            23 -> {
                helper.setImageResource(R.id.iconIv, R.mipmap.ic_more_special_effect_switch)
                helper.setText(R.id.nameTv, mContext.getString(R.string.sound_and_animation))
            }
            // 分享
            20 -> {
                helper.setImageResource(R.id.iconIv, R.mipmap.ic_more_share)
                helper.setText(R.id.nameTv, mContext.getString(R.string.share))
            }
            // 清空公屏消息
            22 -> {
                helper.setImageResource(R.id.iconIv, R.mipmap.ic_more_clear_message_list)
                helper.setText(R.id.nameTv, mContext.getString(R.string.empty_easy_photos))
            }
            // 房间语音
            19 -> {
                // The icon follows RoomDataCenter's muteAll at the moment of binding and shows the
                // mute icon while everyone is muted.
                helper.setImageResource(
                    R.id.iconIv,
                    if (RoomDataCenter.instance.controller.muteAll) {
                        R.mipmap.ic_more_mute
                    } else {
                        R.mipmap.ic_more_un_mute
                    }
                )
                helper.setText(R.id.nameTv, mContext.getString(R.string.room_voice))
            }
            // 黑名单
            12 -> {
                helper.setImageResource(R.id.iconIv, R.mipmap.ic_more_blacklist)
                helper.setText(R.id.nameTv, mContext.getString(R.string.black_list))
            }
            // 房间许愿
            7 -> {
                helper.setImageResource(R.id.iconIv, R.mipmap.ic_more_beckoning)
                helper.setText(R.id.nameTv, R.string.beckoning)
            }
            // 房间音乐
            3 -> {
                helper.setImageResource(R.id.iconIv, R.mipmap.ic_more_music)
                helper.setText(R.id.nameTv, R.string.music)
            }
            // 房间上麦
            8 -> {
                helper.setImageResource(R.id.iconIv, R.mipmap.ic_more_apply_mic)
                helper.setText(R.id.nameTv, R.string.apply_mic_List)
                helper.getView<View>(R.id.interaction_red)?.apply {
                    // The red dot for the mic apply list appears only while the stored
                    // "showApplySeatRed" flag is true.
                    val show = MMKVUtil.instance.decodePrimitive("showApplySeatRed", Boolean::class.java) as Boolean
                    visibility = if (show) View.VISIBLE else View.GONE
                }
            }
            // 房间锁
            25 -> {
                // When isRoomLockOpen is true the lock-close icon is shown; otherwise the
                // lock-open icon is shown.
                helper.setImageResource(
                    R.id.iconIv,
                    if (isRoomLockOpen)R.mipmap.ic_more_room_lock_close else R.mipmap.ic_more_room_lock_open
                )
                helper.setText(R.id.nameTv, mContext.getString(R.string.room_pwd_switch))
            }
            // 房间轰趴
            10 -> {
                helper.setImageResource(R.id.iconIv, R.mipmap.ic_more_room_party)
                helper.setText(R.id.nameTv, mContext.getString(R.string.room_more_party))
            }
            // 房间背景
            4, 15 -> {
                helper.setImageResource(R.id.iconIv, R.mipmap.ic_more_background)
                helper.setText(R.id.nameTv, R.string.dress_room_bg)
            }
            //房间主题
            13, 14 -> {
                helper.setImageResource(R.id.iconIv, R.mipmap.ic_room_theme)
                helper.setText(R.id.nameTv, mContext.getString(R.string.title_room_theme))
                // interaction_red is set only for ids 8, 13 and 14. Other ids keep it hidden.
                helper.getView<View>(R.id.interaction_red)?.apply {
                    val show = MMKVUtil.instance.decodePrimitive("showRoomThemeGetRed", Boolean::class.java) as Boolean
                    visibility = if (show) View.VISIBLE else View.GONE
                }
            }
            // 氛围音效
            17 -> {
                helper.setImageResource(R.id.iconIv, R.mipmap.ic_more_atmosphere_sound)
                helper.setText(R.id.nameTv, mContext.getString(R.string.title_room_atmosphere_sound))
            }
            // 管理员
            26 -> {
                helper.setImageResource(R.id.iconIv, R.mipmap.ic_more_room_admin_manage)
                helper.setText(R.id.nameTv, mContext.getString(R.string.home_admin))
            }
        }
    }

    override fun convertHead(helper: BaseViewHolder, item: RoomToolSection) {
        helper.setText(R.id.headerTxt, item.header)
    }

    /**
     * Defaults to true. Each assignment calls notifyDataSetChanged so the lock row picks up its
     * new icon, even when the value has not changed.
     */
    var isRoomLockOpen:Boolean = true
        set(value) {
            field = value
            notifyDataSetChanged()
        }
}
