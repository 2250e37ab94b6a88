/*
 * Row view holder that looks up its views once when built and, on each refresh, stores the bound
 * item, shows the left avatar for messages received from others or the right avatar otherwise, and
 * loads that avatar's image from the user-info lookup. Control runs refresh → setMsgHeader →
 * isReceiveMsg, and the stored message is the state they share, so refresh has to store it before
 * anything reads it. The avatar only gets its click handler after the asynchronous user-info
 * callback delivers a TimUserInfoBean. Each refresh also passes the arrow image to
 * horizontalReversalArrowImgForRtl.
 */
package com.bribemex.kisslive.nim.recent.viewholder

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import com.bribemex.kisslive.R
import com.bribemex.kisslive.engine.provider.UserAccountProvider
import com.bribemex.kisslive.im.bean.TimUserInfoBean
import com.bribemex.kisslive.im.manager.ImUserInfoManager
import com.bribemex.kisslive.navigate.Navigator
import com.bribemex.kisslive.net.apis.AppApi
import com.bribemex.kisslive.ui.view.AvatarView
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.horizontalReversalArrowImgForRtl
import com.bribemex.kisslive.util.visible
import com.tencent.imsdk.v2.V2TIMMessage

class MsgViewHolderActiveShare(view: View) : TViewHolder(view) {

    private var headerView: ImageView? = null
    private var activeName: TextView? = null
    private var activeDesc: TextView? = null
    private var activeNum: TextView? = null
    private var timeTv: TextView? = null
    private var leftHeader: AvatarView? = null
    private var rightHeader: AvatarView? = null
    private var arrowImage: AppCompatImageView? = null
    /**
     * Last item given to refresh; it is typed Any, so only a V2TIMMessage gets sender-specific
     * handling.
     */
    private var message: Any? = null

    /**
     * View lookups happen once per holder here, not on every refresh.
     */
    init {
        initView()
    }

    private fun initView() {
        headerView = itemView.findViewById<ImageView>(R.id.iv_avatar)
        activeName = itemView.findViewById<TextView>(R.id.active_name)
        activeDesc = itemView.findViewById<TextView>(R.id.active_desc)
        activeNum = itemView.findViewById<TextView>(R.id.active_number)
        timeTv = itemView.findViewById<TextView>(R.id.timeTextView)
        leftHeader = itemView.findViewById<AvatarView>(R.id.av_left)
        rightHeader = itemView.findViewById<AvatarView>(R.id.av_right)

        arrowImage = itemView.findViewById<AppCompatImageView>(R.id.bg_arrow)
    }

    /**
     * 判断是不是收到的消息
     */
    private fun isReceiveMsg(): Boolean {
        // True only for a V2TIMMessage whose isSelf is false; a null message or any other type
        // counts as not received.
        return if (message is V2TIMMessage) {
            val msg = message as? V2TIMMessage
            val selfId = msg?.isSelf
            (selfId == false)
        } else {
            false
        }
    }

    /**
     * Visibility of both avatars is set on every call, so a reused holder never keeps the other
     * side's avatar showing.
     */
    private fun setMsgHeader() {
        val headerImage: AvatarView?
        if (isReceiveMsg()) {
            leftHeader?.visible()
            rightHeader?.gone()
            headerImage = leftHeader
        } else {
            leftHeader?.gone()
            rightHeader?.visible()
            headerImage = rightHeader
        }

        // Received messages resolve to the sender's userID; own messages resolve to the current
        // account's id.
        val userId = if (message is V2TIMMessage) {
            if (isReceiveMsg()) {
                val message = message as V2TIMMessage
                message.userID
            } else {
                UserAccountProvider.instance().userId
            }
        } else {
            ""
        }

        // The result is used only when it is a TimUserInfoBean; otherwise neither the image nor
        // the click handler is changed.
        ImUserInfoManager.getUserInfo(userId) {
            if (it is TimUserInfoBean) {
                val userAccount = it.userId
                val headerUrl = it.faceUrl
                headerImage?.updateAvatar(headerUrl)
                headerImage?.setOnClickListener {
                    // Tapping opens the profile and records the behavior event only when the
                    // tapped user is neither the current account nor the fixed id "10009903", so
                    // tapping your own avatar does nothing.
                    if (!(TextUtils.equals(userAccount, UserAccountProvider.instance().userId)) && !TextUtils.equals(userAccount,"10009903")) {
                        Navigator.navToProfile(context, userAccount)
                        AppApi.uploadBehavior("消息", null, "点击", "一对一消息", "个人资料页", "点击头像")
                    }
                }
            }
        }
    }

    /**
     * message must be assigned before setMsgHeader, which reads it twice through isReceiveMsg.
     */
    override fun refresh(message: Any?) {
        this.message = message
        this.setMsgHeader()
        horizontalReversalArrowImgForRtl(arrowImage)
    }
}
