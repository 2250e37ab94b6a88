/*
 * Records a local notice for a revoked message, working with either of two IM SDKs. A NetEase
 * IMMessage gets a tip message saved into its own session. A Tencent V2TIMMessage gets a custom
 * one-to-one message inserted locally and announced on EventBus. In both paths the current user
 * sees the "you" string, while others are named by their cached nickname, or a generic "other
 * side" label when that is empty, followed by the revoke string. Any other object type is ignored,
 * and callers reach the helper through getInstance.
 */
package com.bribemex.kisslive.nim.session.helper;

import android.text.TextUtils;

import com.bribemex.kisslive.R;
import com.bribemex.kisslive.app.AppApplication;
import com.bribemex.kisslive.engine.provider.UserAccountProvider;
import com.bribemex.kisslive.eventbus.EventIMP2PRevokeMessage;
import com.bribemex.kisslive.nim.cache.IMCache;
import com.bribemex.kisslive.nim.cache.NimUserInfoCache;
import com.bribemex.kisslive.nim.cache.TeamDataCache;
import com.bribemex.kisslive.nim.chatroom.module.P2PReSendAttachment;
import com.bribemex.kisslive.util.TopLevelKt;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomMessageConfig;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/*
消息撤回处理
 */
public class MessageHelper {

    /**
     * 消息撤回
     */
    public void onRevokeMessage(Object object, String lastText) {
        if (object == null) {
            return;
        }
        if (object instanceof IMMessage) {
            IMMessage imMessage = (IMMessage) object;

            // The tip is built for the same session id and session type as the revoked message, so
            // it lands in that conversation.
            final IMMessage tipMessage = MessageBuilder.createTipMessage(imMessage.getSessionId(), imMessage.getSessionType());
            // 群组消息
            if (imMessage.getSessionType() == SessionTypeEnum.Team) {
                // In a team, the text is the member's display name from TeamDataCache followed by
                // the revoke string.
                tipMessage.setContent(TeamDataCache.getInstance().getTeamMemberDisplayNameYou(imMessage.getSessionId(), imMessage.getFromAccount()) + " " + AppApplication.mContext.getResources().getString(R.string.message_rollback));
            }
            // 单聊消息
            else if (imMessage.getSessionType() == SessionTypeEnum.P2P) {
                // The sender is compared with the cached logged-in account to choose the
                // second-person text.
                if (imMessage.getFromAccount().equals(IMCache.getAccount())) { // 如果是本人
                    tipMessage.setContent(AppApplication.mContext.getResources().getString(R.string.message_rollback_you));
                } else {
                    // An empty parsed nickname falls back to the "other side" label, so the text
                    // never starts with a blank name.
                    String userNick = TopLevelKt.parseNick(NimUserInfoCache.getInstance().getUserName(imMessage.getFromAccount()));
                    if (!TextUtils.isEmpty(userNick)) {
                        tipMessage.setContent(userNick + " " + AppApplication.mContext.getResources().getString(R.string.message_rollback));
                    } else {
                        tipMessage.setContent(AppApplication.mContext.getResources().getString(R.string.other_side) + " " + AppApplication.mContext.getResources().getString(R.string.message_rollback));
                    }
                }
            }

            // Every session type reaches this point, and for types other than Team and P2P no
            // content was set above. The tip is marked successful and excluded from the unread
            // count.
            tipMessage.setStatus(MsgStatusEnum.success);
            CustomMessageConfig config = new CustomMessageConfig();
            config.enableUnreadCount = false;
            tipMessage.setConfig(config);

            // These flags stay in the local extension only: "isRevoke" is stored as the string
            // "true" next to the caller's lastText.
            Map<String, Object> localExtension = new HashMap<>();
            localExtension.put("isRevoke", "true");
            localExtension.put("lastText", lastText);
            // The revoked message's remote extension is copied over only when it is non-null.
            Map<String, Object> content = imMessage.getRemoteExtension();
            if (content != null) {
                tipMessage.setRemoteExtension(content);
            }
            tipMessage.setLocalExtension(localExtension);
            // The tip keeps the original sender, so it is attributed to whoever sent the revoked
            // message.
            tipMessage.setFromAccount(imMessage.getFromAccount());
            // The tip is saved with the revoked message's timestamp instead of the current time.
            NIMClient.getService(MsgService.class).saveMessageToLocalEx(tipMessage, true, imMessage.getTime());
        } else if (object instanceof V2TIMMessage) {
            V2TIMMessage timMessage = (V2TIMMessage) object;

            P2PReSendAttachment p2PReSendAttachment = new P2PReSendAttachment();

            // The Tencent path does not branch on session type, and isSelf alone selects the
            // second-person text.
            if (timMessage.isSelf()) {
                p2PReSendAttachment.setContent(AppApplication.mContext.getResources().getString(R.string.message_rollback_you));
            } else {
                // Names for Tencent users are looked up in the same NIM user cache, keyed by the
                // Tencent user ID.
                String userNick = TopLevelKt.parseNick(NimUserInfoCache.getInstance().getUserName(timMessage.getUserID()));
                if (!TextUtils.isEmpty(userNick)) {
                    p2PReSendAttachment.setContent(userNick + " " + AppApplication.mContext.getResources().getString(R.string.message_rollback));
                } else {
                    p2PReSendAttachment.setContent(AppApplication.mContext.getResources().getString(R.string.other_side) + " " + AppApplication.mContext.getResources().getString(R.string.message_rollback));
                }
            }

            p2PReSendAttachment.setLastText(lastText);

            // The attachment is serialized with toJson(false), and its bytes, in the platform
            // default charset, become the custom message's payload.
            V2TIMMessage v2TIMMessage = V2TIMManager.getMessageManager().createCustomMessage(p2PReSendAttachment.toJson(false).getBytes());
            // Stored under timMessage's user ID, with the current user always as sender. The null
            // callback leaves the insert result unobserved.
            V2TIMManager.getMessageManager().insertC2CMessageToLocalStorage(v2TIMMessage, timMessage.getUserID(), UserAccountProvider.instance().getUserId(), null);
            // The event is posted right after the insert is requested, without waiting for its
            // outcome.
            EventBus.getDefault().post(new EventIMP2PRevokeMessage(v2TIMMessage));

        }
    }

    /**
     * The shared instance is created when InstanceHolder is first loaded on this call, and class
     * initialization runs only once.
     */
    public static MessageHelper getInstance() {
        return MessageHelper.InstanceHolder.instance;
    }

    static class InstanceHolder {
        final static MessageHelper instance = new MessageHelper();
    }
}
