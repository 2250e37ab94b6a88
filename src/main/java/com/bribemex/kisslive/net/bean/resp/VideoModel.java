package com.bribemex.kisslive.net.bean.resp;

import java.io.Serializable;
import java.util.Objects;

/**
 * One video of a room's video list. Two models are equal when their videoId is.
 */
public class VideoModel implements Serializable {
    public String videoId;

    public String videoCoverUrl;

    public String videoTitle;

    public long videoCreateTimestamp;

    public long videoDuration;

    public long videoStartDuration;

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof VideoModel)) {
            return false;
        }
        return Objects.equals(videoId, ((VideoModel) o).videoId);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(videoId);
    }
}
