// Stand-in for the NetEase NIM SDK: a picture message's file and its size.
package com.netease.nimlib.sdk.msg.attachment;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageAttachment extends FileAttachment {
    private final int width;
    private final int height;

    public ImageAttachment(String path, String displayName, int width, int height) {
        super(path, displayName);
        this.width = width;
        this.height = height;
    }

    /** The server keeps one size of each picture, so the thumbnail is the picture itself. */
    public String getThumbUrl() {
        return getUrl();
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @Override
    void putExtra(JSONObject json) throws JSONException {
        json.put("w", width);
        json.put("h", height);
    }
}
