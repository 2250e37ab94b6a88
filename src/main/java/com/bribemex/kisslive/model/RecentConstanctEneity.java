/*
 * Builds one recent-conversation row from either a NIM RecentContact or a TIM V2TIMConversation
 * through the two static transformEntity factories, which fill the public fields directly. The NIM
 * factory maps its message type and status onto TIM integer constants, so list code can read
 * msgTypeTim and msgStatusTim whatever the source, and isNIM records which factory built the row.
 * The TIM factory also builds the display text in descOfMsg and, as a side effect, updates
 * ImUserInfoManager. getTag supplies a separate numeric ranking keyed on fromAccount.
 */
package com.bribemex.kisslive.model;

import android.text.TextUtils;

import cn.dranovel.other.utils.ApplicationSingleton;
import cn.dranovel.simple_network_engine.other.DebugLog;

import com.bribemex.kisslive.R;
import com.bribemex.kisslive.engine.SensitiveFilter;
import com.bribemex.kisslive.im.manager.ImUserInfoManager;
import com.bribemex.kisslive.nim.cache.IMCache;
import com.bribemex.kisslive.nim.session.extension.CustomAttachmentType;
import com.bribemex.kisslive.util.TopLevelKt;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.tencent.imsdk.v2.V2TIMConversation;
import com.tencent.imsdk.v2.V2TIMMessage;

import org.json.JSONObject;

public class RecentConstanctEneity {

    /**
     * Only the TIM factory assigns descOfMsg; on rows from the NIM factory it stays null, and
     * getDescOfMsg turns that into "".
     */
    private String descOfMsg;

    /**
     * nickName has no getter; both factories fill it, and the TIM path passes it to
     * ImUserInfoManager.
     */
    private String nickName;
    public String fromAccount;
    public MsgStatusEnum msgStatus;
    public String content;
    public long time;
    public String userId;
    public int unreadCount;
    public String recentMessageId;
    /**
     * 云信
     */
    public MsgTypeEnum msgType;
    /**
     * tim
     */
    public int msgTypeTim;


    public MsgAttachment attachment;
    public long orderKey;
    public int msgStatusTim;

    //用户头像
    public String headImg;

    //是否是特殊运营账号
    public boolean isSpecial;

    /**
     * Set once by the constructor: true from the RecentContact factory and false from the
     * V2TIMConversation factory.
     */
    public final boolean isNIM;

    public RecentConstanctEneity(boolean isNIM) {
        this.isNIM = isNIM;
    }


    // 特殊运营账号的排序标签
    public Long getTag() {
        // The literal is compared against the field, so a null fromAccount falls through to 0
        // without an exception. For example, "10009903" returns 1, and any account not listed here
        // returns 0.
        if ("10009905".equals(this.fromAccount)) {
            return 6L;
        } else if ("10009906".equals(this.fromAccount)) {
            return 5L;
        } else if ("10009901".equals(this.fromAccount)) {
            return 4L;
        } else if ("10009902".equals(this.fromAccount)) {
            return 3L;
        } else if ("10009903".equals(this.fromAccount)) {
            return 1L;
        } else {
            return 0L;
        }
    }


    /**
     * Returns the String field typed as CharSequence.
     */
    public CharSequence getFromAccount() {
        return fromAccount;
    }

    public MsgTypeEnum getMsgType() {
        return this.msgType;
    }

    public String getContactId() {//用户id
        return this.userId;
    }

    public String getContent() {
        return this.content;
    }

    public long getTime() {
        return this.time;
    }

    public int getUnreadCount() {
        return this.unreadCount;
    }

    public int getMsgStatusTim() {
        return this.msgStatusTim;
    }

    public int getMsgTypeTim() {
        return this.msgTypeTim;
    }

    private MsgStatusEnum getMsgStatus() {
        return this.msgStatus;
    }

    public String getDescOfMsg() {
        // Lazily replaces null with "" and stores it, so later calls and the field itself both
        // hold "".
        if (descOfMsg == null) {
            descOfMsg = "";
        }
        return descOfMsg;
    }

    /******************** transform ********************/

    public static RecentConstanctEneity transformEntity(RecentContact recentContact) {
        RecentConstanctEneity entity = new RecentConstanctEneity(true);
        entity.nickName = recentContact.getFromNick();

        entity.msgStatus = recentContact.getMsgStatus();
        entity.time = recentContact.getTime();
        entity.userId = recentContact.getContactId();
        entity.unreadCount = recentContact.getUnreadCount();
        entity.recentMessageId = recentContact.getRecentMessageId();
        entity.msgType = recentContact.getMsgType();
        entity.fromAccount = recentContact.getContactId();
        entity.content = recentContact.getContent();
        entity.attachment = recentContact.getAttachment();
        // Only text, image and audio are mapped; every other NIM type leaves msgTypeTim at its
        // default of 0.
        if (recentContact.getMsgType() == MsgTypeEnum.text) {
            entity.msgTypeTim = V2TIMMessage.V2TIM_ELEM_TYPE_TEXT;
        } else if (recentContact.getMsgType() == MsgTypeEnum.image) {
            entity.msgTypeTim = V2TIMMessage.V2TIM_ELEM_TYPE_IMAGE;
        } else if (recentContact.getMsgType() == MsgTypeEnum.audio) {
            entity.msgTypeTim = V2TIMMessage.V2TIM_ELEM_TYPE_SOUND;
        }
        // Only sending and fail get their own TIM status; every other NIM status, including null,
        // is recorded as sent successfully.
        if (recentContact.getMsgStatus() == MsgStatusEnum.sending) {
            entity.msgStatusTim = V2TIMMessage.V2TIM_MSG_STATUS_SENDING;
        } else if (recentContact.getMsgStatus() == MsgStatusEnum.fail) {
            entity.msgStatusTim = V2TIMMessage.V2TIM_MSG_STATUS_SEND_FAIL;
        } else {
            entity.msgStatusTim = V2TIMMessage.V2TIM_MSG_STATUS_SEND_SUCC;
        }
        //最近会话的排序号 // 按照时间降序
        entity.orderKey = -(Long.MAX_VALUE - recentContact.getTime());
        return entity;
    }


    public static RecentConstanctEneity transformEntity(V2TIMConversation conversation) {
        RecentConstanctEneity entity = new RecentConstanctEneity(false);
        // The last message can be null; the else branch then sets content and descOfMsg to "" and
        // the user-info update below is skipped.
        V2TIMMessage timeMessage = conversation.getLastMessage();

        entity.nickName = conversation.getShowName();
        if (null != timeMessage) {
            entity.msgStatusTim = timeMessage.getStatus();
            // TIM timestamps are in seconds; multiplying by 1000 gives milliseconds, the unit the
            // NIM factory stores. For example, 5 becomes 5000.
            entity.time = timeMessage.getTimestamp() * 1000;
            entity.msgTypeTim = timeMessage.getElemType();
            // content is filled only for text elements and stays null for every other type.
            if (V2TIMMessage.V2TIM_ELEM_TYPE_TEXT == timeMessage.getElemType()) {
                entity.content = timeMessage.getTextElem().getText();
            }
            String desc = "";
            // Any exception while building desc, such as invalid JSON in custom data, is
            // swallowed, and desc keeps its last value ("" if nothing was assigned yet).
            try {
                switch (timeMessage.getElemType()) {
                    case V2TIMMessage.V2TIM_ELEM_TYPE_TEXT: {
                        // Text is shown raw only when the logged-in user sent the message.
                        // Otherwise it goes through the sensitive-word filter.
                        if (timeMessage.isSelf()) {
                            desc = entity.content;
                        } else {
                            desc = SensitiveFilter.getInstance().replaceSensitiveWord(entity.content, SensitiveFilter.maxMatchType, "*", SensitiveFilter.matchMessageType);
                        }
                        break;
                    }
                    case V2TIMMessage.V2TIM_ELEM_TYPE_IMAGE: {
                        desc = ApplicationSingleton.getInstance
                                .getApplication().getString(R.string.p2p_message_type_image);
                        break;
                    }
                    case V2TIMMessage.V2TIM_ELEM_TYPE_SOUND: {
                        // For example, a 5-second clip gives the audio label, a space, then "5″".
                        desc = ApplicationSingleton.getInstance
                                .getApplication().getString(R.string.p2p_message_type_audio)
                                + " " + timeMessage.getSoundElem().getDuration() + "″";
                        break;
                    }
                    case V2TIMMessage.V2TIM_ELEM_TYPE_VIDEO: {
                        desc = ApplicationSingleton.getInstance
                                .getApplication().getString(R.string.p2p_message_type_video);
                        break;
                    }
                    case V2TIMMessage.V2TIM_ELEM_TYPE_CUSTOM: {
                        // The custom bytes are decoded with the platform default charset and
                        // parsed as a JSON object; without a "type" key, desc stays "".
                        String customData = new String(timeMessage.getCustomElem().getData());
                        JSONObject json = new JSONObject(customData);
                        if (json.has("type")) {
                            int type = json.getInt("type");

                            // 8 礼物, 61 表情, 283 转账
                            if (CustomAttachmentType.p2pGift == type) {
                                desc = ApplicationSingleton.getInstance.getApplication().getString(R.string.p2p_message_type_gift);
                            } else if (CustomAttachmentType.emoji == type) {
                                desc = ApplicationSingleton.getInstance.getApplication().getString(R.string.p2p_message_type_emoji);
                            } else if (CustomAttachmentType.transferFeedBack == type) {
                                desc = "[" + ApplicationSingleton.getInstance.getApplication().getString(R.string.transfer_txt) + "]";
                            } else if (DebugLog.logIsOpen) {
                                desc = "调试信息 ： 自定义消息 = " + type;
                            }
                        }
                        break;
                    }
                }
            } catch (Exception e) {
            }
            entity.descOfMsg = desc;
        } else {
            entity.content = "";
            entity.descOfMsg = "";
        }
        entity.userId = conversation.getUserID();
        entity.unreadCount = conversation.getUnreadCount();
        entity.recentMessageId = conversation.getConversationID();
        entity.fromAccount = conversation.getUserID();
        // TIM supplies its own order key, whereas the NIM factory derives one from the message
        // time.
        entity.orderKey = conversation.getOrderKey();

        // User info is refreshed only when the last message's sender equals the conversation's
        // user id; messages from any other sender do not trigger the update.
        if (null != timeMessage && !TextUtils.isEmpty(timeMessage.getSender())
                && timeMessage.getSender().equals(entity.userId)) {
            if (DebugLog.logIsOpen) {
                DebugLog.e("ZEEOGMIIFIYC", "_");
                DebugLog.e("ZEEOGMIIFIYC", "更新好友的IM用户信息 --> userId = " + entity.userId + ", nickName = " + entity.nickName);
                DebugLog.e("ZEEOGMIIFIYC", "avatar = " + conversation.getFaceUrl());
                DebugLog.e("ZEEOGMIIFIYC", "CloudCustomData = " + timeMessage.getCloudCustomData());
            }

            //更新好友IM用户信息
            ImUserInfoManager.INSTANCE.setUserInfoTim(
                    entity.userId,
                    entity.nickName,
                    conversation.getFaceUrl(),
                    TopLevelKt.toJson(timeMessage.getCloudCustomData()).getBytes());
        }
        return entity;
    }
}
