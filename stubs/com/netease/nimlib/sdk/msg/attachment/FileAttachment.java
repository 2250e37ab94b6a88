// Stand-in for the NetEase NIM SDK: a message file, with its local path and the URL the in-memory server stored it under.
package com.netease.nimlib.sdk.msg.attachment;

import com.netease.nimlib.server.NimServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

public class FileAttachment implements MsgAttachment, Cloneable {
    private String path;
    private String url;
    private final String displayName;

    public FileAttachment(String path, String displayName) {
        this.path = path;
        this.displayName = displayName;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /** Where a thumbnail of this file is kept; the same place for every copy of the message. */
    public String getThumbPathForSave() {
        String key = url != null ? url : String.valueOf(path);
        return new File(NimServer.localFileDir(), "thumb_" + Integer.toHexString(key.hashCode()) + ".jpg").getPath();
    }

    /** The saved thumbnail, or null while there is none. */
    public String getThumbPath() {
        String thumb = getThumbPathForSave();
        return new File(thumb).exists() ? thumb : null;
    }

    /** A copy of this attachment for another client's copy of the message. */
    public FileAttachment copy() {
        try {
            return (FileAttachment) clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String toJson(boolean send) {
        JSONObject json = new JSONObject();
        try {
            json.put("url", url);
            json.put("name", displayName);
            if (!send) {
                json.put("path", path);
            }
            if (path != null) {
                json.put("size", new File(path).length());
            }
            putExtra(json);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json.toString();
    }

    void putExtra(JSONObject json) throws JSONException {
    }
}
