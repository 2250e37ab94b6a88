/*
 * Serializable holder of public, mutable playback fields for a video room; version and
 * videoModeStatus start at zero, the rest at their type defaults.
 */
package com.bribemex.kisslive.net.bean.resp;

import java.io.Serializable;

public class VideoRoomModel implements Serializable {
    public long videoStartDuration;

    public long version = 0L;

    public int videoModeStatus = 0;

    public String videoId;

    public int videoPlayingStatus;
}
