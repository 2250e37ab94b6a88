/*
 * Holds one audio track's metadata, keeping duration and size as display strings that are
 * formatted when set rather than as raw numbers.
 */
package com.bribemex.kisslive.model;

import com.bribemex.kisslive.util.FileUtil;

import java.util.Locale;

public class AudioFile {

    public String singer;

    public String name;

    public String album;

    public String location;

    public String albumImage;

    private String duration;

    private String size;

    /**
     * Takes milliseconds; for example 125000 gives 125 seconds, formatted as 02:05, and minutes
     * past 59 are not rolled into hours.
     */
    public void setDuration(long duration) {
        long totalSeconds = duration / 1000;
        long minutes = totalSeconds / 60;
        long seconds = totalSeconds % 60;
        this.duration = String.format(Locale.ENGLISH, "%02d:%02d", minutes, seconds);
    }

    public String getDuration() {
        return duration;
    }

    public String getSize() {
        return size;
    }

    public void setSize(long size) {
        // The byte count is widened to double before formatting.
        this.size = FileUtil.getFormatSize(size * 1.0d);
    }

}
