/*
 * Names an animation and the URL it is fetched from.
 */
package com.bribemex.kisslive.model;

public class DownloadEntity  {
    public String animationName;
    public String animationUrl;

    public DownloadEntity(String animationName, String animationUrl) {
        this.animationName = animationName;
        this.animationUrl = animationUrl;
    }

    /**
     * The no-argument constructor leaves both fields null.
     */
    public DownloadEntity() {
    }
}
