// Stand-in for the Tencent IM SDK: a video message's file and first-frame snapshot, with where the server stores both.
package com.tencent.imsdk.v2;

/**
 * Unlike the SDK class, there is no getSnapshotUrl here, so the snapshot's URL is reached only
 * through downloadSnapshot.
 */
public class V2TIMVideoElem extends V2TIMElem {
    final String videoPath;
    final String type;
    final int duration;
    final String snapshotPath;
    String videoUUID;
    long videoSize;
    String videoUrl;
    String snapshotUUID;
    long snapshotSize;
    int snapshotWidth;
    int snapshotHeight;
    String snapshotUrl;

    V2TIMVideoElem(String videoPath, String type, int duration, String snapshotPath) {
        this.videoPath = videoPath;
        this.type = type;
        this.duration = duration;
        this.snapshotPath = snapshotPath;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public int getDuration() {
        return duration;
    }

    public String getSnapshotPath() {
        return snapshotPath;
    }

    public String getVideoUUID() {
        return videoUUID;
    }

    public long getVideoSize() {
        return videoSize;
    }

    public String getSnapshotUUID() {
        return snapshotUUID;
    }

    public long getSnapshotSize() {
        return snapshotSize;
    }

    public int getSnapshotWidth() {
        return snapshotWidth;
    }

    public int getSnapshotHeight() {
        return snapshotHeight;
    }

    /**
     * The SDK asks its server for the URL; this stub answers from the URL it already holds and
     * fails with ERR_FILE_NOT_FOUND if it holds none.
     */
    public void getVideoUrl(V2TIMValueCallback<String> callback) {
        if (videoUrl == null) {
            TimServer.fail(callback, TimServer.ERR_FILE_NOT_FOUND, "video not uploaded");
        } else {
            TimServer.answer(callback, videoUrl);
        }
    }

    public void downloadVideo(String path, V2TIMDownloadCallback callback) {
        TimServer.download(videoUrl, path, callback);
    }

    public void downloadSnapshot(String path, V2TIMDownloadCallback callback) {
        TimServer.download(snapshotUrl, path, callback);
    }

    V2TIMVideoElem received() {
        V2TIMVideoElem copy = new V2TIMVideoElem(null, type, duration, null);
        copy.videoUUID = videoUUID;
        copy.videoSize = videoSize;
        copy.videoUrl = videoUrl;
        copy.snapshotUUID = snapshotUUID;
        copy.snapshotSize = snapshotSize;
        copy.snapshotWidth = snapshotWidth;
        copy.snapshotHeight = snapshotHeight;
        copy.snapshotUrl = snapshotUrl;
        return copy;
    }
}
