// Stand-in for the NetEase NIM SDK: a voice message's file and its length in milliseconds.
package com.netease.nimlib.sdk.msg.attachment;

import org.json.JSONException;
import org.json.JSONObject;

public class AudioAttachment extends FileAttachment {
    private final long duration;

    public AudioAttachment(String path, String displayName, long duration) {
        super(path, displayName);
        this.duration = duration;
    }

    public long getDuration() {
        return duration;
    }

    @Override
    void putExtra(JSONObject json) throws JSONException {
        json.put("dur", duration);
    }
}
