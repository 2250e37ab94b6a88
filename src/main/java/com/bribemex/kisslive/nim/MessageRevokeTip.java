/*
 * Builds the text shown in place of a revoked message. The sender is taken as the robot account
 * when a robot sent the message. When a non-empty revoker differs from that sender, the text comes
 * from getRevokeTipOfOther. Otherwise non-P2P sessions get the generic text, and P2P sessions get
 * a "you" variant when the local account sent the message, or an other-side prefix before the
 * generic text.
 */
package com.bribemex.kisslive.nim;

import android.text.TextUtils;

import com.bribemex.kisslive.R;
import com.bribemex.kisslive.app.AppApplication;
import com.bribemex.kisslive.nim.cache.IMCache;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.robot.model.RobotAttachment;

/**
 * 消息撤回 tip 帮助类
 */

public class MessageRevokeTip {

    /**
     * 撤回消息的提示文案
     */
    public static String getRevokeTipContent(IMMessage message, String revokeAccount) {
        // 当前被撤回消息的发送者
        String who = message.getFromAccount();
        // 机器人发出的消息，发送者取机器人账号
        if (message.getMsgType() == MsgTypeEnum.robot) {
            // The cast expects every robot-type message to carry a RobotAttachment.
            RobotAttachment attachment = (RobotAttachment) message.getAttachment();
            if (attachment.isRobotSend()) {
                who = attachment.getFromRobotAccount();
            }
        }

        // 撤回者不是发送者
        if (!TextUtils.isEmpty(revokeAccount) && !revokeAccount.equals(who)) {
            return getRevokeTipOfOther(message.getSessionId(), message.getSessionType(), revokeAccount);
        } else {
            // Since Team is never P2P, this condition holds exactly when the session is not P2P.
            if (message.getSessionType() == SessionTypeEnum.Team || message.getSessionType() != SessionTypeEnum.P2P) {
                return AppApplication.mContext.getResources().getString(R.string.message_rollback);
            } else {
                // This compares the message's own sender, not the robot account chosen above, with
                // the cached login account.
                return message.getFromAccount().equals(IMCache.getAccount()) ?
                        AppApplication.mContext.getResources().getString(R.string.message_rollback_you) :
                        AppApplication.mContext.getResources().getString(R.string.other_side) + AppApplication.mContext.getResources().getString(R.string.message_rollback);

            }

        }
    }

    /**
     * 撤回者不是发送者时的提示文案
     */
    public static String getRevokeTipOfOther(String sessionId, SessionTypeEnum sessionType, String revokeAccount) {
        // The arguments are not read; the result is always the generic revoke text.
        return AppApplication.mContext.getResources().getString(R.string.message_rollback);
    }
}
