// Stand-in for the Tencent IM SDK: the title and text of the push notice that goes with a message.
package com.tencent.imsdk.v2;

public class V2TIMOfflinePushInfo {
    private String title;
    private String desc;
    private String fcmChannelID;
    private boolean disablePush;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setAndroidFCMChannelID(String channelID) {
        this.fcmChannelID = channelID;
    }

    public boolean isDisablePush() {
        return disablePush;
    }
}
