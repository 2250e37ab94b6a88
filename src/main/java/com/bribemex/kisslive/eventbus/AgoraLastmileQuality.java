/*
 * Carries one int quality value, set in the constructor and left publicly writable.
 */
package com.bribemex.kisslive.eventbus;

public class AgoraLastmileQuality {
    public int quality;
    public AgoraLastmileQuality(int quality){
        this.quality = quality;
    }
}
