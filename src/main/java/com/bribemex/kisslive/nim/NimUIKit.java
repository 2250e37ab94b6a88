package com.bribemex.kisslive.nim;

import android.content.res.Resources;

import com.bribemex.kisslive.R;
import com.bribemex.kisslive.app.AppApplication;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.uinfo.UserService;

import java.util.Map;

/**
 * The NIM pieces the chat screens share: the push text of outgoing messages and the user info
 * lookup. The logged-in account and the context are kept in IMCache.
 */
public final class NimUIKit {

    /**
     * The push text says what kind of message arrived, as the TIM offline push does
     * (ImOfflineMessageBuilder): images and voice get their type name, video none, text itself.
     */
    private static final CustomPushContentProvider customPushContentProvider = new CustomPushContentProvider() {
        @Override
        public String getPushContent(IMMessage message) {
            Resources resources = AppApplication.mContext.getResources();
            switch (message.getMsgType()) {
                case image:
                    return resources.getString(R.string.p2p_message_type_image);
                case audio:
                    return resources.getString(R.string.p2p_message_type_audio);
                case video:
                    return "";
                default:
                    return message.getContent() == null ? "" : message.getContent();
            }
        }

        @Override
        public Map<String, Object> getPushPayload(IMMessage message) {
            return null;
        }
    };

    private NimUIKit() {
    }

    public static CustomPushContentProvider getCustomPushContentProvider() {
        return customPushContentProvider;
    }

    public static UserService getUserInfoProvider() {
        return NIMClient.getService(UserService.class);
    }
}
