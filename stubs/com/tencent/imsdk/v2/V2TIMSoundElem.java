// Stand-in for the Tencent IM SDK: a voice message's file, its length in seconds and where the server stores it.
package com.tencent.imsdk.v2;

public class V2TIMSoundElem extends V2TIMElem {
    final String path;
    final int duration;
    String uuid;
    long dataSize;
    String url;

    V2TIMSoundElem(String path, int duration) {
        this.path = path;
        this.duration = duration;
    }

    public String getPath() {
        return path;
    }

    public int getDuration() {
        return duration;
    }

    public String getUUID() {
        return uuid;
    }

    public long getDataSize() {
        return dataSize;
    }

    public void downloadSound(String path, V2TIMDownloadCallback callback) {
        TimServer.download(url, path, callback);
    }

    V2TIMSoundElem received() {
        V2TIMSoundElem copy = new V2TIMSoundElem(null, duration);
        copy.uuid = uuid;
        copy.dataSize = dataSize;
        copy.url = url;
        return copy;
    }
}
