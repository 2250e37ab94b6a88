/*
 * Wraps a NetEase IMMessage or a Tencent V2TIMMessage as an IMessageSupport item. The extension
 * map is read once in the constructor. The getters check the type on every call and cast any
 * object that is not an IMMessage to V2TIMMessage.
 */
package com.bribemex.kisslive.model;

import com.bribemex.kisslive.im.IMessageSupport;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.tencent.imsdk.v2.V2TIMMessage;

import java.util.Map;

public class SystemNoticeEntity extends MultiItemEntity implements IMessageSupport {

    public static int SYSTEMNOTICE_LIST_TYPE_ONE = 0;
    public static int SYSTEMNOTICE_LIST_TYPE_MORE = 1;

    private Map<String, Object> remoteExtension;

    public SystemNoticeEntity(Object value) {
        super(SYSTEMNOTICE_LIST_TYPE_ONE, value);
        if (obj instanceof IMMessage) {
            remoteExtension = ((IMMessage) obj).getRemoteExtension();
        } else if (obj instanceof V2TIMMessage) {
            // Tencent messages carry the map as a JSON string, which is parsed into a map here; a
            // parse failure leaves remoteExtension null.
            try {
                Gson gson = new Gson();
                remoteExtension = gson.fromJson(((V2TIMMessage) obj).getCloudCustomData(), new TypeToken<Map<String, Object>>() {
                }.getType());
            } catch (Exception exception) {
            }
        }
    }

    @Override
    public Map<String, Object> getRemoteExtension() {
        return this.remoteExtension;
    }

    @Override
    public String getFromAccount() {
        return obj instanceof IMMessage ? ((IMMessage) obj).getFromAccount() : ((V2TIMMessage) obj).getSender();
    }

    @Override
    public long getTime() {
        // Tencent timestamps are in seconds and are scaled to milliseconds to match the other
        // branch, so 12 becomes 12000.
        return obj instanceof IMMessage ? ((IMMessage) obj).getTime() : (((V2TIMMessage) obj).getTimestamp() * 1000L);
    }

    @Override
    public String getUuid() {
        return obj instanceof IMMessage ? ((IMMessage) obj).getUuid() : ((V2TIMMessage) obj).getMsgID();
    }
}
