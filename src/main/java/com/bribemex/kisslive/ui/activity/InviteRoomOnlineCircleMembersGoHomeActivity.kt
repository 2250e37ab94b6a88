/*
 * Shows an invitation to enter a room, reading the room's name, id, image and the inviter's avatar
 * from a serialized event passed in the intent. Confirming posts an EventJoinRoom on the default
 * EventBus and closes the screen. Closing just finishes, and both exits use no animation. A
 * checkbox writes the current time, or 0 when unchecked, to MMKV under a fixed key. The back key
 * is ignored, so only these two buttons leave the screen.
 */
package com.bribemex.kisslive.ui.activity

import android.app.Activity
import android.content.Intent
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import cn.dranovel.other.utils.SimpleFastDoubleClick
import com.bribemex.kisslive.R
import com.bribemex.kisslive.eventbus.EventInviteRoomOnlineCircleMembersGoHome
import com.bribemex.kisslive.eventbus.EventJoinRoom
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.nim.ImageLoaderKit
import com.bribemex.kisslive.ui.activity.base.BaseActivity
import com.bribemex.kisslive.ui.view.SystemBarPlaceHolder
import com.bribemex.kisslive.util.Loader
import com.bribemex.kisslive.util.StringUtil
import com.bribemex.kisslive.util.mmkv.MMKVUtil
import com.bribemex.kisslive.util.mmkv.SerializedCacheKeyEnum
import com.google.android.material.imageview.ShapeableImageView
import org.greenrobot.eventbus.EventBus

@Layout(R.layout.activity_invite_room_online_circle_members_go_home)
class InviteRoomOnlineCircleMembersGoHomeActivity : BaseActivity() {
    companion object {
        /**
         * Returns false without starting anything when no activity is given.
         * overridePendingTransition(0, 0) suppresses the open animation.
         */
        fun startActivity(activity: Activity?, dataModel: EventInviteRoomOnlineCircleMembersGoHome): Boolean {
            activity?.also {
                val intent = Intent(it, InviteRoomOnlineCircleMembersGoHomeActivity::class.java)
                intent.putExtra(IntentExtraKeyEnum.DataModel.name, dataModel)
                it.startActivity(intent)
                it.overridePendingTransition(0, 0)
                return true
            }
            return false
        }
    }

    private enum class IntentExtraKeyEnum {
        DataModel,
    }

    /**
     * Set only by parseIntentExtra, and stays null if that fails.
     */
    private var dataModel: EventInviteRoomOnlineCircleMembersGoHome? = null

    override fun initView() {
        setupSystemBar()
        findViewById<SystemBarPlaceHolder?>(R.id.systemHolder)?.initHeight()

        findViewById<TextView?>(R.id.confirm_button)?.setOnClickListener {
            // Ignores a rapid second tap so the join event is not posted twice.
            if (SimpleFastDoubleClick.isFastDoubleClick()) {
                return@setOnClickListener
            }

            // With no dataModel, confirming does nothing and the screen stays open.
            dataModel?.apply {
                // Null room fields become empty strings, and the three trailing arguments are
                // always empty.
                EventBus.getDefault().post(
                    EventJoinRoom(
                        this.roomId,
                        this.roomImage ?: "",
                        this.roomName ?: "",
                        this.roomIdentityId ?: "",
                        "",
                        "",
                        ""
                    )
                )
                finish()
                overridePendingTransition(0, 0)
            }
        }

        findViewById<ImageView?>(R.id.closeBtn)?.setOnClickListener {
            if (SimpleFastDoubleClick.isFastDoubleClick()) {
                return@setOnClickListener
            }

            finish()
            overridePendingTransition(0, 0)
        }

        // Checking stores the current time in milliseconds; unchecking overwrites the same key
        // with 0.
        findViewById<CheckBox?>(R.id.notShownTodayAgainCheckBox)?.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                MMKVUtil.getInstance().getMMKV().encode(
                        SerializedCacheKeyEnum.LastRejectShownInviteRoomCircleMembersDialogT.name,
                        System.currentTimeMillis()
                )
            } else {
                MMKVUtil.getInstance().getMMKV().encode(
                        SerializedCacheKeyEnum.LastRejectShownInviteRoomCircleMembersDialogT.name,
                        0
                )
            }
        }
    }

    override fun initData() {
        // Runs after initView, so listeners already exist, but the screen closes at once when the
        // extra cannot be read.
        if (!parseIntentExtra()) {
            finish()
            return
        }

        findViewById<TextView?>(R.id.roomNameTxt)?.text = dataModel?.roomName
        findViewById<TextView?>(R.id.roomIdentityIdTxt)?.text = dataModel?.roomIdentityId
        findViewById<ShapeableImageView?>(R.id.roomImageImg)?.apply {
            // Both images use the same size suffix through StringUtil.getImageUrl, and fall back
            // to the kit's default image.
            Loader.load(StringUtil.getImageUrl(dataModel?.roomImage, "_100x100_0_100"), this, ImageLoaderKit.getDefaultImage())
        }

        findViewById<ShapeableImageView?>(R.id.inviterUserHeadImg)?.apply {
            Loader.load(StringUtil.getImageUrl(dataModel?.inviterUserHead, "_100x100_0_100"), this, ImageLoaderKit.getDefaultImage())
        }
    }

    fun parseIntentExtra(): Boolean {
        // The cast is to a nullable type, so an absent extra gives null and the elvis returns
        // false.
        dataModel = intent.getSerializableExtra(IntentExtraKeyEnum.DataModel.name) as EventInviteRoomOnlineCircleMembersGoHome? ?: return false
        return true
    }

    // 屏蔽返回键
    override fun onBackPressed() {
    }
}
